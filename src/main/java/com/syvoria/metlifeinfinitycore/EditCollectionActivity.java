/*
 * Lets the user create a new collection or edit an existing one. A background task loads the
 * collection, all designates, all groups, all tags and the reminder periods, then fills a list
 * screen with a header (name, description), a middle block (tags, reminder spinner, release date,
 * cover image) and a footer (delete). User actions change mEditedCollection directly through list
 * selection callbacks, release-date callbacks and the cover dialog; the apply menu item then adds
 * or updates it in the background and leaves the screen. onPause cancels an unfinished load and
 * onResume starts it again.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.DesignatesListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.GroupsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.adapter.assets.AssetsUniversalAdapter;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseWithDefaultItem;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.Group;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.control.ListViewHeader;
import com.syvoria.metlifeinfinitycore.control.LoadingLayout;
import com.syvoria.metlifeinfinitycore.control.NoLongerNeedThatLayout;
import com.syvoria.metlifeinfinitycore.control.ReleaseDateLayout;
import com.syvoria.metlifeinfinitycore.control.TagsLayout;
import com.syvoria.metlifeinfinitycore.dialog.NoCoverDialog;
import com.syvoria.metlifeinfinitycore.dialog.SelectCoverDialog;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.metlifeinfinitycore.fragment.IAddAssetFragment;
import com.syvoria.metlifeinfinitycore.fragment.ISendDateFragment;
import com.syvoria.utilities.DateUtilities;
import com.syvoria.utilities.NavigationUtil;
import org.javatuples.Pair;
import org.javatuples.Quartet;

import java.util.ArrayList;
import java.util.Date;

/**
 * The ISendDateFragment callbacks (releaseNow, releaseOn, releaseAfterDeath, unrelease) each set
 * the pair sendOn / sendIfInactive on mEditedCollection, and getCollection exposes that same
 * instance to the release-date control.
 */
public class EditCollectionActivity extends CollectionActivityBase implements IAddAssetFragment, ISendDateFragment {
    /**
     * Stays null until the first load finishes, then holds the instance being edited; a successful
     * save replaces it with the collection returned by the cache.
     */
    private Collection mEditedCollection;
    /**
     * Built from the loaded list by makeCopies; matchCollectionAndDesignates sets the selected
     * flags on these items, and the designates adapter shows this list when expanded.
     */
    private ArrayList<DesignateBrief> mAllDesignates;
    /**
     * Group list built the same way; refreshEditLayoutState reads the selected flag and designate
     * ids of its items.
     */
    private ArrayList<Group> mAllDesignatesGroups;

    private EditText mETDescription;
    private EditText mETName;
    private TagsLayout mTagsLayout;
    private Spinner mRemindersSpinner;
    private ReleaseDateLayout mReleaseDateLayout;
    private NoLongerNeedThatLayout mDeleteCollection;
    private LoadingLayout mCoverImage;
    private Button mChangeCoverButton;
    /**
     * The latest load task. onPause cancels it, and a new call to loadDataAsync replaces it.
     */
    protected ActivityAsyncTask<Long, Void, Quartet<Collection, ArrayList<DesignateBrief>, ArrayList<LookupResponseItem>, ArrayList<Group>>> mCurrentTask;
    /**
     * Assigned inside doInBackground, off the UI thread, then read on the UI thread by
     * getDefaultReminderPeriod and loadRemindersSpinner after the load's onPostExecute.
     */
    private ArrayList<LookupResponseWithDefaultItem> mScheduledReminders;
    /**
     * Set by the save task's background step to the add or update message, then shown in its
     * onPostExecute.
     */
    private String mSaveToastMessage = "";
    /**
     * True from the tap on apply until validation fails or the save throws; while true, further
     * apply taps are ignored.
     */
    private boolean mIsSaving;
    /**
     * Set by onPause only when it cancels a load that had not finished; onResume uses it to decide
     * whether to reload.
     */
    private boolean mLoadCancelled;
    private ListViewHeader mDesignatesHeader;
    private DesignatesListAdapter mDesignatesListAdapter;
    private GroupsListAdapter mDesignatesGroupsAdapter;
    private ListViewHeader mDesignatesGroupsHeader;
    private InfinityListView mListView;
    private View mHeaderView;
    private View mFooterView;
    private View mChangeCoverLayout;
    private AssetsUniversalAdapter mAssetsAdapter;
    /**
     * Unlike the header and footer, this view is not added to the list directly; bindLists places
     * it first inside the merge adapter.
     */
    private View mMiddleView;

