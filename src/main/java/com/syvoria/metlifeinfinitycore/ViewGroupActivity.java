/*
 * Shows one designate group: a top image with the group's name, then expandable sections for the
 * designates in the group and for its collections. The group id travels in the "GroupId" intent
 * extra set by createOpeningIntent. onCreate and onActivityResult pass that id to loadGroupAsync,
 * which reads the group and all collections and designates from CachedData in the background.
 * populateGroup narrows those lists to the group's ids and binds them, building the adapters only
 * on the first load. Both lists are read-only here; the only action is editPage, which opens the
 * edit screen and triggers a reload when it returns.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.CollectionsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.DesignatesListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.Designate;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.Group;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.control.ListViewHeader;
import com.syvoria.metlifeinfinitycore.control.TopImageLayout;
import com.syvoria.utilities.NavigationUtil;
import org.javatuples.Triplet;

import java.util.ArrayList;

/**
 * Displays details of a single designates Group.
 */
public class ViewGroupActivity extends DesignateActivityBase {

    private TopImageLayout mFTopImage;
    private DesignatesListAdapter mDesignatesListAdapter;
    private CollectionsListAdapter mSharedCollectionsListAdapter;
    private Group mGroup;
    private ArrayList<CollectionBrief> mSharedCollections;
    private ArrayList<DesignateBrief> mDesignates;
    private ListViewHeader mDesignatesHeader;
    private ListViewHeader mCollectionsHeader;
    private InfinityListView mListView;

    /**
     * The id is stored as a long extra under "GroupId", and readers fall back to -1 when the extra
     * is absent.
     */
    public static Intent createOpeningIntent(final Context context, final long designatesGrousId) {

        Intent intent = new Intent(context, ViewGroupActivity.class);
        intent.putExtra("GroupId", designatesGrousId);

        return intent;
    }

