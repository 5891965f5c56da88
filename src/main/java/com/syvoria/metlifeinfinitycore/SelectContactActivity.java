/*
 * Picks a phone contact and hands it to EditDesignateActivity as a new designate for a collection.
 * onCreate shows no layout and immediately opens the system contact picker. onActivityResult reads
 * the chosen contact's ID and display name and collects its email addresses and photo. It then
 * either forwards the contact straight away or first asks which email to use. When the edit screen
 * returns, its result code is passed back to whoever opened this activity.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.ContactWithDesignate;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.interfaces.IDialogListener;
import com.syvoria.metlifeinfinitycore.dialog.SelectEmailDialog;
import com.syvoria.utilities.NavigationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class SelectContactActivity extends ActivityBase {

	private long mCollectionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The opening intent must carry extras, since getExtras returns null without them; a
		// missing CollectionId yields 0.
		mCollectionId = getIntent().getExtras().getLong("CollectionId", 0);
		
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		NavigationUtil.navigateToActivityForResult(this, intent, Globals.PICK_CONTACT);		
	}		
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		switch (requestCode) {
		case Globals.PICK_CONTACT:
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				ContentResolver cr = getContentResolver();
				String[] projection = new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
				// Only the ID and display name columns are fetched, and the cursor is closed as
				// soon as both are read.
				Cursor c =  cr.query(contactData, projection, null, null, null);
				c.moveToFirst();
			    final ContactWithDesignate contact = new ContactWithDesignate();
			    
			    int idColumnIndex = c.getColumnIndex(ContactsContract.Contacts._ID);
                String id = c.getString(idColumnIndex);
                contact.setId(id);

			    int nameColumnIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);    			    
			    String displayName = c.getString(nameColumnIndex);
			    c.close();
			    //first word is the first name, the rest is the last name
			    String[] names = displayName.split(" ");
			    if (names.length >= 2) {
			    	contact.setFirstName(names[0]);
			    	contact.setLastName(displayName.substring(names[0].length() + 1).trim());
			    } else {
			    	contact.setFirstName(displayName);
			    }
			    
			    getEmailAddresses(cr, contact);
			    getPhoto(cr, contact);
			    
			    // With no email or exactly one, the contact goes to the edit screen immediately,
			    // and a single address is preselected. With more, the dialog decides, and
			    // cancelling it returns RESULT_CANCELED.
			    if (contact.getEmailList().size() == 0){			    	
			    	onDesignateAdd(contact);
			    	return;
			    } else if (contact.getEmailList().size() == 1){
			    	contact.setSelectedEmail(contact.getEmailList().get(0));
			    	onDesignateAdd(contact);
			    	return;
			    } else {
			    	SelectEmailDialog dialog = new SelectEmailDialog(this, contact, new IDialogListener() {
						
						@Override
						public void dialogPositive() {
							onDesignateAdd(contact);
							
						}
						
						@Override
						public void dialogNegative() {
							returnToCallingActivity(RESULT_CANCELED);
							
						}
					});        		
			    	dialog.tryShow();				    	
			    }				    
			} else {
				returnToCallingActivity(RESULT_CANCELED);
			}
			break;
		// The edit screen's result code is forwarded unchanged.
		case Globals.EDIT_DESIGNATE_ACTIVITY:
			returnToCallingActivity(resultCode);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	private void getEmailAddresses(ContentResolver cr, ContactWithDesignate contact) {
		// Adds every email row whose CONTACT_ID equals the contact's ID to the contact's existing
		// email list, in cursor order.
		Cursor emailCur = cr.query( ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, 
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
			               new String[]{contact.getId()}, null); 
			while (emailCur.moveToNext()) { 

			    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));			    
			    contact.getEmailList().add(email);
			}
		emailCur.close();	
	}
	
	private void getPhoto(ContentResolver cr, ContactWithDesignate contact)  {
		// The stored contact ID must parse as a long, since it is appended to the contacts URI as
		// a numeric ID.
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact.getId()));
		if (contactUri != null) { 
			InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);              
            if (photoDataStream != null) {
            	try {            		
            		// The photo is stored in the app cache directory as contact_photo_ followed by
            		// the contact ID, so picking the same contact again writes to the same file
            		// name.
            		String fileName = "contact_photo_" + contact.getId();                    	
                    String cacheDir = this.getContext().getCacheDir().getAbsolutePath();
                    File picture = new File(cacheDir, fileName);
                    picture.createNewFile();
                    
                    Bitmap bitmap = BitmapFactory.decodeStream(photoDataStream);
                    contact.setPicture(bitmap);
                    
                    // Decoding consumed the stream, so reset rewinds it and the same bytes can be
                    // copied to the file. An IOException anywhere in this block is only logged;
                    // the bitmap may already be set while the file path stays unset.
                    photoDataStream.reset();
                    FileOutputStream fos = new FileOutputStream(picture);                    
                    IOUtils.copy(photoDataStream, fos);
                    fos.close();
                    photoDataStream.close();
                    
                    contact.setFilePath(picture.getAbsolutePath());
            	} catch (IOException e) {
            		AutoTagLogger.w("Problem getting designate photo from contacts", e);
            	}                                      
            }        
		}
	}
	
	private void onDesignateAdd(ContactWithDesignate contact) {
		// The contact and the collection ID from the opening intent go to EditDesignateActivity,
		// whose result arrives under EDIT_DESIGNATE_ACTIVITY.
		Intent intent = EditDesignateActivity.createOpeningIntent(SelectContactActivity.this, contact.getContact(), mCollectionId);
		NavigationUtil.navigateToActivityForResult(SelectContactActivity.this, intent, Globals.EDIT_DESIGNATE_ACTIVITY);						
	}
}
