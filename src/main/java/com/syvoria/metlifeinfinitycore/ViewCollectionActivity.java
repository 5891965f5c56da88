/*
 * Shows one collection on screen: its cover image, introduction text, sorted assets and tags, and,
 * for collections the user owns, the groups and designates it is shared with. onCreate wires the
 * views, hides the bottom menu for templates and works out edit mode from intent extras. Each
 * onStart begins a background load that reads the collection from the owned or shared cache plus
 * all groups, then fills the fields, binds the header, starts a 15-minute timer that refreshes
 * asset URIs in place, and builds the list's merge adapter. onPause cancels the load and onStop
 * cancels the timer, while tapping an asset goes through show(), which picks a viewer or player
 * from the asset's type and lock or template state.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.DesignatesListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.GroupsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.adapter.SingleStringAdapter;
import com.syvoria.metlifeinfinitycore.adapter.assets.AssetsUniversalAdapter;
import com.syvoria.metlifeinfinitycore.animations.PopupsAnimation;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.AssetController;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.Group;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.common.interfaces.AssetsByTypeComparator;
import com.syvoria.metlifeinfinitycore.control.EditPageHint;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.control.TagsSummary;
import com.syvoria.metlifeinfinitycore.control.TopImageLayout;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.metlifeinfinitycore.enums.SupportedContextMenuButtons;
import com.syvoria.metlifeinfinitycore.exceptions.AssetNotCallableException;
import com.syvoria.metlifeinfinitycore.fragment.AddMenuFragment;
import com.syvoria.metlifeinfinitycore.fragment.IAddAssetFragment;
import com.syvoria.metlifeinfinitycore.fragment.IAddMenuFragment;
import com.syvoria.utilities.NavigationUtil;
import org.javatuples.Pair;
import org.javatuples.Triplet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Acts as the host for the add-menu and add-asset fragments; getCollection is what it exposes to
 * them, and that returns null unless a loaded, unlocked collection is present.
 */