    @Override
    protected int getActivityMenu() {
        return R.menu.activity_apply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list layout must be set before findViewById can return the list view that the header
        // and footer are attached to.
        setContentView(R.layout.activity_infinity_list);

        mListView = (InfinityListView) findViewById(R.id.main_list);
        // Must run before the next lines, because mReleaseDateLayout, mDeleteCollection and
        // mChangeCoverLayout are only assigned here.
        prepareHeaderAndFooter();
        mListView.showEmptyState(R.string.loading_list);

        mReleaseDateLayout.setListener(this);
        mIsSaving = false;

        mEditedCollection = null;

        // -1 is used when the extra is absent. Any value of 0 or less is treated as "new
        // collection", so the delete footer and cover controls are hidden, since there is nothing
        // to delete and no assets to choose a cover from.
        final Long collectionId = getIntent().getLongExtra("CollectionId", -1);
        if (collectionId <= 0) {
            mDeleteCollection.setVisibility(View.GONE);
            mChangeCoverLayout.setVisibility(View.GONE);
        }
        else {
            // Deletion is only wired for an existing id. The id is captured as final so the
            // background task can use it.
            mDeleteCollection.setOnDeleteConfirmedListener(new NoLongerNeedThatLayout.IDeleteConfirmationListener() {

                @Override
                public void onDeleteConfirmed() {
                    // Deletes through the cache off the UI thread, logs the event, and on success
                    // opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP so this screen is removed
                    // from the back stack.
                    new ActivityAsyncTask<Void, Void, Void>(EditCollectionActivity.this) {

                        @Override
                        protected Void doInBackground(Void dummy) throws Exception {
                            CachedData.deleteCollection(collectionId);
                            getGaTracker().sendEvent("ui_action", "Collections", "Delete", (long)0);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void dummy) {
                            super.onPostExecute(dummy);

                            NavigationUtil.navigateToActivity(EditCollectionActivity.this, MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                    }
                    .execute();
                }
            });
        }

        // Runs for both cases; a non-positive id makes the task build an empty Collection instead
        // of fetching one.
        loadDataAsync(collectionId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCurrentTask != null) {
            // Only an unfinished task marks the load as cancelled. Example: paused mid-load gives
            // true and a reload on resume; paused after the load gives false and keeps the loaded
            // state.
            mLoadCancelled = mCurrentTask.getStatus() != AsyncTask.Status.FINISHED;
            mCurrentTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A load cancelled by onPause before it finished is started again.
        if (mLoadCancelled) {
            loadDataAsync(loadedOrRequestedCollectionId());
        }
    }

    /**
     * Once a collection has been loaded its own id is used; before that the intent extra is used,
     * or -1 when it is missing.
     */
    private long loadedOrRequestedCollectionId() {
        return mEditedCollection != null ? mEditedCollection.getId() : getIntent().getLongExtra("CollectionId", -1);
    }

    /**
     * Each view is inflated once, guarded by its null check, so a repeated call does not add
     * duplicate header or footer views. Views are inflated without a parent because the list view
     * or merge adapter hosts them.
     */
    private void prepareHeaderAndFooter() {
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.control_editcollection_header,
                                                            null);
            if (mHeaderView != null) {
                mETDescription = (EditText) mHeaderView.findViewById(R.id.eca_edittext_description);
                mETName = (EditText) mHeaderView.findViewById(R.id.eca_edittext_name);
                mListView.addHeaderView(mHeaderView);
            }
        }
        if (mFooterView == null) {
            mFooterView = LayoutInflater.from(this).inflate(R.layout.control_editcollection_footer,
                                                            null);
            if (mFooterView != null) {
                mDeleteCollection = (NoLongerNeedThatLayout) mFooterView.findViewById(
                    R.id.eca_delete_collection);
                mListView.addFooterViews(mFooterView);
            }
        }
        if (mMiddleView == null) {
            mMiddleView = LayoutInflater.from(this).inflate(R.layout.control_editcollection_middle,
                                                            null);
            if (mMiddleView != null) {
                mTagsLayout = (TagsLayout) mMiddleView.findViewById(
                    R.id.layout_tags);
                mRemindersSpinner = (Spinner) mMiddleView.findViewById(R.id.reminders_spinner);
                mReleaseDateLayout = (ReleaseDateLayout) mMiddleView.findViewById(
                    R.id.eca_release_date);
                mCoverImage = (LoadingLayout) mMiddleView.findViewById(R.id.eca_cover_image);
                mChangeCoverButton = (Button) mMiddleView.findViewById(
                    R.id.eca_button_change_image);
                mChangeCoverLayout = mMiddleView.findViewById(R.id.eca_change_cover_layout);

                // Opens the cover chooser, which only lists photo assets from the current asset
                // list.
                mChangeCoverButton.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              showCoverChooser();
                                                          }
                                                      }
                );
            }
        }
    }

    /**
     * Builds the intent this activity reads in onCreate; pass 0 or a negative id to create a new
     * collection.
     */
    public static Intent createOpeningIntent(Context context, long collectionId) {
        Intent openingIntent = new Intent(context, EditCollectionActivity.class);
        openingIntent.putExtra("CollectionId", collectionId);

        return openingIntent;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // mIsSaving blocks a second save while one is running. It is cleared again in
        // saveCollectionAsync when the name is empty, or in onException when the save fails.
        if (id == R.id.mi_apply) {
            if (!mIsSaving) {
                mIsSaving = true;
                saveCollectionAsync();
            }
        }

        // The base class still receives every item, including apply, so its own handling such as
        // the back button keeps working.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a picture or camera asset activity, the whole screen is reloaded from the cache.
        // populateCollection then rewrites the name and description fields from the reloaded
        // collection.
        switch (requestCode) {
            case Globals.TAKE_PICTURE_ACTIVITY:
            case Globals.CAMERA_ASSET_ACTIVITY:
                loadDataAsync(loadedOrRequestedCollectionId());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Loads all the data in one background step and binds it in onPostExecute. Each call replaces
     * mCurrentTask, and every reload rebuilds mEditedCollection and the designate and group lists
     * from cached data.
     */
    private AsyncTask<Long, Void, Quartet<Collection, ArrayList<DesignateBrief>, ArrayList<LookupResponseItem>, ArrayList<Group>>> loadDataAsync(Long collectionId) {
        // Cleared here so a reload triggered by onResume does not trigger another one unless it is
        // cancelled again.
        mLoadCancelled = false;
        mCurrentTask = new ActivityAsyncTask<Long, Void, Quartet<Collection, ArrayList<DesignateBrief>, ArrayList<LookupResponseItem>, ArrayList<Group>>>(this) {

            @Override
            protected Quartet<Collection, ArrayList<DesignateBrief>, ArrayList<LookupResponseItem>, ArrayList<Group>> doInBackground(
                    Long collectionId) throws Exception {
                ArrayList<DesignateBrief> allDesignates = CachedData.getAllDesignates();
                ArrayList<Group> allDesignatesGroups = CachedData.getAllGroups();
                ArrayList<LookupResponseItem> allTags = CachedData.getTags();
                mScheduledReminders = CachedData.getScheduledRemiders();

                Collection collection;
                // For a non-positive id nothing is fetched and a blank Collection is returned,
                // whose id the rest of the code treats as 0 meaning "new".
                if (collectionId > 0) {
                    collection = CachedData.getCollectionById(collectionId);
                }
                else {
                    collection = new Collection();
                }
                return Quartet.with(collection, allDesignates, allTags, allDesignatesGroups);
            }

            @Override
            protected void onPostExecute(Quartet<Collection, ArrayList<DesignateBrief>, ArrayList<LookupResponseItem>, ArrayList<Group>> params) {
                try {
                    // A new Collection is built from the loaded one, so the setters used while
                    // editing act on this activity's instance rather than the object returned by
                    // the cache.
                    mEditedCollection = new Collection(params.getValue0());
                    // mCurrentAssetsList belongs to the base class; setCoverPhoto,
                    // refreshEditLayoutState and showCoverChooser all read it.
                    mCurrentAssetsList = mEditedCollection.getAssetsBrief();

                    mAllDesignates = DesignateBrief.makeCopies(params.getValue1());
                    mAllDesignatesGroups = Group.makeCopies(params.getValue3());

                    // Tags are copied one by one into a fresh list; a null tag list from the cache
                    // gives an empty list instead of an exception.
                    ArrayList<LookupResponseItem> allTags = new ArrayList<LookupResponseItem>();
                    if (params.getValue2() != null) {
                        for (LookupResponseItem tag : params.getValue2()) {
                            allTags.add(new LookupResponseItem(tag));
                        }
                    }

                    // Must run before populateCollection, because bindLists and
                    // refreshEditLayoutState read the selected flags set here.
                    matchCollectionAndDesignates(mAllDesignates);
                    matchCollectionAndDesignatesGroups(mAllDesignatesGroups);

                    populateCollection();
                    setCoverPhoto();

                    mTagsLayout.setTags(allTags, mEditedCollection.getTags());
                    // A new collection (id 0) gets the period flagged as default; an existing one
                    // keeps its stored period.
                    if (mEditedCollection.getId() == 0L) {
                        loadRemindersSpinner(getDefaultReminderPeriod());
                    }
                    else {
                        loadRemindersSpinner(mEditedCollection.getReminderPeriodId());
                    }
                }
                catch (Exception ex) {
                    ToastNotification.alertException(EditCollectionActivity.this, ex);
                }
                finally {
                    super.onPostExecute(params);
                }
            }

        };
        mCurrentTask.execute(collectionId);

        return mCurrentTask;
    }

    /**
     * Shows the cover only when the collection has at least one asset. The bitmap source reads the
     * cover fields of mEditedCollection when LoadingLayout calls it, not when it is created, so
     * calling this method again after changing those fields shows the new cover.
     */
    private void setCoverPhoto() {
        addElement(mCoverImage);
        if (mCurrentAssetsList != null && mCurrentAssetsList.size() != 0) {
            mChangeCoverLayout.setVisibility(View.VISIBLE);

            LoadingLayout.IBitmapSource bmpSrc = new LoadingLayout.IBitmapSource() {
                @Override
                public Pair<Long, Bitmap> getBitmap() throws Exception {
                    return new Pair<>(mEditedCollection.getCoverAssetFileId(),
                                      ImageCache.getBitmap(
                                          mEditedCollection.getCoverAssetFileId(),
                                          mEditedCollection.getCoverAssetId(),
                                          AssetType.Image,
                                          EEntityType.COLLECTION,
                                          EItemActiveStateType.fromString(
                                              mEditedCollection.getCoverAssetStatus()),
                                          EItemSizeType.CAROUSEL, mEditedCollection.getCarouselUri(),
                                          -1, -1)
                    );
                }

                // Same lookup as getBitmap, but uses ImageCache.tryGetBitmap, which is not given
                // the carousel URI.
                @Override
                public Pair<Long, Bitmap> tryGetBitmap() throws Exception {
                    return new Pair<>(mEditedCollection.getCoverAssetFileId(),
                                      ImageCache.tryGetBitmap(
                                          mEditedCollection.getCoverAssetFileId(),
                                          mEditedCollection.getCoverAssetId(),
                                          AssetType.Image,
                                          EEntityType.COLLECTION,
                                          EItemActiveStateType.fromString(
                                              mEditedCollection.getCoverAssetStatus()),
                                          EItemSizeType.CAROUSEL, -1, -1)
                    );
                }
            };
            mCoverImage.setBitmap(bmpSrc);
        }
        else {
            mChangeCoverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the Id of the first reminder period whose Default flag is set, or 1 when none is
     * flagged. Example: periods {Id 3}, {Id 5, Default}, {Id 7, Default} give 5.
     */
    private int getDefaultReminderPeriod() {
        int defaultReminderPeriodId = 1;

        for (LookupResponseWithDefaultItem period : mScheduledReminders) {
            if (period.Default) {
                defaultReminderPeriodId = period.Id;
                break;
            }
        }

        return defaultReminderPeriodId;
    }

    /**
     * Copies the form values into mEditedCollection, then adds or updates it in the background. An
     * empty name stops the save and clears mIsSaving so apply can be tapped again.
     */
    private void saveCollectionAsync() {
        if (validateName()) {
            mEditedCollection.setName(mETName.getText().toString());
            mEditedCollection.setDescription(mETDescription.getText().toString());
            mEditedCollection.setTags(mTagsLayout.extractSelectedTags());

            // With no spinner selection, the collection keeps its previous reminder period.
            if (mRemindersSpinner.getSelectedItem() != null) {
                mEditedCollection.setReminderPeriodId(
                    ((LookupResponseWithDefaultItem) mRemindersSpinner.getSelectedItem()).Id);
            }

            new ActivityAsyncTask<Collection, Void, Void>(this) {

                @Override
                protected Void doInBackground(Collection collection) throws Exception {
                    // An id of 0 means the collection has not been stored yet, so it is added; any
                    // other id is updated. In both cases the returned collection replaces
                    // mEditedCollection, so the id read later is the stored one.
                    if (collection.getId() == 0L) {
                        mEditedCollection = CachedData.addNewCollection(collection);
                        mSaveToastMessage = getResources().getString(R.string.toast_add_collection);
                        getGaTracker().sendEvent("ui_action", "Collections", "Add", (long)0);
                    }
                    else {
                        mEditedCollection = CachedData.updateCollection(collection);
                        mSaveToastMessage = getResources().getString(R.string.toast_update_collection);
                        getGaTracker().sendEvent("ui_action", "Collections",
                                                 "Update", (long)0);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void collectionResult) {
                    super.onPostExecute(collectionResult);

                    ToastNotification.showNotification(mSaveToastMessage);

                    // A locked collection goes up to its view screen, opened with the saved id and
                    // locked flag; otherwise the caller receives RESULT_OK.
                    if (mEditedCollection.isLocked()) {
                        NavigationUtil.navigateUpTo(EditCollectionActivity.this,
                                                    ViewCollectionActivity.createOpeningIntent(
                                                        EditCollectionActivity.this,
                                                        mEditedCollection.getId(),
                                                        mEditedCollection.isLocked()));
                    }
                    else {
                        returnToCallingActivity(Activity.RESULT_OK);
                    }
                }

                @Override
                protected void onException(Exception exception) {
                    // Clearing the flag before the base handler runs lets the user retry the save
                    // after a failure.
                    mIsSaving = false;
                    super.onException(exception);
                }
            }.execute(mEditedCollection);
        }
        else {
            mIsSaving = false;
        }
    }

    /**
     * Called after every load. It writes the text fields, sets the release-date mode from the
     * collection, binds the sharing lists, and then recomputes whether release settings can be
     * edited.
     */
    private void populateCollection() {
        mETName.setText(mEditedCollection.getName());
        mETDescription.setText(mEditedCollection.getDescription());

        mReleaseDateLayout.setMode(mEditedCollection);

        bindLists();

        refreshEditLayoutState(mCurrentAssetsList, mEditedCollection);
    }

    /**
     * The adapters and merge adapter are built only on the first load. On later loads only the
     * last four lines run, and expandCollapse passes the newly built mAllDesignates and
     * mAllDesignatesGroups to the existing adapters through changeData.
     */
    private void bindLists() {
        if (mDesignatesListAdapter == null) {
            mDesignatesListAdapter = new DesignatesListAdapter(this, mAllDesignates, EListType.SELECTABLE, new IListItemClickedListener<DesignateBrief>() {

                @Override
                public void onOpen(DesignateBrief designate) {
                    // Nothing to do
                }

                @Override
                public void onDeleted(DesignateBrief designate) {
                    // Nothing to do
                }

                @Override
                public void onCopied(DesignateBrief designate) {
                    // Nothing to do
                }

                @Override
                public void onSelectionChanged(DesignateBrief designate, boolean isSelected) {
                    // Each toggle updates both the item's flag and the collection's membership,
                    // then rechecks whether the release date may be edited, since that depends on
                    // who the collection is shared with.
                    if (isSelected) {
                        selectDesignate(designate);
                    }
                    else {
                        deselectDesignate(designate);
                    }
                    refreshEditLayoutState(mCurrentAssetsList, mEditedCollection);

                }
            });
            mDesignatesGroupsAdapter = new GroupsListAdapter(this, mAllDesignatesGroups, EListType.SELECTABLE, new IListItemClickedListener<Group>() {

                @Override
                public void onOpen(Group group) {
                    // Nothing to do
                }

                @Override
                public void onDeleted(Group group) {
                    // Nothing to do
                }

                @Override
                public void onCopied(Group group) {
                    // Nothing to do
                }

                @Override
                public void onSelectionChanged(Group group, boolean isSelected) {
                    if (isSelected) {
                        selectGroup(group);
                    }
                    else {
                        deselectGroup(group);
                    }
                    refreshEditLayoutState(mCurrentAssetsList, mEditedCollection);
                }
            });

            // List order: middle block, groups header, groups, spacer, designates header,
            // designates. Header and footer views were added to the list view itself.
            MergeAdapter adapter = mListView.getNewMergeAdapter();

            adapter.addView(mMiddleView);
            
            mDesignatesGroupsHeader = mListView.createExpandableHeaderView(R.string.shared_with_groups,
                                                                           new View.OnClickListener() {

                                              @Override
                                              public void onClick(View v) {
                                                  expandCollapseDesignatesGroups();
                                              }
                                          }
            );
            adapter.addView(mDesignatesGroupsHeader);
            adapter.addAdapter(mDesignatesGroupsAdapter);

            mDesignatesHeader = mListView.createExpandableHeaderView(R.string.shared_with_designates, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expandCollapseDesignates();
                }
            });
            adapter.addView(mListView.createSpacer(R.dimen.margin_sections));
            adapter.addView(mDesignatesHeader);
            adapter.addAdapter(mDesignatesListAdapter);

            mListView.setMergeAdapter(adapter, false);
        }
        
        // Shows the "no groups" text when the group list is empty; the expand call then applies
        // the header's current expanded state.
        mDesignatesGroupsHeader.setEmptyTextVisibility(mAllDesignatesGroups.size() == 0, R.string.no_designates_groups);
        expandCollapseDesignatesGroups();

        mDesignatesHeader.setEmptyTextVisibility(mAllDesignates.size() == 0, R.string.no_designates);
        expandCollapseDesignates();
    }

    private void expandCollapseDesignatesGroups() {
        // A collapsed header is shown by giving the adapter an empty list; the full list stays in
        // mAllDesignatesGroups, so selections survive collapsing.
        mDesignatesGroupsAdapter.changeData(mDesignatesGroupsHeader.mExpanded ? mAllDesignatesGroups : new ArrayList<Group>());
    }

    private void expandCollapseDesignates() {
        mDesignatesListAdapter.changeData(mDesignatesHeader.mExpanded ? mAllDesignates : new ArrayList<DesignateBrief>());
    }
    
    /**
     * Binds the loaded reminder periods to the spinner and selects the one whose Id matches. With
     * no match the spinner keeps its default position; the loop does not stop, so when Ids repeat
     * the last match is selected.
     */
    private void loadRemindersSpinner(int defaultReminderPeriodId) {
        ArrayList<LookupResponseWithDefaultItem> data = mScheduledReminders;

        final ArrayAdapter<LookupResponseWithDefaultItem> spinnerArrayAdapter =
            new ArrayAdapter<LookupResponseWithDefaultItem>(this, R.layout.spinneritem_text, data);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinneritem_dropdown_text);
        mRemindersSpinner.setAdapter(spinnerArrayAdapter);
        for (LookupResponseWithDefaultItem period : data) {
            if (period.Id == defaultReminderPeriodId) {
                int position = spinnerArrayAdapter.getPosition(period);
                mRemindersSpinner.setSelection(position);
            }
        }
    }

    /**
     * The release date is editable only when the collection has at least one asset and is shared
     * with someone. Example: no designates, one selected group with 2 designate ids, 1 asset →
     * editable; if that group has 0 ids → not editable.
     */
    private void refreshEditLayoutState(ArrayList<AssetBrief> assets, Collection collection) {
        boolean designatesAvailable = collection.getDesignatesBrief().size() > 0;

        boolean groupsAvailable = false;
        for (Group group : mAllDesignatesGroups) {
            if (group.isSelected() && group.getDesignateIds().size() > 0) {
                groupsAvailable = true;
                break;
            }
        }
        boolean hasAssets = assets != null && assets.size() > 0;

        mReleaseDateLayout.setEditable((designatesAvailable || groupsAvailable) && hasAssets);
    }

    /**
     * Copies only the name and description; it is reached through updateItem from the fragment
     * interface, apart from the full save.
     */
    private void updateCollection() {
        mEditedCollection.setName(mETName.getText().toString());
        mEditedCollection.setDescription(mETDescription.getText().toString());
    }

    /**
     * The only check is a non-empty name; on failure the field shows the required-field error and
     * takes focus.
     */
    private boolean validateName() {
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(mETName.getText().toString())) {
            mETName.setError(getString(R.string.error_field_required));
            focusView = mETName;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void updateItem() {
        updateCollection();
    }

    /**
     * Release now stores the current moment converted by GetUTCDateAsDate; releaseOn does the same
     * for the chosen date. Both clear the inactivity flag.
     */
    @Override
    public void releaseNow() {
        mEditedCollection.setSendOn(DateUtilities.GetUTCDateAsDate(new Date()));
        mEditedCollection.setSendIfInactive(false);
    }

    @Override
    public void releaseOn(Date date) {
        mEditedCollection.setSendOn(DateUtilities.GetUTCDateAsDate(date));
        mEditedCollection.setSendIfInactive(false);
    }

    /**
     * Sending on inactivity and sending on a date are exclusive: this clears the date and sets the
     * flag, and unrelease clears both.
     */
    @Override
    public void releaseAfterDeath() {
        mEditedCollection.setSendOn(null);
        mEditedCollection.setSendIfInactive(true);
    }

    @Override
    public void unrelease() {
        mEditedCollection.setSendOn(null);
        mEditedCollection.setSendIfInactive(false);
    }

    @Override
    public Collection getCollection() {
        return mEditedCollection;
    }


    /**
     * The reload only happens when removeAsset reports that something was removed. It re-reads the
     * collection from the cache by its id and rebuilds the whole screen.
     */
    public void delete(Asset asset) {
        if (mEditedCollection.removeAsset(asset.getId())) {
            loadDataAsync(mEditedCollection.getId());
        }
    }

    private void showCoverChooser() {
        // The current assets pass through sortAssetsByType, then onlyPhotoAssets, then
        // removeBrokenAssets, in that order, before being offered as covers.
        ArrayList<AssetBrief> coverAssets = removeBrokenAssets(onlyPhotoAssets(sortAssetsByType(mCurrentAssetsList)));

        if (coverAssets.size() > 0) {
            SelectCoverDialog dlg = new SelectCoverDialog(
                getContext(), coverAssets, mEditedCollection.getCoverAssetId(), new SelectCoverDialog.ISelectCoverDialogListener() {
                @Override
                public void dialogPositive(AssetBrief selectedAsset) {
                    // A null choice leaves the cover unchanged. Otherwise the id, file id and
                    // carousel URI are copied together, because the bitmap source in setCoverPhoto
                    // reads all of them.
                    if (selectedAsset != null) {
                        mEditedCollection.setCoverAssetId(selectedAsset.getId());
                        mEditedCollection.setCoverAssetFileId(selectedAsset.getFileId());
                        mEditedCollection.setCarouselUri(selectedAsset.getCarouselUri());
                        setCoverPhoto();
                    }
                }

                @Override
                public void dialogNegative() {
                }
            });
            dlg.tryShow();
        }
        else {
            // With no usable photo, a dialog is shown instead of an empty chooser.
            NoCoverDialog dialog = new NoCoverDialog(this);
            dialog.tryShow();
        }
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
     * Marks every archive designate whose id matches one on the collection; it compares every
     * pair, and a null designate list leaves all items unselected.
     */
    private void matchCollectionAndDesignates(ArrayList<DesignateBrief> allDesignates) {
        final ArrayList<DesignateBrief> selectedDesignates = mEditedCollection.getDesignatesBrief();
        if (selectedDesignates != null) {
            for (DesignateBrief selectedDesignate : selectedDesignates) {
                for (final DesignateBrief archiveDesignate : allDesignates) {
                    if (archiveDesignate.getId() == selectedDesignate.getId()) {
                        archiveDesignate.setSelected(true);
                    }
                }
            }
        }
    }
    
    /**
     * Same matching for groups, using the collection's group id list; a null list leaves every
     * group unselected.
     */
    private void matchCollectionAndDesignatesGroups(ArrayList<Group> allDesignatesGroups) {
        final ArrayList<Long> selectedGroupIds = mEditedCollection.getGroupsIds();
        if (selectedGroupIds != null) {
            for (Long selectedGroupId : selectedGroupIds) {
                for (final Group archiveGroup : allDesignatesGroups) {
                    if (archiveGroup.getId() == selectedGroupId) {
                        archiveGroup.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * These four helpers keep the list item's selected flag and the collection's designate or
     * group membership in step; the adapters' selection callbacks call them.
     */
    private void selectDesignate(DesignateBrief selectedDesignate) {
        selectedDesignate.setSelected(true);
        mEditedCollection.addDesignateBrief(selectedDesignate);
    }

    private void deselectDesignate(DesignateBrief deselectedDesignate) {
        deselectedDesignate.setSelected(false);
        mEditedCollection.removeDesignateBrief(deselectedDesignate);
    }
    
    private void selectGroup(Group selectedGroup) {
        selectedGroup.setSelected(true);
        mEditedCollection.addGroup(selectedGroup);
    }

    private void deselectGroup(Group deselectedGroup) {
        deselectedGroup.setSelected(false);
        mEditedCollection.removeGroup(deselectedGroup);
    }

    /**
     * @see CollectionActivityBase#refresh(long)
     */
    @Override
    protected void refresh(long refreshedAssetId) {
        // The asset id is not used here; the event is only logged.
        AutoTagLogger.d("Refresh assetId");
    }

    /**
     * @see CollectionActivityBase#refresh(AssetBrief)
     */
    @Override
    protected void refresh(final AssetBrief asset) {
        // Runs on the UI thread because setCoverPhoto changes views. Refreshes for assets other
        // than the current cover are only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AutoTagLogger.d("Refresh asset");
                // When the refreshed asset is the current cover, copy its state into the edited collection
                // and reload the cover image.
                if (asset.getId() == mEditedCollection.getCoverAssetId()) {
                    mEditedCollection.setCoverAssetStatus(asset.getStatus());
                    mEditedCollection.setCoverAssetFileId(asset.getFileId());
                    mEditedCollection.setCarouselUri(asset.getCarouselUri());
                    setCoverPhoto();
                }
            }
        });
    }
}
