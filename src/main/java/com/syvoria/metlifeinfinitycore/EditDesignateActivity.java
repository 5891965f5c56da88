/*
 * Shows a form for creating or editing a designate, with name, email, description, trusted flag
 * and photo, plus selectable lists of groups and filtered collections. onCreate inflates a header,
 * a new-group row and a footer into one list view and starts loadDataAsync, which reads the
 * designate, collections, groups and user details from CachedData in the background. Its
 * completion marks the designate's current groups and collections as selected, then calls
 * populateDesignateAsync, which fills the fields and builds the merge adapter. Selection callbacks
 * and AddGroupTask change mEditedDesignate and mGroups, which the expand and collapse methods
 * read. The apply menu item runs validateName, then saveDesignateAsync, which adds or updates
 * through CachedData, queues a photo upload, caches the image and returns to the caller.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.inject.Inject;
import com.syvoria.android.BitmapUtils;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.CollectionsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.GroupsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.asynctask.DeleteDesignateTask;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseDetailsData;
import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.business.DesignatesLogic;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.CollectionType;
import com.syvoria.metlifeinfinitycore.common.Contact;
import com.syvoria.metlifeinfinitycore.common.Designate;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.Group;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.common.UserIsNotLoggedException;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.control.ListViewHeader;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import com.syvoria.metlifeinfinitycore.control.NoLongerNeedThatLayout;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.metlifeinfinitycore.fragment.IAddAssetFragment;
import com.syvoria.utilities.NavigationUtil;
import org.javatuples.Pair;
import org.javatuples.Quintet;

import java.io.File;
import java.util.ArrayList;

/**
 * Also implements IAddAssetFragment, so the photo-picking flow can ask it to copy the form into
 * the designate through updateItem.
 */
public class EditDesignateActivity extends ActionBarActivityBase implements IAddAssetFragment{
	private EditText mETFirstName;
	private EditText mETLastName;
	private EditText mETEmail;
	private EditText mETDescription;
	private EditText mETNewGroupName;
	private Button mNewGroupButton;
	private LoadingLayout mDIVImage;

	private View mAddGroupView;
	
	private ListViewHeader mGroupsHeader;	
	private ListViewHeader mCollectionsHeader;

	private GroupsListAdapter mGroupsAdapter;
	private CollectionsListAdapter mSharedCollectionsListAdapter;

	private InfinityListView mListView;
	private ArrayList<CollectionBrief> mCollectionsBrief;
	private ArrayList<Group> mGroups;
	
	private NoLongerNeedThatLayout mDeleteDesignate;
	/**
	 * Set only for a new designate whose opening intent carries a "CollectionId" extra.
	 */
	private Long mCollectionId;

	private CheckBox mTrustedDesignate;
	/**
	 * The designate being edited. It is null until loadDataAsync completes, and the save, activity
	 * result and selection handlers all dereference it.
	 */
	private Designate mEditedDesignate;
	/**
	 * Written on the background thread of the save task and read in its onPostExecute, to choose
	 * between the add and update toast.
	 */
	private String mToastMessage;
	/**
	 * Read by validateName to reject the logged-in user's own email address.
	 */
	private UserResponseDetailsData mUserDetails;
	/**
	 * Built once in populateDesignateAsync. expandCollapseGroups dereferences it, so it must not
	 * run before that.
	 */
	private MergeAdapter mMergeAdapter;
	
	@Inject
	IServerConfiguration mServerConfiguration;
	
	/**
	 * Creates a group with id 0 through CachedData.addNewGroup in the background. On completion it
	 * inserts the returned group at index 0 of mGroups, so it is listed first, clears the input
	 * and refreshes the group list.
	 */
	private class AddGroupTask extends ActivityAsyncTask<Void, Void,Group>{
		private String mGroupName;
		
		public AddGroupTask(ActivityBase activity, String groupName){
			super(activity);	
			mGroupName = groupName;
		}

		@Override
		protected Group doInBackground(Void param) throws Exception{
			Group group = new Group(0, mGroupName);
			return CachedData.addNewGroup(group);
		}

