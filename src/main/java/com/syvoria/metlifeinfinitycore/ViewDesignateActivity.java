/*
 * Shows one designate read-only. The id comes in through the starting intent, and a background
 * task loads the designate together with every cached collection and group. The result then fills
 * a header with the top image and the introduction text or tip, plus a merged list with an
 * expandable groups section and an expandable collections section. The adapters and merge adapter
 * are built on the first load only; later loads, such as the one after returning from the edit
 * screen, just swap their data. Sections collapse by handing their adapter an empty list, never by
 * hiding views.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.CollectionsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.GroupsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.Designate;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.Group;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.control.EditPageHint;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.control.ListViewHeader;
import com.syvoria.metlifeinfinitycore.control.TopImageLayout;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.utilities.NavigationUtil;
import org.javatuples.Triplet;

import java.util.ArrayList;

public class ViewDesignateActivity extends DesignateActivityBase {

    

    /**
     * The id is stored under "DesignateId", the same key that onCreate and onActivityResult read
     * back, each with a default of -1.
     */
    public static Intent createOpeningIntent( Context context, long designateId){
        Intent intent = new Intent( context, ViewDesignateActivity.class );
        intent.putExtra( "DesignateId", designateId );
        return intent;
    }
    
    /**
     * Everything from here down is null until the first load reaches populateDesignate, so code
     * that runs earlier must not touch these fields.
     */
    private InfinityListView mListView;
    private Designate mDesignate;
    private TopImageLayout mFTopImage;
    private View mFooterView;
    private ArrayList<Group> mGroups;
    private GroupsListAdapter mGroupsAdapter;
    private ListViewHeader mGroupsHeader;
    private ArrayList<CollectionBrief> mSharedCollections;
    private CollectionsListAdapter mSharedCollectionsListAdapter;
    private ListViewHeader mCollectionsHeader;
    /**
     * Holds only the loaded designate, wrapped in a one-element list for getDesignates; it stays
     * null until a load succeeds.
     */
    private ArrayList<DesignateBrief> mDesignates;
    private View mIntroductionTip;
    private TextView mIntroductionText;
    
    @Override
    public boolean hasSlidingMenuEnabled() {
        return false;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_infinity_list );
        mListView = (InfinityListView)findViewById( R.id.main_list );        

        // The header is inflated without a parent and attached to the list right away, before any
        // adapter exists; the footer is only attached later, at the end of the merge adapter.
        View headerView = this.getLayoutInflater().inflate( R.layout.control_view_designate_header, null );
        mFTopImage = (TopImageLayout)headerView.findViewById(R.id.aid_fragment_top_image);      
        mIntroductionTip = headerView.findViewById(R.id.tip_introduction);                
        mIntroductionText = (TextView)headerView.findViewById(R.id.text_introduction);
        mFooterView = this.getLayoutInflater().inflate( R.layout.control_view_designate_footer, null );
        mListView.addHeaderViews( headerView );        
        
        // This loading message stays until setMergeAdapter replaces the list contents on the first
        // successful load.
        mListView.showEmptyState( R.string.loading_list );

        Intent startingIntent = getIntent();
        // If the extra is missing, -1 is passed on as the id without any check.
        long designateId = startingIntent.getLongExtra( "DesignateId", -1L );
        
        loadDesignateAsync( designateId );        

        addElement( mFTopImage );        
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
	
    private void loadDesignateAsync(Long designateId) {
    	
		new ActivityAsyncTask<Long, Void, Triplet<Designate, ArrayList<CollectionBrief>, ArrayList<Group>>>(this) {

			@Override
			protected Triplet<Designate, ArrayList<CollectionBrief>, ArrayList<Group>> doInBackground(Long designateId) throws Exception {

				// Collections and groups are fetched in full and narrowed down later against the
				// designate's id lists in populateDesignate.
				ArrayList<CollectionBrief> collections = CachedData.getAllCollections();
				ArrayList<Group> groups = CachedData.getAllGroups();
				Designate designate = CachedData.getDesignateById(designateId);
				return new Triplet<>( designate, collections, groups );
			}

			@Override
			protected void onPostExecute(Triplet<Designate, ArrayList<CollectionBrief>, ArrayList<Group>> data) {				

	            // Any exception while filling the screen becomes an alert toast. The finally block
	            // still runs the base onPostExecute, because the return inside catch does not skip
	            // it.
	            try {
	            	
	            	mDesignate = data.getValue0();
	            	// A fresh list is built on every load, so getDesignates never returns a list
	            	// left over from an earlier load.
	            	mDesignates = new ArrayList<DesignateBrief>();
	            	mDesignates.add( mDesignate );
	            	
	                populateDesignate( data.getValue1(), data.getValue2() );
	                
    				// This is reached only when population succeeded, because an exception jumps
    				// past it into the catch.
    				showEditHintIfNeeded();
	            	
				} catch (Exception ex) {
					ToastNotification.alertException( ViewDesignateActivity.this, ex );
					return;
				} finally {
					super.onPostExecute(data);
				}
			}

		}.execute(designateId);
		
	}
    
	private void showEditHintIfNeeded() {
		
		Settings settings = new Settings();
		if ( settings.getShowEditDesignateHint() ) {
			// The flag is cleared before the hint appears, so the hint shows once until something
			// sets the setting again.
			settings.setShowEditDesignateHint( false );
    		EditPageHint hint = new EditPageHint( this.mListView, this, getString( R.string.edit_page ), getString( R.string.edit_designate_tip ) );
            hint.show();
		}
	}

    private void editDesignate() {
        // Before the first load finishes mDesignate is null, so an edit request at that point does
        // nothing.
        if (isDesignateLoaded()){
            Intent intent = EditDesignateActivity.createOpeningIntent( ViewDesignateActivity.this, mDesignate.getId(), -1L );
	        // The request code EDIT_DESIGNATE_ACTIVITY is what onActivityResult matches to trigger
	        // a reload.
	        NavigationUtil.navigateToActivityForResult(ViewDesignateActivity.this, intent, Globals.EDIT_DESIGNATE_ACTIVITY);
        }
    }
    
    private boolean isDesignateLoaded(){
    	return mDesignate != null;
    }

    /**
     * Requires mDesignate to be non-null: the two header helpers accept null, but getCollectionIds
     * would throw, and the caller's catch turns that into an alert.
     */
    private void populateDesignate(ArrayList<CollectionBrief> collections, ArrayList<Group> allGroups) {

    	showIntroductionMessageOrTip( mDesignate );
    	loadTopImage( mDesignate );

    	ArrayList<Long> designateCollectionIds = mDesignate.getCollectionIds();
    	// Narrows all cached collections to the designate's collection ids, then sorts them by
    	// name.
    	mSharedCollections = Collection.filterNonTemplatesNonSharedByIds( collections, designateCollectionIds );
    	Collection.sortByName( mSharedCollections );

    	ArrayList<Long> groupsIds = mDesignate.getGroupsIds();
    	mGroups = Group.filterByIds( allGroups, groupsIds );

    	// Adapters, headers and the merge adapter are created on the first call only. On later
    	// calls only the mGroups and mSharedCollections fields change, and the expand/collapse
    	// calls at the end push those new lists into the existing adapters.
    	if ( mSharedCollectionsListAdapter == null ) {
    		// Collections adapter
    		mSharedCollectionsListAdapter = new CollectionsListAdapter( ViewDesignateActivity.this, mSharedCollections, EListType.READONLY, mListView, new IListItemClickedListener<CollectionBrief>() {

    			@Override
    			public void onOpen(CollectionBrief collection) {
    			}

    			@Override
    			public void onCopied(CollectionBrief collection) {
    			}

    			@Override
    			public void onDeleted(CollectionBrief collection) {
    			}

				@Override
				public void onSelectionChanged( CollectionBrief item, boolean isSelected ) {					
				}
    		});

    		mGroupsAdapter = new GroupsListAdapter( ViewDesignateActivity.this, mGroups, EListType.READONLY_NODIVIDERS, new IListItemClickedListener<Group>() {

    			@Override
    			public void onOpen(Group group) {
    			}

    			@Override
    			public void onCopied(Group group) {
    			}

    			@Override
    			public void onDeleted(Group group) {
    			}

				@Override
				public void onSelectionChanged( Group item, boolean isSelected ) {					
				}
    		});

    		// The resulting row order is: groups header, groups, spacer, collections header,
    		// collections, footer.
    		MergeAdapter adapter = mListView.getNewMergeAdapter();

    		// Groups Header
    		mGroupsHeader = mListView.createExpandableHeaderView( R.string.view_member_in_designates_groups_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	expandCollapseGroups();
                }        			
    		} );
    		adapter.addView( mGroupsHeader );

    		// Groups
    		adapter.addAdapter( mGroupsAdapter );
    		
    		mCollectionsHeader = mListView.createExpandableHeaderView( R.string.my_collections, new View.OnClickListener(){

    			@Override
    			public void onClick(View v) {
    				expandCollapseCollections();
    			}
    		});
    		adapter.addView( mListView.createSpacer(R.dimen.margin_sections) );
    		adapter.addView( mCollectionsHeader );

    		// Collections
    		adapter.addAdapter( mSharedCollectionsListAdapter );    		
    		adapter.addView( mFooterView );

    		// Set Merge Adapter to List View
    		mListView.setMergeAdapter( adapter, false );
    	}

    	// Adjust Headers
        mGroupsHeader.setEmptyTextVisibility( mGroups.size() == 0 , R.string.no_designates_groups_member );            
    	expandCollapseGroups(); // applies expandedness to groups listview or not    	

    	// The dropdown on the collections header is offered only when at least one collection
    	// matched.
    	mCollectionsHeader.showDropdown( mSharedCollections.size() > 0 );
    	expandCollapseCollections(); // applies expandedness to collection listview or not
    }

    private void expandCollapseGroups() {
    	// With the header collapsed and, say, three groups loaded, the adapter gets an empty list,
    	// so only the header row remains. Expanding it gives the adapter all three again.
    	mGroupsAdapter.changeData( mGroupsHeader.mExpanded ? mGroups : new ArrayList<Group>() );
    }
    
    private void expandCollapseCollections() {
    	mSharedCollectionsListAdapter.changeData( mCollectionsHeader.mExpanded ? mSharedCollections : new ArrayList<CollectionBrief>() );
    }

    private void loadTopImage(DesignateBrief designate) {
    	
    	// Falls back to the generic drawable when there is no designate or no photo status; the
    	// first name is passed when a designate exists and null otherwise.
    	if ( designate == null || designate.getPhotoAssetStatus() == null ) {
    		mFTopImage.loadNew( designate != null ? designate.getFirstName() : null, R.drawable.full_designate_generic );
    	} else {
    		// The photo status string is converted to its enum before the image loads at full
    		// size.
    		mFTopImage.loadImage( this, designate.getPhotoAssetId(), designate.getPhotoAssetFileId(), AssetType.Image, EEntityType.DESIGNATE, EItemActiveStateType.fromString(designate.getPhotoAssetStatus()), EItemSizeType.FULL, designate.getCarouselUri(), designate.getFirstName() );
    	}
    }

    private void showIntroductionMessageOrTip(Designate designate) {    	
    	
    	if ( designate != null ) {
    		
    		// A null or empty description counts as none. For example, with "" the tip is shown
    		// and the text view is hidden.
    		boolean showIntroduction = designate.getDescription() != null && ! designate.getDescription().isEmpty(); 
    		
    		if ( mIntroductionTip != null ) {
    			mIntroductionTip.setVisibility( showIntroduction ? View.GONE : View.VISIBLE );
    		}    		
    		if ( mIntroductionText != null ) {
    			mIntroductionText.setVisibility( showIntroduction ? View.VISIBLE : View.GONE );
    		}

    		if ( mIntroductionText != null ) {
    			// The text is set even when hidden, so the view always holds the current
    			// description.
    			mIntroductionText.setText( designate.getDescription() );
    		}
    	}
    }
	   
    @Override
    protected void editPage() {
    	// The edit action from the base class goes through editDesignate, which ignores it until a
    	// designate is loaded.
    	editDesignate();
    }

	@Override
	protected int getActivityMenu() {
		return R.menu.activity_edit;
	}



	@Override
	protected boolean showBackButtonInActionBar() {
		return true;
	}

	@Override
	protected boolean showRightButtonInActionBar() {
		return true;
	}

	@Override
	protected void designateRefreshed(DesignateBrief designate) {
		// A refresh reported by the base class updates only the top image; the group and
		// collection lists stay as they are.
		loadTopImage( designate );
	}

	@Override
	protected ArrayList<DesignateBrief> getDesignates() {
		return mDesignates;
	}

        
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    	switch (requestCode) {
	
    		// Reloads whatever the result code is. The id comes from the starting intent, which
    		// is kept even when the activity is recreated before the load completes.
    		case Globals.EDIT_DESIGNATE_ACTIVITY:
	
    			loadDesignateAsync( getIntent().getLongExtra( "DesignateId", -1L ) );
	
    			break;
	
    		default:
	
    			break;
    	}
    	
    	// The base class sees every result, including the edit result handled above, after this
    	// class has handled it.
    	super.onActivityResult(requestCode, resultCode, data); 
    }
        
}
