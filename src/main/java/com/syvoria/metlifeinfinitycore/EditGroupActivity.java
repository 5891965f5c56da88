/*
 * Screen that creates a new group or edits an existing one by choosing designates and user-owned
 * collections. onCreate sets up the list with a name header and starts one background load. That
 * load builds mEditedGroup and fetches the designates and collections.
 * bindDesignatesAndCollections then fills a merged list of two expandable sections and preselects
 * entries. Selection callbacks add or remove ids on mEditedGroup directly, so it holds exactly
 * what will be saved. Applying validates the name, adds or updates the group in CachedData off the
 * main thread, and returns RESULT_OK. Existing groups also get a delete footer.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.CollectionsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.DesignatesListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.asynctask.DeleteGroupTask;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.CollectionType;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.common.Group;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.control.ListViewHeader;
import com.syvoria.metlifeinfinitycore.control.NoLongerNeedThatLayout;
import com.syvoria.utilities.NavigationUtil;
import org.javatuples.Pair;

import java.util.ArrayList;

public class EditGroupActivity extends DesignateActivityBase
{
    /**
     * mAllDesignates and mAllCollections hold the full lists. Expanding or collapsing swaps the
     * adapters' data between these lists and an empty list.
     */
    private DesignatesListAdapter mDesignatesListAdapter;
    private InfinityListView mMainListView;
    private ListViewHeader mDesignatesListHeader;
    private EditText mGroupName;
    private ArrayList<DesignateBrief> mAllDesignates;
    /**
     * Built during the background load. A group whose id is 0 is treated as new and is added on
     * save; any other id is updated.
     */
    private Group mEditedGroup;
    private CollectionsListAdapter mCollectionsListAdapter;
    private ArrayList<CollectionBrief> mAllCollections;
    private ListViewHeader mCollectionsListHeader;

    @Override
    protected int getActivityMenu() {
        return R.menu.activity_apply;
    }

    @Override
    protected boolean showBackButtonInActionBar(){
        return true;
    }

    @Override
    protected boolean showRightButtonInActionBar(){
        return true;
    }

    /**
     * Opens the screen for a new group with this collection preselected. With no GroupId extra,
     * the load gets -1 and starts from an empty Group.
     */
    public static Intent createOpeningIntent(Context context, long collectionId) {
        Intent intent = new Intent(context, EditGroupActivity.class);
        intent.putExtra("CollectionId", collectionId);
        return intent;
    }

    /**
     * Opens the screen to edit the stored group with this id.
     */
    public static Intent createEditIntent(Context context, long groupId) {
        Intent intent = new Intent(context, EditGroupActivity.class);
        intent.putExtra("GroupId", groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infinity_list);

        mMainListView = (InfinityListView) findViewById(R.id.main_list);
        // The header holds the group-name field. It is inflated without a parent and added to the
        // list as a header view.
        View header = getLayoutInflater().inflate(R.layout.control_edit_group_header, null);
        mGroupName = (EditText)header.findViewById(R.id.group_name_text);
        mMainListView.addHeaderView(header);
        // Placeholder text shown until the load finishes and binds the data.
        mMainListView.showEmptyState(R.string.loading_designates);

        // The value is -1 when the screen was opened by createOpeningIntent, which puts
        // loadDataAsync in new-group mode.
        Long groupId = getIntent().getLongExtra("GroupId", -1);
        loadDataAsync(groupId);
    }

    private ActivityAsyncTask<Long, Void, Pair<ArrayList<DesignateBrief>, ArrayList<CollectionBrief>>> loadDataAsync(Long groupId) {
        ActivityAsyncTask<Long, Void, Pair<ArrayList<DesignateBrief>, ArrayList<CollectionBrief>>> loadDesignatesTask = new ActivityAsyncTask<Long, Void, Pair<ArrayList<DesignateBrief>, ArrayList<CollectionBrief>>>(this) {
            @Override
            protected Pair<ArrayList<DesignateBrief>, ArrayList<CollectionBrief>> doInBackground(Long id) throws Exception {
                // The field is assigned on the background thread, and bind reads it later in
                // onPostExecute. -1 gives an empty Group, and any other id gives a Group built
                // from the cached one.
                mEditedGroup = id == -1 ? new Group() : new Group(CachedData.getGroupById(id));
                final ArrayList<DesignateBrief> designates = CachedData.getAllDesignates();
                // Only USER_OWNED collections are loaded here. bind then keeps only those that
                // also pass the UNLOCKED filter.
                final ArrayList<CollectionBrief> collections = Collection.filterCollections(CachedData.getAllCollections(), CollectionType.USER_OWNED);

                return new Pair<>(designates, collections);
            }

            @Override
            protected void onPostExecute(Pair<ArrayList<DesignateBrief>, ArrayList<CollectionBrief>> pair) {
                super.onPostExecute(pair);
                bindDesignatesAndCollections(pair);
            }
        };

        loadDesignatesTask.execute(groupId);

        return loadDesignatesTask;
    }

    private void bindDesignatesAndCollections(Pair<ArrayList<DesignateBrief>, ArrayList<CollectionBrief>> pair) {
        // getValue1 is the collections list and getValue0 the designates list, matching the order
        // in which the Pair was built.
        ArrayList<CollectionBrief> unreleasedCollections = Collection.filterCollections(pair.getValue1(), CollectionType.UNLOCKED);
        mAllCollections = CollectionBrief.makeCopies(unreleasedCollections);
        mAllDesignates = DesignateBrief.makeCopies(pair.getValue0());

        // Adapters are created on the first bind and reused afterwards by swapping in the new
        // data.
        if(mDesignatesListAdapter == null) {
            mDesignatesListAdapter = new DesignatesListAdapter(this,
                    mAllDesignates,
                    EListType.SELECTABLE,
                    new IListItemClickedListener<DesignateBrief>() {
                        @Override
                        public void onOpen(DesignateBrief item) {
                        }

                        @Override
                        public void onDeleted(DesignateBrief item) {
                        }

                        @Override
                        public void onCopied(DesignateBrief item) {
                        }

                        @Override
                        public void onSelectionChanged(DesignateBrief designate, boolean isSelected) {
                            // Selection changes go straight into mEditedGroup, so no other step is
                            // needed to collect them before saving.
                            if(isSelected) {
                                mEditedGroup.addDesignateId(designate.getId());
                            } else {
                                mEditedGroup.removeDesignateId(designate.getId());
                            }
                        }
                    });
        } else {
            mDesignatesListAdapter.changeData(mAllDesignates);
        }

        if(mCollectionsListAdapter == null) {
            mCollectionsListAdapter = new CollectionsListAdapter(this,
                    mAllCollections,
                    EListType.SELECTABLE,
                    mMainListView,
                    new IListItemClickedListener<CollectionBrief>() {
                        @Override
                        public void onOpen(CollectionBrief item) {
                        }

                        @Override
                        public void onDeleted(CollectionBrief item) {
                        }

                        @Override
                        public void onCopied(CollectionBrief item) {
                        }

                        @Override
                        public void onSelectionChanged(CollectionBrief collection, boolean isSelected) {
                            if(isSelected) {
                                mEditedGroup.addCollectionId(collection.getId());
                            } else {
                                mEditedGroup.removeCollectionId(collection.getId());
                            }
                        }
                    });
        } else {
            mCollectionsListAdapter.changeData(mAllCollections);
        }

        // The headers are created anew on every bind and added in this order: designates header,
        // designates, spacer, collections header, collections.
        final MergeAdapter mergeAdapter = mMainListView.getNewMergeAdapter();
        mDesignatesListHeader = mMainListView.createExpandableHeaderView(R.string.view_designates_in_group_title,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        expandCollapseDesignates();
                    }
                });
        mergeAdapter.addView(mDesignatesListHeader);
        mergeAdapter.addAdapter(mDesignatesListAdapter);

        mCollectionsListHeader = mMainListView.createExpandableHeaderView(R.string.my_collections,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        expandCollapseCollections();
                    }
                });
        mergeAdapter.addView(mMainListView.createSpacer(R.dimen.margin_sections));
        mergeAdapter.addView(mCollectionsListHeader);
        mergeAdapter.addAdapter(mCollectionsListAdapter);

        // Shows the empty text when there are no designates. expandCollapseDesignates then applies
        // the header's current expanded state to the adapter.
        mDesignatesListHeader.setEmptyTextVisibility(mAllDesignates.size() == 0, R.string.no_designates);
        expandCollapseDesignates();

        mCollectionsListHeader.setEmptyTextVisibility(mAllCollections.size() == 0, R.string.no_my_collections);
        expandCollapseCollections();

        // id 0 means a new group. Only the collection from the opening intent, if any, is
        // preselected, both in the group's ids and as the row's selected flag. For an existing
        // group, the footer, the name and the group's saved selections are restored.
        if(mEditedGroup.getId() == 0) {
            Long collectionId = getIntent().getLongExtra("CollectionId", -1);
            if(collectionId != -1) {
                mEditedGroup.addCollectionId(collectionId);
                // If that collection is not among the loaded ones, its id still goes into the
                // group, but no row shows it as selected.
                CollectionBrief preselectedCollection = CollectionBrief.findById(mAllCollections, collectionId);
                if(preselectedCollection != null) {
                    preselectedCollection.setSelected(true);
                }
            }
        } else {
            addDeleteGroupFooter();

            mGroupName.setText(mEditedGroup.getName());
            // Ids that match no loaded entry are skipped for display but stay in the group.
            for(Long designateId : mEditedGroup.getDesignateIds()) {
                DesignateBrief designateToSelect = DesignateBrief.findDesignateById(mAllDesignates, designateId);
                if(designateToSelect != null) {
                    designateToSelect.setSelected(true);
                }
            }

            for(Long collectionId : mEditedGroup.getCollectionIds()) {
                CollectionBrief collectionToSelect = CollectionBrief.findById(mAllCollections, collectionId);
                if(collectionToSelect != null) {
                    collectionToSelect.setSelected(true);
                }
            }
        }

        // Set after the selection flags are applied, so the rows are bound with them.
        mMainListView.setMergeAdapter(mergeAdapter, false);
    }

    /**
     * Adds a confirm-to-delete footer whose message includes the group name. After confirmation it
     * runs DeleteGroupTask with a Runnable that clears back to ViewDesignatesActivity and records
     * the delete event.
     */
    private void addDeleteGroupFooter() {
        View footer = getLayoutInflater().inflate(R.layout.control_edit_group_footer, null);
        NoLongerNeedThatLayout deleteGroup = (NoLongerNeedThatLayout)footer.findViewById(R.id.aea_delete_group);
        String deletionMessage = String.format(
                mResourceHandler.getString(R.string.are_you_sure_to_delete),
                mEditedGroup.getName());

        deleteGroup.setConfirmationMessage(deletionMessage);
        deleteGroup.setOnDeleteConfirmedListener(new NoLongerNeedThatLayout.IDeleteConfirmationListener() {
            @Override
            public void onDeleteConfirmed() {
                new DeleteGroupTask(EditGroupActivity.this, mEditedGroup.getId(), new Runnable() {
                    @Override
                    public void run() {
                        // go to designates screen
                        NavigationUtil.navigateToActivity(EditGroupActivity.this,
                                ViewDesignatesActivity.class,
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getGaTracker().sendEvent("ui_action", "Group", "Delete", 0L);
                    }
                }).execute();
            }
        });
        mMainListView.addFooterViews(footer);
    }

    /**
     * Shows all collections while the header's mExpanded is true and an empty list otherwise.
     * mAllCollections itself is never cleared.
     */
    private void expandCollapseCollections() {
        mCollectionsListAdapter.changeData(mCollectionsListHeader.mExpanded ? mAllCollections : new ArrayList<CollectionBrief>());
    }

    /**
     * Same rule as expandCollapseCollections, applied to the designates section.
     */
    private void expandCollapseDesignates() {
        mDesignatesListAdapter.changeData(mDesignatesListHeader.mExpanded ? mAllDesignates : new ArrayList<DesignateBrief>());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Home goes back without saving, and apply saves. In both cases the item is still passed
        // to super.
        if(id == android.R.id.home) {
            NavigationUtil.navigateBack(this);
        } else if(id == R.id.mi_apply) {
            saveGroupAsync();
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveGroupAsync() {
        // Nothing is saved, and the screen stays open, while the name is empty.
        if(validateView()) {
            // The name is copied into the group before the task starts, because the background
            // work saves the group object as it is.
            mEditedGroup.setName(mGroupName.getText().toString());

            new ActivityAsyncTask<Group, Void, String>(this) {
                @Override
                protected String doInBackground(Group group) throws Exception {
                    String result;
                    // id 0 adds the group and any other id updates it. The toast text is chosen
                    // here on the background thread and shown in onPostExecute.
                    if(group.getId() == 0) {
                        // new group
                        CachedData.addNewGroup(group);
                        getGaTracker().sendEvent("ui_action", "Groups", "Add", 0L);
                        result = getResources().getString(R.string.toast_add_designates_group);
                    } else {
                        // update existing
                        CachedData.updateGroup(group);
                        getGaTracker().sendEvent("ui_action", "Groups", "Update", 0L);
                        result = getResources().getString(R.string.toast_update_designates_group);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String resultMessage) {
                    super.onPostExecute(resultMessage);
                    ToastNotification.showNotification(resultMessage);
                    // Reports success to the calling activity once the toast is shown.
                    returnToCallingActivity(Activity.RESULT_OK);
                }
            }.execute(mEditedGroup);
        }
    }

    private boolean validateView() {
        boolean cancel = false;

        // TextUtils.isEmpty checks only for zero length, so a name made of spaces passes.
        if (TextUtils.isEmpty(mGroupName.getText().toString())) {
            mGroupName.setError(getString(R.string.error_field_required));
            mGroupName.requestFocus();
            cancel = true;
        }

        return !cancel;
    }

    /**
     * Returns null until the first load binds data, and the base class checks for that.
     */
    @Override
    protected ArrayList<DesignateBrief> getDesignates() {
        return mAllDesignates;
    }

    /**
     * Called from the base class after a designate whose photo upload finished has been reloaded.
     */
    @Override
    protected void designateRefreshed(DesignateBrief designateBrief) {
        // Finds the stale entry by equals and replaces it, then refreshes the adapter according
        // to the header's expanded state.
        final int staleDesignateIndex = mAllDesignates.indexOf(designateBrief);
        // If the refreshed designate is not in the list, nothing is replaced, but the adapter is
        // still reset below.
        if (staleDesignateIndex >= 0) {
            mAllDesignates.set(staleDesignateIndex, designateBrief);
        }

        expandCollapseDesignates();
    }
}