		protected void onPostExecute(Group group) {
			super.onPostExecute(group);
			
			mGroups.add(0, group);
            // A group was just added, so the size is at least 1 and the empty text is hidden.
            mGroupsHeader.setEmptyTextVisibility(mGroups.size() == 0, R.string.no_designates_groups);
            mETNewGroupName.setText("");
            expandCollapseGroups();
        }
	}
	@Override
	protected int getActivityMenu() {
		return R.menu.activity_apply;
	}
	/**
	 * Opens the screen for an existing designate. Only the id goes into the extras, and
	 * loadDataAsync reads everything else from CachedData.
	 */
	public static Intent createOpeningIntent(Context context, long designateId, long collectionId){
		Intent result = new Intent(context,EditDesignateActivity.class);
		
		result.putExtra("DesignateId",designateId);
		
		return  result;
	}
	
	/**
	 * Opens the screen for a new designate. Id -1 makes loadDataAsync start from an empty
	 * Designate, the contact travels as JSON and is restored in onPostExecute, and the collection
	 * id preselects that collection.
	 */
	public static Intent createOpeningIntent(ActivityBase activity, Contact contact, long collectionId){
		Intent result = new Intent(activity,EditDesignateActivity.class);
		
		result.putExtra("DesignateId", -1);
		result.putExtra("Contact", activity.mJsonConversion.serialize(contact));
		result.putExtra("CollectionId", collectionId);
		
		return  result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_infinity_list);
		
		// The form is added as a list header, so it scrolls together with the group and collection
		// lists.
		View headerView = getLayoutInflater().inflate(R.layout.control_edit_designate_header, null);
		mDIVImage = (LoadingLayout) headerView.findViewById(R.id.aed_image_designate);
		mETDescription = (EditText) headerView.findViewById(R.id.aed_edittext_description);
		mTrustedDesignate = (CheckBox) headerView.findViewById(R.id.checkboxTrustedDesignate);
		mETEmail = (EditText) headerView.findViewById(R.id.aed_edittext_email);
		mETFirstName = (EditText) headerView.findViewById(R.id.aed_edittext_first_name);
		mETLastName = (EditText) headerView.findViewById(R.id.aed_edittext_last_name);

		// This row is not added to the list here. populateDesignateAsync adds it to the merge
		// adapter, and expandCollapseGroups shows or hides it.
		mAddGroupView = getLayoutInflater().inflate(R.layout.control_edit_designate_newgroup,null);
		mETNewGroupName = (EditText) mAddGroupView.findViewById(R.id.group_name_text);
		mNewGroupButton = (Button) mAddGroupView.findViewById(R.id.button_add_group);

		mListView = (InfinityListView) findViewById(R.id.main_list);
		View listFooter = getLayoutInflater().inflate(R.layout.control_edit_designate_footer,null);
        
        mDeleteDesignate = (NoLongerNeedThatLayout)listFooter.findViewById(R.id.aed_delete_designate);
        
        mListView.addHeaderView(headerView);
        mListView.addFooterViews(listFooter);
        // The loading text stays until populateDesignateAsync sets the merge adapter.
        mListView.showEmptyState(R.string.loading_list);
		
        mLifeCycleAware.add(mDIVImage);        
		