    @Override
    public boolean hasSlidingMenuEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infinity_list);

        mListView = (InfinityListView) findViewById(R.id.main_list);

        // The header layout is inflated without a parent and then handed to the list as its header
        // view.
        View control = getLayoutInflater().inflate(R.layout.control_view_group_header, null);
        mFTopImage = (TopImageLayout) control.findViewById(R.id.aid_fragment_top_image);
        mListView.addHeaderViews(control);

        // The loading text is shown as the list's empty state while the group is fetched.
        mListView.showEmptyState(R.string.loading_list);

        // A missing extra yields -1, which is passed on as the group id unchanged.
        loadGroupAsync(getIntent().getLongExtra("GroupId", -1L));

        addElement(mFTopImage);
        // A generic image with no name is shown until loadTopImage supplies the group's name after
        // the load.
        mFTopImage.loadNew(null, R.drawable.full_group_generic);
    }

    @Override
	protected void onStart() {
		super.onStart();
	}

    private void loadGroupAsync(Long groupId) {
        new ActivityAsyncTask<Long, Void, Triplet<Group, ArrayList<CollectionBrief>, ArrayList<DesignateBrief>>>(
                this) {

            @Override
            protected Triplet<Group, ArrayList<CollectionBrief>, ArrayList<DesignateBrief>>
                doInBackground(Long groupId) throws Exception {
                // All collections and all designates are fetched, not only the group's;
                // populateGroup filters them by id on the UI thread.
                ArrayList<CollectionBrief> collections;
                collections = CachedData.getAllCollections();

                ArrayList<DesignateBrief> designates = CachedData.getAllDesignates();

                Group group = CachedData.getGroupById(groupId);
                return new Triplet<Group, ArrayList<CollectionBrief>, ArrayList<DesignateBrief>>(
                        group, collections, designates);
            }

            @Override
            protected void onPostExecute(Triplet<Group, ArrayList<CollectionBrief>,
                    ArrayList<DesignateBrief>> data) {
                // mGroup must be set before populateGroup, which reads it. Any exception from
                // either step is alerted, and super.onPostExecute still runs.
                try {
                    mGroup = data.getValue0();

                    populateGroup(data.getValue1(), data.getValue2());
                    showEditHintIfNeeded();
                }
                catch (Exception ex) {
                    ToastNotification.alertException(ViewGroupActivity.this, ex);
                }
                finally {
                    super.onPostExecute(data);
                }
            }
        }.execute(groupId);
    }

    private void showEditHintIfNeeded() {
        /* At this point no hints to show */
    }

    private void editGroup() {
        // Before the first load finishes, mGroup is null and the edit request is ignored.
        if (isGroupLoaded()) {
            Intent intent = EditGroupActivity.createEditIntent(this, mGroup.getId());
            NavigationUtil.navigateToActivityForResult(this, intent, Globals.EDIT_DESIGNATES_GROUP_ACTIVITY);
        }
    }

    private boolean isGroupLoaded() {
        return (null != mGroup);
    }

    private void populateGroup(final ArrayList<CollectionBrief> allCollections, final ArrayList<DesignateBrief> allDesignates) {
        // First the top image takes the group's name. Then all collections are filtered by the
        // group's collection ids through Collection.filterNonTemplatesNonSharedByIds, and all
        // designates by its designate ids; only the collections are sorted by name.
        loadTopImage(mGroup);

        ArrayList<Long> groupCollectionIds = mGroup.getCollectionIds();
        final ArrayList<Long> groupDesignateIds = mGroup.getDesignateIds();

        mSharedCollections =
                Collection.filterNonTemplatesNonSharedByIds(allCollections, groupCollectionIds);

        mDesignates = Designate.filterByIds(allDesignates, groupDesignateIds);

        Collection.sortByName(mSharedCollections);

        // Both adapters are created together while the collections adapter is still null, which
        // happens only on the first load; later loads reuse them and pass in the new lists below.
        if (mSharedCollectionsListAdapter == null) {
            // Every listener method is empty, so rows here cannot be opened, deleted, copied or
            // selected.
            mDesignatesListAdapter = new DesignatesListAdapter(this,
                    mDesignates, EListType.READONLY_NODIVIDERS,
                    new IListItemClickedListener<DesignateBrief>() {
                        @Override
                        public void onOpen(DesignateBrief item) {
                            /* Not supported. Do nothing. */
                        }

                        @Override
                        public void onDeleted(DesignateBrief designate) {
                            /* Not supported. Do nothing. */
                        }

                        @Override
                        public void onCopied(DesignateBrief designate) {
                            /* Not supported. Do nothing. */
                        }

                        @Override
                        public void onSelectionChanged(DesignateBrief item, boolean selected) {
                            /* Not supported. Do nothing. */
                        }
                    });

            mSharedCollectionsListAdapter = new CollectionsListAdapter(this, mSharedCollections,
                    EListType.READONLY,
                    mListView,
                    new IListItemClickedListener<CollectionBrief>() {
                        @Override
                        public void onOpen(CollectionBrief item) {
                            /* Not supported. Do nothing. */
                        }

                        @Override
                        public void onDeleted(CollectionBrief collection) {
                            /* Not supported. Do nothing. */
                        }

                        @Override
                        public void onCopied(CollectionBrief collection) {
                            /* Not supported. Do nothing. */
                        }

                        @Override
                        public void onSelectionChanged(CollectionBrief item, boolean selected) {
                            /* Not supported. Do nothing. */
                        }
                    });

            // The sections are ordered as the designates header and list, a spacer, then the
            // collections header and list.
            MergeAdapter adapter = mListView.getNewMergeAdapter();

            mDesignatesHeader = mListView.createExpandableHeaderView(R.string.view_designates_in_group_title,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandCollapseDesignates();
                        }
                    });
            adapter.addView(mDesignatesHeader);
            adapter.addAdapter(mDesignatesListAdapter);

            mCollectionsHeader = mListView.createExpandableHeaderView(R.string.my_collections,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            expandCollapseCollections();
                        }
                    });

            adapter.addView(mListView.createSpacer(
                            R.dimen.margin_sections));
            adapter.addView(mCollectionsHeader);
            adapter.addAdapter(mSharedCollectionsListAdapter);

            mListView.setMergeAdapter(adapter, false);
        }

        // Each load builds new lists, so these calls hand them to the existing adapters. A header
        // shows its empty text when its list has zero items.
        mDesignatesHeader.setEmptyTextVisibility(
                mDesignates.size() == 0, R.string.no_designates);
        expandCollapseDesignates();

        mCollectionsHeader.setEmptyTextVisibility(
                mSharedCollections.size() == 0, R.string.no_my_collections);
        expandCollapseCollections();
    }

    private void expandCollapseDesignates() {
        // A collapsed section receives a fresh empty list, while mDesignates keeps the data for
        // re-expanding.
        mDesignatesListAdapter.changeData(mDesignatesHeader.mExpanded ? mDesignates : new ArrayList<DesignateBrief>());
    }

    private void expandCollapseCollections() {
        // Collections follow the same scheme, keyed on the collections header's mExpanded flag.
        mSharedCollectionsListAdapter.changeData(mCollectionsHeader.mExpanded ? mSharedCollections : new ArrayList<CollectionBrief>());
    }

    private void loadTopImage(Group group) {
        // A null group yields a null name, the same as the initial image set in onCreate.
        mFTopImage.loadNew((group != null) ? group.getName() : null,
                R.drawable.full_group_generic);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only the edit screen's request code 725 triggers a reload, and it reuses the group id
        // from the opening intent.
        switch (requestCode) {
            case Globals.EDIT_DESIGNATES_GROUP_ACTIVITY:
                loadGroupAsync(getIntent().getLongExtra("GroupId", -1L));
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void editPage() {
        editGroup();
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
    protected void designateRefreshed(DesignateBrief designateBrief) {
        // indexOf uses equals, so the refreshed designate replaces an entry only when equals
        // matches it. Either way, the adapter receives the full list only while the header is
        // expanded.
        int staleDesignateIndex = mDesignates.indexOf(designateBrief);
        if (staleDesignateIndex >= 0) {
            mDesignates.set(staleDesignateIndex, designateBrief);
        }
        expandCollapseDesignates();
    }

    @Override
    protected ArrayList<DesignateBrief> getDesignates() {
        // This returns the live filtered list, which is null until the first load completes.
        return mDesignates;
    }
}