public class ViewCollectionActivity extends CollectionActivityBase implements
        IAddMenuFragment, IAddAssetFragment {

    /**
     * True only when the CollectionIsLocked extra is explicitly false and the collection is user
     * owned; it disables the sliding menu, selects the edit action menu and allows the one-time
     * edit hint.
     */
    private boolean mEditMode;

    private LinearLayout mBottomMenu;

    private InfinityListView mAssetsList;

    private TopImageLayout mFTopImage;

    private AssetsUniversalAdapter mAssetsAdapter;
    private DesignatesListAdapter mDesignatesListAdapter;
    private GroupsListAdapter mDesignatesGroupsListAdapter;

    private View mHeaderView;
    private View mFooterView;
    private View mTagsView;
    private TextView mAssignInstruction;
    private TagsSummary mTagsSummary;
    private TextView mIntroductionText;
    private View mHeaderDividerView;

    private RelativeLayout mGettingStartedLayout;
    private RelativeLayout mRootView;

    /**
     * 15 * 60 * 1000 = 900000 ms, used both as the delay before the first refresh and as the
     * period between refreshes.
     */
    private static final long REFRESH_URL_TIMEOUT = 15 * 60 * 1000; // 15 min.

    /**
     * Stays null until the first load finishes, so code reached before that, such as
     * editCollection and showAsset, checks it first.
     */
    private Collection mCollection;

    /**
     * Read from the CollectionIsTemplate extra with a default of false; when set it hides the
     * bottom menu, drops the "shared with" header and changes how images, videos, audio and
     * documents open.
     */
    private boolean mIsCollectionTemplate;

    /**
     * Copies lock and ownership from the brief; no template extra is written, so onCreate reads
     * the template flag as false.
     */
    public static Intent createOpeningIntent(Context context,
            CollectionBrief collection) {
        Intent intent = new Intent(context, ViewCollectionActivity.class);
        intent.putExtra("CollectionId", collection.getId());
        intent.putExtra("CollectionIsLocked", collection.isLocked());
        intent.putExtra("CollectionIsUserOwned", collection.isUserOwned());
        return intent;
    }

    /**
     * Same as the brief-only variant, except the caller supplies the lock state and the template
     * flag instead of taking the lock from the brief.
     */
    public static Intent createOpeningIntent(Context context,
            CollectionBrief collection, boolean isCollectionLocked, boolean isCollectionTemplate) {
        Intent intent = new Intent(context, ViewCollectionActivity.class);
        intent.putExtra("CollectionId", collection.getId());
        intent.putExtra("CollectionIsLocked", isCollectionLocked);
        intent.putExtra("CollectionIsTemplate", isCollectionTemplate);
        intent.putExtra("CollectionIsUserOwned", collection.isUserOwned());
        return intent;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the load begun in onStart or in refresh(long), so a pending result is not
        // applied while the activity is paused.
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart loads the collection again, which schedules a new refresh timer.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * No ownership extra is set, so onCreate uses its default of true and the collection is looked
     * up in the owned cache.
     */
    public static Intent createOpeningIntent(Context context,
            Long collectionId, boolean isCollectionLocked) {
        Intent intent = new Intent(context, ViewCollectionActivity.class);
        intent.putExtra("CollectionId", collectionId);
        intent.putExtra("CollectionIsLocked", isCollectionLocked);
        return intent;
    }

    /**
     * Ownership is forced to false, which makes getOwnedOrSharedCollection use the shared cache
     * and keeps edit mode off regardless of the lock flag.
     */
    public static Intent createOpeningSharedCollecionIntent(Context context,
            Long collectionId, boolean isCollectionLocked) {
        Intent intent = new Intent(context, ViewCollectionActivity.class);
        intent.putExtra("CollectionId", collectionId);
        intent.putExtra("CollectionIsLocked", isCollectionLocked);
        intent = intent.putExtra("CollectionIsUserOwned", false);
        return intent;
    }


    @Override
    public boolean hasSlidingMenuEnabled() {
        // The sliding menu is turned off in edit mode.
        return !mEditMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infinity_list_with_menu);
        mAssetsList = (InfinityListView) findViewById(R.id.main_list);
        mBottomMenu = (LinearLayout)findViewById(R.id.bottom_menu);
        mRootView = (RelativeLayout)findViewById(R.id.activity);

        // Read before the bottom menu is decided, because template collections hide it at once.
        mIsCollectionTemplate = getIntent().getBooleanExtra("CollectionIsTemplate", false);

        // Entries offered by the add menu fragment, passed in this order: designate, audio,
        // document, video, picture.
        ArrayList<SupportedContextMenuButtons> col = new ArrayList<SupportedContextMenuButtons>();
        col.add(SupportedContextMenuButtons.AddDesignate);
        col.add(SupportedContextMenuButtons.AddAudio);
        col.add(SupportedContextMenuButtons.AddDocument);
        col.add(SupportedContextMenuButtons.AddVideo);
        col.add(SupportedContextMenuButtons.AddPicture);
        AddMenuFragment f = (AddMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_add_menu);
        f.setContextMenu(col);

        if (mIsCollectionTemplate) {
            hideBottomMenu();
        }

        // Must run before addElement(mFTopImage), because the top image lives inside the inflated
        // header, and before any load binds text or dividers.
        prepareHeaderAndFooter();
        mAssetsList.hideDivider();
        mAssetsList.showEmptyState(R.string.loading_assets);

        // The defaults (owned true, locked true) give a read-only view when extras are missing.
        // For example, locked=false with no ownership extra gives owned=true, so edit mode is on;
        // with owned=false, edit mode is off whatever the lock says.
        mIsUserOwned = getIntent().getBooleanExtra("CollectionIsUserOwned", true);
        mEditMode = !getIntent().getBooleanExtra("CollectionIsLocked", true) && mIsUserOwned;

        addElement(mFTopImage);

    }

    /**
     * Each view is inflated only while its field is still null, so repeated calls do nothing.
     * Header and footer are attached to the list here; the tags view is not attached here but is
     * added to the merge adapter in bindLists.
     */
    private void prepareHeaderAndFooter(){
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(this).inflate(
                    R.layout.control_viewcollection_header, null);
            if (mHeaderView != null) {
                mFTopImage = (TopImageLayout) mHeaderView.findViewById(R.id.ica_fragment_top_image);
                mIntroductionText = (TextView)mHeaderView.findViewById(R.id.text_introduction);
                mHeaderDividerView = mHeaderView.findViewById(R.id.ica_assets_header_divider);
                mAssetsList.addHeaderViews(mHeaderView);
            }
        }

        if (mFooterView == null) {
            mFooterView = LayoutInflater.from(this).inflate(
                    R.layout.control_viewcollection_footer, null);
            if (mFooterView != null) {
                mAssignInstruction = (TextView) mFooterView.findViewById(R.id.text_assign_instruction);
                mAssetsList.addFooterViews(mFooterView);
            }
        }

        if (mTagsView == null) {
            mTagsView = LayoutInflater.from(this).inflate(
                    R.layout.control_viewcollection_middle, null);
            if (mTagsView != null) {
                mTagsSummary = (TagsSummary) mTagsView.findViewById(R.id.tags_summary);
            }
        }
    }

    /**
     * Holds the most recent load task so onPause can cancel it; both onStart and refresh(long)
     * replace it.
     */
    protected ActivityAsyncTask mCurrentTask;

    @Override
    protected void onStart() {
        super.onStart();
        // Falls back to -1 when the intent carries no CollectionId.
        mCurrentTask = loadCollectionAsync(getIntent().getLongExtra("CollectionId", -1));
    }

    /**
     * Starts the task immediately and returns it; the heavy cache reads happen in doInBackground
     * and all view work happens in onPostExecute.
     */
    private ActivityAsyncTask<Long, Void, Pair<Collection, ArrayList<Group>>> loadCollectionAsync(long id) {
        ActivityAsyncTask<Long, Void, Pair<Collection, ArrayList<Group>>> loadTask = new ActivityAsyncTask<Long, Void, Pair<Collection, ArrayList<Group>>>(ViewCollectionActivity.this) {
            @Override
            protected Pair<Collection, ArrayList<Group>> doInBackground(Long collectionId)
                    throws Exception {
                // Groups are fetched in full and filtered to this collection's ids in
                // onPostExecute.
                Collection localCollection = getOwnedOrSharedCollection(collectionId);

                ArrayList<Group> allGroups = CachedData.getAllGroups();

                return Pair.with(localCollection, allGroups);
            }

            @Override
            protected void onPostExecute(Pair<Collection, ArrayList<Group>> result) {
                try {
                    // A null result skips all binding, yet the finally block still runs
                    // super.onPostExecute.
                    if (result == null) {
                        return;
                    }

                    // The collection, its asset list and its filtered groups are assigned first,
                    // because every helper call below reads these fields.
                    mCollection = result.getValue0();
                    mCurrentAssetsList = mCollection
                            .getAssetsBrief();
                    mCollectionGroups = Group.filterByIds(result.getValue1(), mCollection
                        .getGroupsIds());
                    selectReleaseView();
                    showIntroductionMessageOrTip();
                    loadCarousel();

                    // The top image is given the collection name before loadCarousel's image
                    // request is drawn on it.
                    mFTopImage.loadNew(mCollection.getName());

                    // Sorting happens in place after loadCarousel, which only checks whether the
                    // list is empty, and before bindLists hands this same list to the asset
                    // adapter.
                    Collections.sort(mCurrentAssetsList, new AssetsByTypeComparator());

                    // schedule periodic refresh of the asset uris
                    scheduleRefreshTimer(mCollection.getId());

                    bindTagsSummary(mCollection);
                    showHints(mCurrentAssetsList);
                    if (mActivity != null) {
                        mActivity.hideProgressDialog();
                    }
                    // Passing true also rebuilds or refreshes the designate and group adapters
                    // from the freshly loaded collection.
                    bindLists(true);

                } catch (Exception e) {
                    // Any exception during binding is reported as a toast instead of escaping the
                    // callback; the finally block still runs.
                    ToastNotification.alertException(ViewCollectionActivity.this, e);
                } finally {
                    super.onPostExecute(result);
                }
            }
        };
        loadTask.execute(id);
        return loadTask;
    }

    /**
     * Cover ids start at 0 and stay 0 if their getters throw. The check below groups as (list
     * non-null and empty) OR (status non-null and not ACTIVE). So a collection with three assets
     * and status "inactive" becomes "INACTIVE" and gets ids 0, while a null status keeps the ids.
     */
    private void loadCarousel() {
        mFTopImage.setTemplateOverlayVisible(mCollection.isTemplate());

        long id = 0;
        try {
            id = mCollection.getCoverAssetId();
        } catch (Exception ex) {
            // no cover image
        }

        long idFile = 0;
        try {
            idFile = mCollection.getCoverAssetFileId();
        } catch (Exception ex) {
            // no cover image file
        }

        // do not show a cover for an empty collection or an inactive cover asset
        if (mCurrentAssetsList != null && mCurrentAssetsList.size() == 0
                || mCollection.getCoverAssetStatus() != null
                && !mCollection.getCoverAssetStatus().toUpperCase()
                .equals("ACTIVE")) {
            id = 0;
            idFile = 0;
        }

        mFTopImage.loadImage(this, id, idFile, AssetType.Image,
                EEntityType.ASSET,
                EItemActiveStateType
                        .fromString(mCollection.getCoverAssetStatus()),
                EItemSizeType.CAROUSEL, mCollection.getCarouselUri(),
                mCollection.getName());
    }

    /**
     * A locked or shared collection hides the assign instruction and the bottom menu. Otherwise
     * only the instruction is shown; the bottom menu is not made visible again here.
     */
    private void selectReleaseView() {

        if (mCollection.isLocked() || !mIsUserOwned) {
            mAssignInstruction.setVisibility(View.GONE);
            hideBottomMenu();
        }
        else {
            mAssignInstruction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The description wins when present. Without one, an unlocked collection shows the
     * nocollection_note string, and a locked one leaves intro null, which hides the text view.
     */
    private void showIntroductionMessageOrTip() {
        String intro = null;
        if (mCollection.getDescription() != null) {
            intro = mCollection.getDescription();
        } else {
            if (!mCollection.isLocked()) {
                intro = getString(R.string.nocollection_note);
            } else {
                intro = null;
            }

        }
        mIntroductionText.setText(intro);
        mIntroductionText.setVisibility(intro == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Shared collections come from a separate cache lookup.
     */
    private Collection getOwnedOrSharedCollection(long collectionId) throws Exception {
        // Called from doInBackground, so it runs off the UI thread; mIsUserOwned was fixed in
        // onCreate before any load starts.
        if (mIsUserOwned) {
            return CachedData.getCollectionById(collectionId);
        }
        return CachedData.getSharedCollectionById(collectionId);
    }

    /**
     * Passes a null activity to the task. Fresh URIs are copied into the AssetBrief objects
     * already held in mCurrentAssetsList, so the adapter's list keeps its identity and order.
     * Assets that are new in the cache are not added, and removed ones keep their old URI.
     */
    private void refreshUrlsAsync(long id) {
        new ActivityAsyncTask<Long, Void, Triplet<Collection, ArrayList<AssetBrief>, ArrayList<DesignateBrief>>>(null) {
            @Override
            protected Triplet<Collection, ArrayList<AssetBrief>, ArrayList<DesignateBrief>> doInBackground(Long collectionId)
                    throws Exception {
                Collection localCollection = getOwnedOrSharedCollection(collectionId);
                return Triplet.with(localCollection, localCollection.getAssetsBrief(),
                        localCollection.getDesignatesBrief());
            }

            @Override
            protected void onPostExecute(
                    Triplet<Collection, ArrayList<AssetBrief>, ArrayList<DesignateBrief>> result) {
                // Locks on the current list object while its elements are updated.
                synchronized (mCurrentAssetsList) {
                    for (AssetBrief asset : mCurrentAssetsList) {
                        for (AssetBrief newAsset : result.getValue1()) {
                            // Stops at the first fresh asset with a matching id; an asset with no
                            // match keeps its URI.
                            if (asset.getId() == newAsset.getId()) {
                                asset.setUri(newAsset.getUri());
                                break;
                            }
                        }
                    }
                }
            }
        }.execute(id);
    }

    /**
     * At most one live timer at a time: scheduleRefreshTimer cancels the previous one and onStop
     * cancels and clears it.
     */
    private Timer mRefreshTimer;

    /**
     * Each successful load starts a new Timer, in place of the last one, whose first run comes after
     * REFRESH_URL_TIMEOUT (15 * 60 * 1000 = 900000 ms) and then repeats at that period. TimerTask
     * runs on the timer's own thread, so the refresh is posted to the UI thread before it starts
     * its task.
     */
    private void scheduleRefreshTimer(final Long id) {

        // Cancelling first keeps a reload (for example after the cover asset changes) from leaving
        // two timers firing refreshes.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        Timer timer = new Timer();
        mRefreshTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUrlsAsync(id);
                    }
                });
            }
        }, REFRESH_URL_TIMEOUT, REFRESH_URL_TIMEOUT);
    }

    /**
     * Does nothing before the collection is loaded. It uses request code EDIT_COLLECTION_ACTIVITY,
     * which onActivityResult handles without taking any action.
     */
    private void editCollection() {
        if (isCollectionLoaded()) {
            Intent intent = EditCollectionActivity.createOpeningIntent(
                    this, mCollection.getId());
            NavigationUtil.navigateToActivityForResult(this, intent,
                    Globals.EDIT_COLLECTION_ACTIVITY);
        }
    }

    private boolean isCollectionLoaded() {
        return mCollection != null;
    }

    /**
     * The cast assumes the list sits in a RelativeLayout. Zeroing its margins lets the list take
     * the space the hidden menu occupied.
     */
    private void hideBottomMenu(){
        mBottomMenu.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mAssetsList.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        mAssetsList.setLayoutParams(lp);
    }

    private void bindTagsSummary(Collection collection) {
        mTagsSummary.setSelectedTags(collection.getTags());
    }

    /**
     * Only the groups whose ids appear in the collection, taken from the full group list by
     * Group.filterByIds.
     */
    private ArrayList<Group> mCollectionGroups;
    /**
     * Set in onCreate from CollectionIsUserOwned, with a default of true; it chooses the cache
     * lookup and whether the shared-with section is built.
     */
    private boolean mIsUserOwned;

    /**
     * With mergeChange true, the designate and group adapters are created once and afterwards fed
     * new data; refresh(long) passes false, which only rechecks the divider and the asset section.
     * A non-empty list reuses the asset adapter through changeData and keeps the merge layout. An
     * empty list always builds a fresh merge adapter with a "no assets" row and clears
     * mAssetsAdapter, so the next non-empty bind builds the full layout again.
     */
    private void bindLists(boolean mergeChange) {

        if (mergeChange) {
            ArrayList<DesignateBrief> designates = mCollection.getDesignatesBrief();
            // A null designate list becomes an empty one, so the adapter always receives a list.
            if (designates == null) {
                designates = new ArrayList<DesignateBrief>();
            }

            if (mDesignatesListAdapter == null) {
                // Read-only list; every click callback is empty, so rows do not respond to taps.
                mDesignatesListAdapter = new DesignatesListAdapter(
                        this, designates, EListType.READONLY,
                        new IListItemClickedListener<DesignateBrief>() {
                            @Override
                            public void onOpen(DesignateBrief data) {
                            }

                            @Override
                            public void onDeleted(DesignateBrief data) {

                            }

                            @Override
                            public void onCopied(DesignateBrief data) {
                            }

                            @Override
                            public void onSelectionChanged(
                                    DesignateBrief data, boolean isChecked) {
                            }
                        });
            } else {
                mDesignatesListAdapter.changeData(designates);
            }

            if (mDesignatesGroupsListAdapter == null) {
                mDesignatesGroupsListAdapter = new GroupsListAdapter(this,
                        mCollectionGroups, EListType.READONLY, new IListItemClickedListener<Group>() {
                    @Override
                    public void onOpen(Group data) {
                    }

                    @Override
                    public void onDeleted(Group data) {

                    }

                    @Override
                    public void onCopied(Group data) {
                    }

                    @Override
                    public void onSelectionChanged(Group data, boolean isChecked) {
                    }
                });
            } else
            {
                mDesignatesGroupsListAdapter.changeData(mCollectionGroups);
            }
        }

        // See shouldShowTopDivider: an empty list, or any image asset, shows the divider under the
        // header.
        if (!shouldShowTopDivider(mCurrentAssetsList)) {
                    mHeaderDividerView.setVisibility(View.GONE);
                } else {
                    mHeaderDividerView.setVisibility(View.VISIBLE);
                }

        if (mCurrentAssetsList.size() > 0) {
            if (mAssetsAdapter == null) {
                mAssetsAdapter = new AssetsUniversalAdapter(
                        this, mCurrentAssetsList, itemClickedListener.get(), !mCollection.isLocked());
                MergeAdapter adapter = mAssetsList.getNewMergeAdapter();
                adapter.addAdapter(mAssetsAdapter);
                adapter.addView(mTagsView);
                // Only owned collections get the shared-with section. Templates skip the header
                // row but still append the group and designate adapters, groups first.
                if (mIsUserOwned) {
                    if (!mIsCollectionTemplate) {
                        adapter.addView(mAssetsList.createDefaultHeaderView(R.string.shared_with));
                    }
                    adapter.addAdapter(mDesignatesGroupsListAdapter);
                    adapter.addAdapter(mDesignatesListAdapter);
                }
                mAssetsList.setMergeAdapter(adapter, false);
            } else {
                mAssetsAdapter.changeData(mCurrentAssetsList);
            }
        } else {
            mAssetsAdapter = null;
            MergeAdapter adapter = mAssetsList.getNewMergeAdapter();
            adapter.addAdapter(new SingleStringAdapter(this, R.string.noassets));
            adapter.addView(mTagsView);
            if (mIsUserOwned) {
                if (!mIsCollectionTemplate) {
                    adapter.addView(mAssetsList.createDefaultHeaderView(R.string.shared_with));
                }
                adapter.addAdapter(mDesignatesGroupsListAdapter);
                adapter.addAdapter(mDesignatesListAdapter);
            }
            mAssetsList.setMergeAdapter(adapter, false);
        }
    }

    @Override
    protected void refresh(final long assetId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Long.valueOf(assetId).equals(mCollection.getCoverAssetId())) {
                    mCurrentTask = loadCollectionAsync(getIntent().getLongExtra("CollectionId", -1));
                } else {
                    bindLists(false);
                }
            }
        });
    }

    @Override
    protected void refresh(AssetBrief asset) {
        // NOP
    }

    /**
     * Read with get() when the asset adapter is first created. Opening shows the asset and
     * deleting passes this collection's id to AssetController; copy and selection do nothing.
     */
    AtomicReference<IListItemClickedListener<AssetBrief>> itemClickedListener = new AtomicReference<IListItemClickedListener<AssetBrief>>(
            new IListItemClickedListener<AssetBrief>() {

                @Override
                public void onOpen(AssetBrief data) {
                    show(data);
                }

                @Override
                public void onDeleted(AssetBrief data) {
                    AssetController.deleteAsset(
                            ViewCollectionActivity.this,
                            data,
                            mCollection.getId(),
                            null);
                }

                @Override
                public void onCopied(AssetBrief data) {

                }

                @Override
                public void onSelectionChanged(AssetBrief data,
                        boolean isChecked) {

                }
            });

    // the divider is shown for an empty list or when at least one asset is an image
    private boolean shouldShowTopDivider(ArrayList<AssetBrief> assets) {
        if (assets == null || assets.size() == 0) {
            return true;
        }

        // For example, [Video, Image] returns true on the second item, while [Audio, Document]
        // falls through to false.
        for (AssetBrief asset : assets) {
            if (asset.getAssetType() == AssetType.Image)
                return true;
        }

        return false;
    }

    /**
     * Any earlier popup is removed first so repeated loads never stack popups. A null list shows
     * nothing, an empty list shows the adding-tips popup, and a non-empty one may show the edit
     * hint.
     */
    private void showHints(ArrayList<AssetBrief> collectionAssets) {
        hideAddingTipsHint();
        if (collectionAssets != null) {
            if (collectionAssets.isEmpty()) {
                showAddingTipsHint();
            } else {
                showEditPageHintIfNeeded();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        hideAddingTipsHint();
    }

    /**
     * Only in edit mode. The stored flag is cleared before the hint is shown, so it appears once
     * until the setting is turned back on.
     */
    private void showEditPageHintIfNeeded() {
        if (mEditMode) {
            Settings sett = new Settings();
            if (sett.getShowEditCollectionHint()) {
                sett.setShowEditCollectionHint(false);

                EditPageHint editPageHint = new EditPageHint(mAssetsList, this, getString(R.string.edit_page), getString(R.string.edit_collection_tip));
                editPageHint.show();
            }
        }
    }

    private void showAddingTipsHint() {
	// Inflated against the root so it receives RelativeLayout params, but not attached, so the
	// horizontal-centre rule can be added before it joins as the last child and draws above the
	// list.
	mGettingStartedLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.fragment_popup_collection, mRootView, false);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mGettingStartedLayout.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mRootView.addView(mGettingStartedLayout,  mRootView.getChildCount());

        PopupsAnimation popupsAnimation = new PopupsAnimation(mGettingStartedLayout);
        popupsAnimation.animate();
    }

    /**
     * Safe to call repeatedly; the field is cleared so the next call does nothing.
     */
    private void hideAddingTipsHint() {
        if (mGettingStartedLayout != null) {
            mRootView.removeView(mGettingStartedLayout);
            mGettingStartedLayout = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three known request codes are consumed with no action; every other code goes to the
        // base class.
        switch (requestCode) {
        case Globals.EDIT_COLLECTION_ACTIVITY: {
        }
            break;
        case Globals.TAKE_PICTURE_ACTIVITY: {
        }
            break;
        case Globals.CAMERA_ASSET_ACTIVITY: {
        }
            break;
        default: {
            super.onActivityResult(requestCode, resultCode, data);
        }
        }
    }

    @Override
    protected void editPage() {
        editCollection();
    }

    /**
     * Broken assets show the upload-pending dialog if an upload for that id is still running,
     * otherwise the broken-asset dialog. Otherwise the type decides: a locked or template video or
     * audio plays directly, and an unlocked one opens the viewer (audio as a single asset).
     * Documents in the same state open in the document viewer; template images open read-only.
     * Other types do nothing.
     */
    public void show(AssetBrief value) {
        if (value.isBroken()) {
            if (AssetController.isUploadInProgress(getUploadService(),
                    value.getId())) {
                showUploadPendingDialog();
            } else
                showBrokenAssetDialog(value.getId());
        } else {
            try {
                if (value.getAssetType() == AssetType.Image) {
                    if (mIsCollectionTemplate)
                        showAsset(value, false, true);
                    else
                        showAsset(value, false);
                } else if (value.getAssetType() == AssetType.Video) {
                    if (mCollection.isLocked() || mIsCollectionTemplate)
                        playVideoOrAudioAsset(value);
                    else
                        showAsset(value, false);
                } else if (value.getAssetType() == AssetType.Audio) {
                    if (mCollection.isLocked() || mIsCollectionTemplate)
                        playVideoOrAudioAsset(value);
                    else
                        showAsset(value, true);
                } else if (value.getAssetType() == AssetType.Document) {
                    if (mCollection.isLocked() || mIsCollectionTemplate)
                        showDocumentAsset(value);
                    else
                        showAsset(value, true);

                }
            } catch (AssetNotCallableException err) {
                // Raised by the open calls when the asset cannot be opened; the user sees a
                // message naming its MIME type.
                showNotCallableMessage(err.getMimeType());
            }
        }

    }

    /**
     * Does nothing until the collection and list are loaded. The viewer opens read-only when the
     * collection is locked or not owned by the user.
     */
    private void showAsset(AssetBrief value, boolean showSingleAsset) {
        if (mCollection != null && mCurrentAssetsList != null) {
            Intent intent = ViewAssetsActivity.createOpeningIntent(this
                    , mCollection.getId(), value.getId(), mCollection.isLocked() || !mCollection.isUserOwned(), showSingleAsset);

            NavigationUtil.navigateToActivity(this, intent);
        }
    }

    /**
     * Like the two-argument form, but read-only comes from showSingleLocked instead of the
     * collection's lock state; not being owned still forces read-only.
     */
    private void showAsset(AssetBrief value, boolean showSingleAsset, boolean showSingleLocked ) {
        if (mCollection != null && mCurrentAssetsList != null) {
            Intent intent = ViewAssetsActivity.createOpeningIntent(this
                    , mCollection.getId(), value.getId(), showSingleLocked|| !mCollection.isUserOwned(), showSingleAsset);

            NavigationUtil.navigateToActivity(this, intent);
        }
    }

    @Override
    protected int getActivityMenu() {
        // The edit menu is offered only in edit mode; -1 is returned otherwise.
        return mEditMode ? R.menu.activity_edit : -1;
    }

    @Override
    public Collection getCollection() {
        // Null both before loading and for locked collections, so callers cannot get a locked
        // collection to add to.
        return mCollection == null || mCollection.isLocked() ? null
                : mCollection;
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
    public void updateItem() {
        // Only asks the VM to run garbage collection; nothing is rebound here.
        System.gc();
    }
}
