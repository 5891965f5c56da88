/*
 * Supplies GridAdapterBase with the contacts row layout and a ContactListView holder, then binds
 * each ContactWithDesignate to its name, photo and a button. Every row's button shows the same
 * text, and a click reports that row's contact to the IClickedListener.
 */
package com.syvoria.metlifeinfinitycore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ContactWithDesignate;
import com.syvoria.metlifeinfinitycore.common.interfaces.IClickedListener;

/**
 * Grid adapter for contacts, each row showing an action button
 * 
 */
public class ContactListAdapter
	extends GridAdapterBase<ContactListView, ContactWithDesignate>
{
	/**
	 * Text shown on every row's button.
	 */
	private String	mButtonText;
	private Bitmap defaultPhoto;
	/**
	 * Receives the label "Button" and the row's contact on each button click.
	 */
	private IClickedListener<ContactWithDesignate> mListener;

	public ContactListAdapter( Context context, String ButtonText, 
			                   IClickedListener<ContactWithDesignate> listener )
	{
		super( context );
		this.mContext = context;
		this.mButtonText = ButtonText;
		this.mListener = listener;
	}

	@Override
	protected ContactListView getViewClass()
	{
		return new ContactListView();
	}
	
	@Override
	protected int getAdapterView()
	{
		return R.layout.listview_contacts;
	}
	
	@Override
	protected void initializeViewClass( ContactListView contactView, View rowView )
	{
		contactView.name		= (TextView)rowView.findViewById( R.id.contact_name );
		contactView.photo		= (ImageView)rowView.findViewById( R.id.contact_image );
		contactView.button		= (Button)rowView.findViewById( R.id.contact_button );
		
		// The holder is stored on the row so a recycled row can find its views again.
		rowView.setTag( contactView );
	}
	
	@Override
	protected void populateViewClass( ContactListView contactView, ContactWithDesignate contact )
	{
		// Set the contact to the view so that it can be used in the view's OnClickListener
		contactView.button.setTag( contact );
		
		// The contact is read back from the button tag rather than captured, so a recycled row
		// always reports the contact from its latest bind.
		contactView.button.setOnClickListener( new OnClickListener()
		{

			@Override
            public void onClick( View v )
            {
				Button button = (Button) v;
				ContactWithDesignate contact = (ContactWithDesignate)button.getTag();
				
	            mListener.onClicked( "Button", contact );
            }
			
		} );
		
		// The shown name is the first and last name joined by one space.
		contactView.name.setText( contact.getFirstName() + " " + contact.getLastName() );
		contactView.button.setText( mButtonText );
		
		Bitmap photo = contact.getPicture();
		
		// A contact without a picture falls back to defaultPhoto.
		if( photo == null )
		{
			photo = defaultPhoto;
		}
		
		contactView.photo.setImageBitmap( photo );

	}
	
}