        // The combined flags capitalize each word and mark the field as a person name.
        mETLastName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		mETFirstName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		
		mNewGroupButton.setOnClickListener(new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	        	addNewGroup();
	        }
	    });
		
		// A missing extra gives -1, which takes the same new-designate path as an explicit -1.
		Long designateId = getIntent().getLongExtra("DesignateId", -1);
		
		loadDataAsync(designateId);
	}

	
	/**
	 * Loads all data off the UI thread and applies it in onPostExecute. populateDesignateAsync
	 * runs only after that, because it needs mEditedDesignate, mGroups and mCollectionsBrief to be
	 * set.
	 */
	private void loadDataAsync(final Long designateId) {
		new ActivityAsyncTask<Void, Void, Quintet<ArrayList<CollectionBrief>,ArrayList<Group>, Designate,Boolean,UserResponseDetailsData>>(this) {
			
			@Override
			protected Quintet<ArrayList<CollectionBrief>,ArrayList<Group>, Designate,Boolean,UserResponseDetailsData> doInBackground(Void param) throws Exception {
				mServerConfiguration.initialize();
				
				Designate designate;
				
				// Any id of 0 or below starts an empty Designate. Otherwise a new Designate is
				// built from the cached one, and the form edits that instance.
				if (designateId<=0){
					designate = new Designate();
				}
				else {
					designate =  new Designate(CachedData.getDesignateById(designateId));					
				}
				
				UserResponseDetailsData uData = CachedData.getUserDetails();
				// Only USER_OWNED collections are kept. populateDesignateAsync later narrows them
				// to UNLOCKED.
				ArrayList<CollectionBrief> collections = Collection.filterCollections(CachedData.getAllCollections(),CollectionType.USER_OWNED);
				ArrayList<Group> groups = CachedData.getAllGroups();
				
				// Computed for the designate being edited. It only chooses the text of the delete
				// confirmation.
				Boolean isLastTrustedDesignate = DesignatesLogic.isLastTrustedDesignate(designate);
				return  Quintet.with(collections, groups,designate,isLastTrustedDesignate,uData);
			}

			@Override
			protected void onPostExecute(Quintet<ArrayList<CollectionBrief>, ArrayList<Group>,Designate,Boolean,UserResponseDetailsData> result) {
				try {
					// Quintet positions: 0 collections, 1 groups, 2 designate, 3 last-trusted
					// flag, 4 user details.
					mEditedDesignate = result.getValue2();
					
					// The selection flags set below by matchDesignateCollections and matchGroups,
					// and later by the adapters, are set on these lists.
					mCollectionsBrief = CollectionBrief.makeCopies(result.getValue0());
					mGroups = Group.makeCopies(result.getValue1());
					mUserDetails = result.getValue4();
					boolean isLastTrustedDesignate = result.getValue3();
					
					// A positive id means an existing designate. The delete footer runs
					// DeleteDesignateTask, which on success returns to ViewDesignatesActivity with
					// CLEAR_TOP and logs a Delete event.
					if (mEditedDesignate.getId() > 0) {
						mDeleteDesignate.setOnDeleteConfirmedListener(new NoLongerNeedThatLayout.IDeleteConfirmationListener() {
							@Override
							public void onDeleteConfirmed() {
								new DeleteDesignateTask(EditDesignateActivity.this, mResourceHandler, mEditedDesignate.getId(), new Runnable() {
									@Override
									public void run() {
										NavigationUtil.navigateToActivity(EditDesignateActivity.this,ViewDesignatesActivity.class,Intent.FLAG_ACTIVITY_CLEAR_TOP);
											getGaTracker().sendEvent("ui_action", "Designates", "Delete", (long) 0);
										}
									}).execute();
								}
						});	
					}
					else{
						// New designate: when a contact was passed, the designate is rebuilt from
						// it, replacing the empty one loaded in the background. Its photo is
						// decoded only when the contact's file path is non-empty.
						Bundle extras = getIntent().getExtras();
						if (extras.containsKey("Contact")) {
							Contact contact = (Contact) mJsonConversion.deserialize(extras.getString("Contact"));
							
							String filePath = contact.getFilePath();
							Bitmap bmp = null;
							
	                        mEditedDesignate = new Designate(contact);
	                        
	                        if(filePath != null && !filePath.equalsIgnoreCase("")){
	    	                    if(filePath != null && !filePath.equalsIgnoreCase("")){
	    	                    	bmp = BitmapFactory.decodeFile(filePath);
	    	                    	mEditedDesignate.setFilePath(filePath);
	    	                    }
	    	                                
	    	                    if(bmp != null){
	    	                    	mDIVImage.setVisibility(View.VISIBLE);
	    	                    	mDIVImage.setBitmap(bmp);
	    	                    }
	    	                }
	                        
	                        if (bmp != null) {
	                        	mDIVImage.setVisibility(View.VISIBLE);
	                        	mDIVImage.setBitmap(bmp);
	                        }
						}
						
						// Falls back to the generic designate icon when no contact photo was
						// decoded.
						if (!mDIVImage.hasBitmap()) {
							Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_designate);
							mDIVImage.setBitmap(bitmap);
						}
						
						// Preselects the collection the screen was opened from. For example, with
						// CollectionId 7, any brief whose id equals 7 is added to the designate,
						// and matchDesignateCollections then marks it selected.
						if(extras.containsKey("CollectionId")) {
							mCollectionId = extras.getLong("CollectionId");
							
							for(CollectionBrief collection:mCollectionsBrief) {
								if (collection.getId() == mCollectionId) {
									mEditedDesignate.addCollectionBrief(collection);
								}
							}
						}
						
						// New designate - no delete button is displayed
	                    mDeleteDesignate.setVisibility(View.GONE);
					}

					// Marks the lists before populateDesignateAsync builds the adapters, so the
					// designate's existing memberships show as selected.
					matchDesignateCollections(mCollectionsBrief);
					matchGroups(mGroups);
					
					// Set the confirmation message according to whether this is the last trusted designate
					mDeleteDesignate.setConfirmationMessage(
							MetlifeApplication.getInstance().
								getString(isLastTrustedDesignate ? R.string.are_you_sure_to_delete_last_trusted_designate :
								R.string.are_you_sure_to_delete_designate));
				} catch (Exception ex) {
					ToastNotification.alertException(EditDesignateActivity.this, ex);
				} finally {
					// In finally, so the base completion handling runs even when the setup above
					// throws.
					super.onPostExecute(result);
				}
				
				// Runs after the try/finally, so the form is populated even when an exception was
				// caught and shown.
				populateDesignateAsync();
			}
		}.execute();
	}

	/**
	 * Camera and picture results are handled the same way. The returned file path is stored on the
	 * designate, and a failure to decode the thumbnail is only logged, with the image view still
	 * made visible.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){	
	    switch (requestCode) {
	    case Globals.TAKE_PICTURE_ACTIVITY:
	    case Globals.CAMERA_ASSET_ACTIVITY:
	        if(resultCode == RESULT_OK){
	        	String filePath = data.getExtras().getString("FilePath");
	        	mEditedDesignate.setFilePath(filePath);
	            try{
	                android.graphics.Bitmap bitmap = BitmapUtils.decodeFileForThumbnail(filePath);
	                mDIVImage.setBitmap(bitmap);
	            }catch(Exception ex){
	                AutoTagLogger.w("Problem setting bitmap",ex);
	            }

	            mDIVImage.setVisibility(View.VISIBLE);
	            mDIVImage.invalidate();
	        }
	        break;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the apply item saves. super is still called for every item, which also handles the
		// back button.
		if (item.getItemId() == R.id.mi_apply) {
			saveDesignateAsync();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Does nothing when validation fails. Otherwise it copies the form into mEditedDesignate and
     * saves it in the background.
     */
    private void saveDesignateAsync() {
        if (validateName()) {    
            mEditedDesignate.setFirstName(mETFirstName.getText().toString());
            mEditedDesignate.setLastName(mETLastName.getText().toString());
            mEditedDesignate.setEmail(mETEmail.getText().toString());
            mEditedDesignate.setDescription(mETDescription.getText().toString());
            mEditedDesignate.setTrusted(mTrustedDesignate.isChecked());
            
            new ActivityAsyncTask<Designate, Void, Void>(EditDesignateActivity.this) {
                
            	Designate newDesignate;
            	
            	@Override
                protected Void doInBackground(Designate p) throws Exception {
            		Designate designate = p;
                	// Id 0 takes the add path. Any other id updates the existing designate.
                	if (designate.getId() == 0) {
                        mToastMessage = getResources().getString(R.string.toast_add_designate);
                        // The pair holds the stored designate and a photo asset. An upload is
                        // queued only when the asset is non-null.
                        Pair<Designate,Asset> pair = CachedData.addNewDesignate(designate);
                        newDesignate = pair.getValue0(); 
    
                        Asset photoAsset  = pair.getValue1();
                        
                        if (photoAsset != null) {
	                         // Upload jobs need the logged-in user id. A null or empty id throws
	                         // UserIsNotLoggedException, which ends the background work before the
	                         // image caching below.
	                         String userName = Settings.getLoggedUserId();
	         		         if(userName == null || userName.equals("")){
                        		 throw new UserIsNotLoggedException();
                        	 }
	         		         File file = new File(photoAsset.getFilePath());
	        		         // The job starts WAITING, with the file length as its total size.
	        		         // File.length gives 0 when the file does not exist.
	        		         UploadJob uploadJob = new UploadJob(userName,photoAsset.getAssetType(),photoAsset.getId(),photoAsset.getFilePath(),EUploadJobStatus.WAITING,null,0,file.length(),-1);
	        		         mUploadService.addNewJob(uploadJob);
                        }
    
                        // From here on, designate is the stored instance, so the image step below
                        // reads its file path.
                        designate = newDesignate;
    
                        getGaTracker().sendEvent("ui_action", "Designates", "Add", (long) 0);
                    } else {
                        mToastMessage = getResources().getString(R.string.toast_update_designate);
                        Pair<Designate,Asset> pair = CachedData.updateDesignate(designate);
                        newDesignate = pair.getValue0();
                        
                        Asset photoAsset  = pair.getValue1();
                        if (photoAsset != null) {
                        	String userName = Settings.getLoggedUserId();
        		         	if(userName == null || userName.equals("")){
                        		throw new UserIsNotLoggedException();
                        	}
        		         	File file = new File(photoAsset.getFilePath());
       		         		UploadJob uploadJob = new UploadJob(userName,photoAsset.getAssetType(),photoAsset.getId(),photoAsset.getFilePath(),EUploadJobStatus.WAITING,null,0,file.length(),-1);
       		         		mUploadService.addNewJob(uploadJob);
                        }
    
                        getGaTracker().sendEvent("ui_action", "Designates", "Update", (long) 0);
                    }
        		         
                    // Errors while caching the image are logged and do not stop the save or the
                    // return to the caller.
                    try{
    	                if(designate.getFilePath()!=null){
	                    	// The screen's largest dimension bounds the size of the decoded image.
	                    	int screenDim = BitmapUtils.getScreenMaxSize(EditDesignateActivity.this);
	    
	    	                Bitmap localBitmap = BitmapUtils.getCorrectlyOrientedImage(EditDesignateActivity.this, designate.getFilePath(), screenDim);
	    	                
	    	                //Not Previews + new Add
	    	                removeDesignateImage(designate.getPhotoAssetFileId());
	                    	// The oriented image is stored at FULL size under the saved
	                    	// designate's photo file id, after the entry under designate's id has
	                    	// been removed.
	                    	putDesignateImage(localBitmap, newDesignate.getPhotoAssetFileId(), EItemSizeType.FULL);
    	                }
                    } catch (Exception ex) {
    	               AutoTagLogger.e(ex);
                    }
        		          
                    return null;
                    
                }
                
                protected void onPostExecute(Void aVoid) {
                	super.onPostExecute(aVoid);
                	 
                	 // The message was chosen in the background step, depending on whether the
                	 // save added or updated.
                	 ToastNotification.showNotification(mToastMessage);
                	 returnToCallingActivity(RESULT_OK);
                }
            }.execute(mEditedDesignate);
        }
    }
    
    /**
     * Deletes only the active FULL-size entry. This call leaves thumbnail entries alone.
     */
    private void removeDesignateImage(long designatePhotoAssetFileId) throws Exception {
		// Not Previews + new Add
        ImageCache.deleteBitmap(designatePhotoAssetFileId, EEntityType.DESIGNATE, EItemActiveStateType.ACTIVE, EItemSizeType.FULL);
	}

	/**
	 * Failures are logged rather than thrown, so the caller's save flow continues.
	 */
	private void putDesignateImage(Bitmap bmp, long photoAssetFileId, EItemSizeType itemSizeType) {
		try {
			ImageCache.putBitmap(bmp, photoAssetFileId, EEntityType.DESIGNATE, EItemActiveStateType.ACTIVE, itemSizeType, "");
		} catch (Exception ex) {
			AutoTagLogger.e("bitmap instance cannot be null", ex);
		}		
	}

	/**
	 * Fills the fields from mEditedDesignate synchronously and fetches the thumbnail in the
	 * background. Adapters and headers are built only on the first call; later calls only refresh
	 * the headers and lists.
	 */
	private void populateDesignateAsync() {
        mETFirstName.setText(mEditedDesignate.getFirstName());
        mETLastName.setText(mEditedDesignate.getLastName());
        mETEmail.setText(mEditedDesignate.getEmail());
        mETDescription.setText(mEditedDesignate.getDescription());
        mTrustedDesignate.setChecked(mEditedDesignate.isTrusted());
        
        mDIVImage.setVisibility(View.VISIBLE);
    
        // Returns null when the designate has no thumbnail URI or the fetch throws, and that
        // result is passed to setBitmap.
        new ActivityAsyncTask<Designate, Void, Bitmap>(null) {
            @Override
            protected Bitmap doInBackground(Designate designate) throws Exception {
                if (designate.getThumbnailUri() != null) {
                    try {
                        return ImageCache.getBitmap(designate.getPhotoAssetFileId(),designate.getPhotoAssetId(),
                        		AssetType.Image,EEntityType.DESIGNATE,
                        		EItemActiveStateType.fromString(designate.getPhotoAssetStatus()),
                        		EItemSizeType.THUMB,designate.getThumbnailUri(),-1,-1);
                    } catch (Exception ex) {
                    	ToastNotification.alertException(EditDesignateActivity.this, ex);
                    }
                }

                return null;
            }
            
            protected void onPostExecute(Bitmap photo) {
                mDIVImage.setBitmap(photo);
            }
        }.execute(mEditedDesignate);
    
        try {
            // Narrows the list to UNLOCKED collections, and the adapter below is built from this
            // list.
            mCollectionsBrief = Collection.filterCollections(mCollectionsBrief,
                    CollectionType.UNLOCKED);

            // The null check makes adapter, header and merge-adapter creation happen once.
            if (mSharedCollectionsListAdapter == null) {
            	mSharedCollectionsListAdapter = new CollectionsListAdapter(this, mCollectionsBrief,
                EListType.SELECTABLE, mListView, new IListItemClickedListener<CollectionBrief>() {
                    @Override
                    public void onOpen(CollectionBrief item) {
                        // no actions
                    }

                    @Override
                    public void onSelectionChanged(CollectionBrief item, boolean isSelected) {
                        // Selection changes edit mEditedDesignate directly. They are persisted
                        // only when apply saves.
                        if (isSelected) { 
                            mEditedDesignate.addCollectionBrief(item);
                        }
                        else {
                            mEditedDesignate.removeCollectionBrief(item);
                        }
                    }


                    @Override
                    public void onDeleted(CollectionBrief item) {
                        // no action
                    }

    
                    @Override
                    public void onCopied(CollectionBrief item) {
                        // no action
                    }

                });
	            mGroupsAdapter = new GroupsListAdapter(this, mGroups,
	            		EListType.SELECTABLE, new IListItemClickedListener<Group>() {
	                @Override
	                public void onOpen(Group item) {
	                    // no action
	                }
	
	                @Override
	                public void onSelectionChanged(Group item, boolean isSelected) {
	                    if (isSelected) {
	                        mEditedDesignate.addGroup(item);
	                    } else {
	                        mEditedDesignate.removeGroup(item);
	                    }
	                }
	
	                @Override
	                public void onDeleted(Group item) {
	                    // no action
	                }
	
	                @Override
	                public void onCopied(Group item) {
	                    // no action
	                }
	            });
            
            
            // List order in the merge adapter: groups header, new-group row, groups, spacer,
            // collections header, collections.
            mMergeAdapter = mListView.getNewMergeAdapter();
            
            mGroupsHeader = mListView.createExpandableHeaderView(R.string.view_member_in_designates_groups_title,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandCollapseGroups();
				}
            });
            
            mMergeAdapter.addView(mGroupsHeader);
            
            mMergeAdapter.addView(mAddGroupView);
            mMergeAdapter.addAdapter(mGroupsAdapter);
            
            mCollectionsHeader = mListView.createExpandableHeaderView(R.string.my_collections,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandCollapseCollections();
				}
            });
            
            mMergeAdapter.addView(mListView.createSpacer(R.dimen.margin_sections));
            mMergeAdapter.addView(mCollectionsHeader);
           
            mMergeAdapter.addAdapter(mSharedCollectionsListAdapter);
            mListView.setMergeAdapter(mMergeAdapter, false);
            }

            // For example, with no groups the empty text is shown, and expandCollapseGroups keeps
            // the new-group row active so a first group can be created.
            mGroupsHeader.setEmptyTextVisibility(mGroups.size() == 0, R.string.no_designates_groups);
            
            expandCollapseGroups();
            
            // The dropdown control is shown only when there is at least one collection.
            mCollectionsHeader.showDropdown(mCollectionsBrief.size()>0);
            mCollectionsHeader.setEmptyTextVisibility(mCollectionsBrief.size() == 0, R.string.no_my_collections);
            
            expandCollapseCollections();
            
        } catch (Exception ex) {
        	ToastNotification.alertException(this, ex);
        }
    }

	/**
	 * The new-group row is active when the header is expanded or when there are no groups. When
	 * collapsed, the adapter gets an empty list instead of being removed. For example, collapsed
	 * with 3 groups: the row is hidden and no group rows are shown.
	 */
	private void expandCollapseGroups() {
		mMergeAdapter.setActive(mAddGroupView,mGroupsHeader.mExpanded || mGroups.size() == 0);
		mGroupsAdapter.changeData(mGroupsHeader.mExpanded ? mGroups : new ArrayList<Group>());
	}
	
	/**
	 * Same approach as for groups: when collapsed, an empty list hides the collection rows but
	 * keeps the adapter in place.
	 */
	private void expandCollapseCollections(){
		mSharedCollectionsListAdapter.changeData(mCollectionsHeader.mExpanded ? mCollectionsBrief : new ArrayList<CollectionBrief>());
	}
	
	private void addNewGroup() {
        // Only the length is checked, so empty input is ignored but a name made only of spaces is
        // accepted.
        if (mETNewGroupName.getText().length() > 0) {
            new AddGroupTask(this, mETNewGroupName.getText().toString()).execute();
        }
    }

	/**
	 * Copies the form fields into mEditedDesignate without saving. updateItem calls it.
	 */
	private void updateDesignate() {
		mEditedDesignate.setFirstName(mETFirstName.getText().toString());
		mEditedDesignate.setLastName(mETLastName.getText().toString());
        mEditedDesignate.setEmail(mETEmail.getText().toString());
        mEditedDesignate.setDescription(mETDescription.getText().toString());
        mEditedDesignate.setTrusted(mTrustedDesignate.isChecked());
	}

	/**
	 * Sets an error on each failing field, and the check order decides focus: first name overrides
	 * last name, which overrides email. For example, an empty first name plus an invalid email
	 * shows both errors and focuses the first name.
	 */
	private boolean validateName() {
		boolean result = true;
		
		View focusView = null;

		if (TextUtils.isEmpty(mETEmail.getText().toString())) {
			mETEmail.setError(getString(R.string.error_field_required));
			focusView = mETEmail;
			result = false;
		} else if (!mServerConfiguration.getEmailValidator().isValid(mETEmail.getText().toString())) {
			mETEmail.setError(mServerConfiguration.getEmailValidatorErrorMessage());
			focusView = mETEmail;
			result = false;
		}
		else if (mUserDetails.Email != null && mETEmail.getText().toString().toLowerCase().equals(mUserDetails.Email.toLowerCase())) {
			mETEmail.setError(getString(R.string.error_your_email));
			focusView = mETEmail;
			result = false;
		}
		
		if (TextUtils.isEmpty(mETLastName.getText().toString())) {
			mETLastName.setError(getString(R.string.error_field_required));
			focusView = mETLastName;
			result = false;
		}
		
		if (TextUtils.isEmpty(mETFirstName.getText().toString())) {
			mETFirstName.setError(getString(R.string.error_field_required));
			focusView = mETFirstName;
			result = false;
		}
		
		if (result == false) {
			focusView.requestFocus();
		}

		return result;
	}

	/**
	 * Part of IAddAssetFragment. It refreshes the designate from the form but does not save it.
	 */
	@Override
	public void updateItem() {
		updateDesignate();
	}

	@Override
	public Collection getCollection() {
		return null;
	}

	@Override
	protected boolean showBackButtonInActionBar() {
		return true;
	}

	@Override
	protected boolean showRightButtonInActionBar() {
		return true;
	}

	/**
	 * Match designate collections (marks the collections as selected in collectionList) 
	 * @param collectionList - list of collections which contains selected collections
	 */
	private void matchDesignateCollections(ArrayList<CollectionBrief> collectionList) {
		// Only sets flags to true and never clears them. For example, if the designate holds
		// collection 7 and the UNLOCKED list contains a brief with id 7, that brief becomes
		// selected.
		ArrayList<CollectionBrief> listToMatch = Collection.filterCollections(collectionList, CollectionType.UNLOCKED);
		ArrayList<CollectionBrief> designateCollections = mEditedDesignate.getCollectionsBrief();
		
		for(CollectionBrief designateColl : designateCollections) {
			for(CollectionBrief listColl : listToMatch) {
				if (designateColl.getId() == listColl.getId()) {
					listColl.setSelected(true);
				}
			}
		}
	}
	
	/**
	 * Match designate groups (marks the groups as selected in groupList) 
	 * @param groupList - list of groups which contains selected groups
	 */
	private void matchGroups(ArrayList<Group> groupList) {
		// Compares each of the designate's group ids with every group in the list and marks each
		// match selected. Flags are never cleared.
		ArrayList<Long> designateGroups = mEditedDesignate.getGroupsIds();
		
		for(Long designateGroupId : designateGroups) {
			for(Group groupFromList : groupList) {
				if (designateGroupId == groupFromList.getId()) {
					groupFromList.setSelected(true);
				}
			}
		}
	}

}
