/*
 * Runs the home screen that lists the user's collections. Each resume loads every collection in
 * the background through CachedData and stores the list in mCollectionsBrief. The list is then
 * split into three disjoint lists (my, released and shared), each bound to its own adapter under
 * an expandable header inside one merge adapter, and a slideshow cycles through the collections'
 * cover images. When nothing is loaded, a no-collections view with an endless scrolling-image
 * animation and a getting-started popup replace the list. Delete and copy run on background tasks,
 * then edit mCollectionsBrief in place and rerun the same refresh steps instead of reloading.
 */
package com.syvoria.metlifeinfinitycore;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.AutosizedListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.CollectionsListAdapter;
import com.syvoria.metlifeinfinitycore.adapter.EListType;
import com.syvoria.metlifeinfinitycore.adapter.IListItemClickedListener;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.adapter.ReleasedCollectionsListAdapter;
import com.syvoria.metlifeinfinitycore.animations.PopupsAnimation;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseDetailsData;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.InfinityListView;
import com.syvoria.metlifeinfinitycore.control.ListViewHeader;
import com.syvoria.metlifeinfinitycore.control.ScrollingImageView;
import com.syvoria.metlifeinfinitycore.control.SlideShowView;
import com.syvoria.metlifeinfinitycore.dialog.LowOnSpaceDialog;
import com.syvoria.metlifeinfinitycore.dialog.SpreadTheWordDialog;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.metlifeinfinitycore.enums.SupportedContextMenuButtons;
import com.syvoria.metlifeinfinitycore.fragment.AddMenuFragment;
import com.syvoria.metlifeinfinitycore.fragment.IAddAssetFragment;
import com.syvoria.metlifeinfinitycore.fragment.IAddMenuFragment;
import com.syvoria.utilities.IFacebookUtil;
import com.syvoria.utilities.NavigationUtil;

import java.util.ArrayList;

/**
 * The two fragment interfaces are satisfied with a no-op updateItem and a getCollection that
 * returns null, since this screen has no single current collection.
 */
public class MainActivity extends ActionBarActivityBase implements
        IAddMenuFragment, IAddAssetFragment {
    /**
     * Tag for the warning logged when redirecting to a collection fails in onResume.
     */
    private final static String TAG = MainActivity.class.getName();

    /**
     * Opens My Collections.
     */
    public static Intent createOpeningIntent(Context context) {
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this screen
        // in the task, so navigating here returns to the home list.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Opening intent with the "Spread the word" flag set.
     */
    private final static String INTENT_SPREAD_THE_WORD = "Spread the word";
    /**
     * The extra is read only in onCreate, so it takes effect only when this intent creates a new
     * instance of the activity.
     */
    public static Intent createSpreadTheWordIntent(Context context) {
        Intent intent = createOpeningIntent(context);
        intent.putExtra(INTENT_SPREAD_THE_WORD, true);
        return intent;
    }

    // Extra with the id of a collection to open on resume
    public static final String INTENT_GO_TO_COLLECTION = "Intent go to collection";

    /**
     * The server configuration supplies the Facebook post message used by the spread-the-word
     * dialog in onCreate.
     */
    @Inject
    IServerConfiguration mServerConfiguration;
    @Inject
    IPackageConfiguration mPackageConfiguration;
    @Inject
    IFacebookUtil mFacebookUtil;

    /**
     * Hosts the slideshow header view and the merge adapter that holds all three collection
     * sections.
     */
    private InfinityListView mFMyCollections;
    /**
     * Refers to the same view as mFMyCollections (assigned in onCreate) and is used only to swap
     * visibility with mNoCollections.
     */
    private View mCollections;
    private View mNoCollections;
    private ScrollingImageView mScrollingImageView;
    /**
     * Non-null exactly while the getting-started popup is attached to mRootView; the show and hide
     * methods use this to avoid adding it twice.
     */
    private RelativeLayout mGettingStartedLayout;
    private RelativeLayout mRootView;
    private SlideShowView mSlideShowView;
    /**
     * Set in onCreate and cleared by the first check, so the low-storage warning runs once per
     * activity instance rather than on every resume.
     */
    private boolean mCheckLowOnSpace;
    /**
     * Kept so the endless animator can be cancelled; null whenever no scrolling animation is
     * running.
     */
    private ObjectAnimator mScrollingAnimator;

    private SlideShowLogic mSlideShowLogic = new SlideShowLogic();

    /*
     * Collections
     */
    public ArrayList<CollectionBrief> mCollectionsBrief = null;
    /**
     * Reset to 0 on every successful load of the collections.
     */
    public int mPrimaryCollectionIndex = 0;

    private AddMenuFragment menuFragment;

    /**
     * Rebuilt from mCollectionsBrief on each refresh; the adapters show either these lists or an
     * empty list, depending on whether the section header is expanded.
     */
    private ArrayList<CollectionBrief> myCollections;
    private ArrayList<CollectionBrief> releasedCollections;
    private ArrayList<CollectionBrief> sharedCollections;

    /**
     * Created once, on the first refresh; the null check on myCollectionsListAdapter guards the
     * construction of all six objects.
     */
    private ListViewHeader myCollectionsHeader;
    private ListViewHeader releasedCollectionsHeader;
    private ListViewHeader sharedCollectionsHeader;
    private AutosizedListAdapter<CollectionBrief> myCollectionsListAdapter;
    private AutosizedListAdapter<CollectionBrief> releasedCollectionsListAdapter;
    private AutosizedListAdapter<CollectionBrief> sharedCollectionsListAdapter;

    @Override
    public boolean hasSlidingMenuEnabled() {
        // Turns on the sliding menu that onBackPressed opens and closes.
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Set up collections list
        mFMyCollections = (InfinityListView)
                findViewById(R.id.main_list);
        // Shown in place of the list when there are no collections.
        mNoCollections = findViewById(R.id.h_linear_no_collections);
        mScrollingImageView = (ScrollingImageView) findViewById(R.id.scrolling_image_view);
        // Aliases the list view so refreshCollectionViews can toggle it as a plain View.
        mCollections = mFMyCollections;
        // The add menu is preset to offer adding a designate and adding a collection, with the
        // collection button pressed; each load later sets the pressed state again.
        menuFragment = (AddMenuFragment) getSupportFragmentManager().findFragmentById(
                R.id.h_fragment_add_menu);

        mRootView = (RelativeLayout)findViewById(R.id.activity);

        // Slideshow view shown at the top of the list
        mSlideShowView = (SlideShowView)this.getLayoutInflater().inflate(R.layout.control_slideshowview, null);

        ArrayList<SupportedContextMenuButtons> col = new ArrayList<SupportedContextMenuButtons>();
        col.add(SupportedContextMenuButtons.AddDesignate);
        col.add(SupportedContextMenuButtons.AddCollection);
        menuFragment.setContextMenu(col);
        menuFragment.setCollectionPressed(true);

        hideKeyboardOnThisActivity();

        // Check if there were retry request for email links from previous session
        emailLinkRequestHandler.handleRetries();
        // Both request handlers come from the base class; retries are handled here once per
        // creation, not on every resume.
        sharingContentRequestHandler.handleRetries();

        // Insert slideshow view at top of the list
        mFMyCollections.addHeaderViews(mSlideShowView);
        // Arms the one-time storage check run from onResume.
        mCheckLowOnSpace = true;
        // Opened right after an account was linked to Facebook: offer the post of the server's config.
        if (getIntent().getBooleanExtra(INTENT_SPREAD_THE_WORD, false)) {
            // Shows a dialog prefilled with the post message from the server's Facebook settings.
            new SpreadTheWordDialog(this, mServerConfiguration.getFacebookSettings().PostMessage).tryShow();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Every resume reloads all collections, which also restarts the slideshow and, if the list is
     * empty, the scrolling animation that onPause stopped.
     */
    protected void onResume() {
        super.onResume();

        // Load all collections
        loadCollectionsAsync();

        // After the first resume this call does nothing, because mCheckLowOnSpace is already
        // false.
        showLowStorageWarningIfExceeded();

        // Notification redirect
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing extra yields -1, which means no redirect; only ids of 0 or more open a
                // collection.
                long id = bundle.getLong(INTENT_GO_TO_COLLECTION, -1);

                // make sure that you reset it because you don't want to keep
                // launching the same collection over and over again
                bundle.putLong(INTENT_GO_TO_COLLECTION, -1);
                // getExtras returns a copy, so the reset must be written back into the intent;
                // otherwise every later resume would open the same collection again.
                intent.putExtras(bundle);

                if (id >= 0) {
                    try {
                        Intent intentCollectionView = ViewCollectionActivity
                                .createOpeningIntent(MainActivity.this, id, false);
                        NavigationUtil.navigateToActivityForResult(
                                MainActivity.this,
                                intentCollectionView,
                                Globals.VIEW_COLLECTION_ACTIVITY);
                    } catch (Exception ex) {
                        // Navigation failure is only logged, and the user stays on the home list.
                        Log.w(TAG, ex);
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onResume runs after onNewIntent, so replacing the stored intent lets the
        // go-to-collection extra of the new intent be read there.
        if (intent != null)
            setIntent(intent);
    }

    /**
     * Both the animation and the slideshow are restarted by the next resume through
     * loadCollectionsAsync.
     */
    @Override
    protected void onPause() {
        // Stop animation because not visible.
        stopImageScrollingAnimation();

        // Stop slideshow if any running
        mSlideShowLogic.stopSlideShow();

        super.onPause();
    }

    /**
     * Opens the collection whose cover was last shown successfully; nothing happens before the
     * first image has loaded.
     */
    public void onSlideShowClick(View view) {
        CollectionBrief coll =  mSlideShowLogic.getCurrentCollection();
        if (coll != null) {
            show(coll);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button navigates back; any other item goes to the base class.
        boolean returnValue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavigationUtil.navigateBack(this);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    public void onBackPressed() {
        // With the sliding menu closed, Back starts the splash restart intent instead of finishing
        // this activity; with it open, Back only closes the menu.
        if (!mSlidingMenu.isMenuShowing())
            startActivity(SplashActivity.createRestartIntent(getApplicationContext()));
        else
            mSlidingMenu.toggle();
    }

    /**
     * Adds the popup only after a load that returned an empty list and only if it is not already
     * showing. An existing popup is removed once the list is null or non-empty. Example: deleting
     * the last collection leaves size 0, so the popup appears.
     */
    private void showGettingStartedPopupIfNotShownYet() {
        if (mGettingStartedLayout == null && mCollectionsBrief != null
                && mCollectionsBrief.size() == 0) {
            mGettingStartedLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.
                    fragment_popup_gettingstarted, mRootView, false);
            // Inflating against mRootView with attachToRoot false gives the view RelativeLayout
            // parameters, which is why this cast holds.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mGettingStartedLayout.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Adding at the current child count places the popup last, drawn above the other
            // children.
            mRootView.addView(mGettingStartedLayout, mRootView.getChildCount());

            PopupsAnimation animation = new PopupsAnimation(mGettingStartedLayout);
            animation.animate();
        }
        else if (mGettingStartedLayout != null) {
            if (mCollectionsBrief == null || mCollectionsBrief.size() > 0)
            {
                mRootView.removeView(mGettingStartedLayout);
                mGettingStartedLayout = null;
            }
        }
    }

    /**
     * Called on any user interaction, so the first touch dismisses the popup; a later load with an
     * empty list shows it again because the field is back to null.
     */
    private void hideGettingStartedPopup() {
        if (mGettingStartedLayout != null) {
            mRootView.removeView(mGettingStartedLayout);
            mGettingStartedLayout = null;
        }
    }

    private void hideKeyboardOnThisActivity() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Required by the fragment interfaces; this screen has no single item to update.
     */
    @Override
    public void updateItem() {

    }

    @Override
    public Collection getCollection() {
        return null;
    }

    /*
     * Cycles through the collections' cover images in the slideshow view.
     */
    private class SlideShowLogic {

        /**
         * Delay in milliseconds, counted from when a slide's load finishes, so a full cycle takes
         * the load time plus 5 seconds.
         */
        protected final static int SLIDE_VISIBILITY_TIME = 5000;

        /**
         * Bound to the looper of the thread that creates the activity (the main thread), so
         * _runnable runs there and picks the next collection on that thread.
         */
        private Handler _nextSlideHandler = new Handler();
        /**
         * Starts at -1 so the first advance yields index 0; it is not reset when the list reloads.
         */
        private int _currentItemIndex = -1;
        private boolean _isRunning;
        /**
         * Incremented by every stop. Each load captures the value when it starts and reschedules
         * only if it still matches. Example: stopping during a load at generation 3 moves to 4,
         * and a restart begins a new chain at 4. When the old load finishes, 3 differs from 4, so
         * it posts nothing and only one chain keeps running.
         */
        private int _generation;
        /**
         * Collection of the image currently displayed; read by onSlideShowClick.
         */
        private CollectionBrief _currentCollection = null;

        private Runnable _runnable = new Runnable() {
            @Override
            public void run() {
                showNextSlideAsync();
            }
        };

        /**
         * Does nothing while a chain is running, so the start on every load never adds a parallel
         * chain.
         */
        public void startSlideShow() {
            if (!_isRunning) {
                _isRunning = true;
                showNextSlideAsync();
            }
        }

        public CollectionBrief getCurrentCollection() {
            return _currentCollection;
        }

        public void stopSlideShow() {
            _isRunning = false;
            _generation++;
            // Drops a pending post. A load already under way still finishes, but it will not
            // reschedule because it belongs to a stopped sequence.
            _nextSlideHandler.removeCallbacks(_runnable);
        }

        /**
         * Picks the next collection on the calling thread, loads its carousel-size cover bitmap on
         * the thread pool, and displays it on completion.
         */
        private void showNextSlideAsync() {
            final int generation = _generation;
            final CollectionBrief coll = getNextCollectionToShow();
            (new ActivityAsyncTask<Void, Void, Pair<Bitmap, CollectionBrief>>(MainActivity.this) {
                @Override
                protected Pair<Bitmap, CollectionBrief> doInBackground(Void aVoid) throws Exception {
                    // With no collections, the task returns a pair of nulls. No image changes, but
                    // the chain still reschedules, so the slideshow checks again every 5 seconds
                    // until collections exist.
                    return coll == null ? new Pair<Bitmap, CollectionBrief>(null, null) :
                            new Pair<>(ImageCache.getBitmap(
                                    coll.getCoverAssetFileId(),
                                    coll.getCoverAssetId(),
                                    AssetType.Image,
                                    EEntityType.COLLECTION,
                                    EItemActiveStateType.fromString(coll.getCoverAssetStatus()),
                                    EItemSizeType.CAROUSEL,
                                    coll.getCarouselUri(), -1, -1),
                                    coll);
                }

                @Override
                protected void onPostExecute(Pair<Bitmap, CollectionBrief> params) {
                    super.onPostExecute(params);

                    // A null bitmap leaves the previous slide and _currentCollection in place, so
                    // a click still opens the collection that is on screen.
                    if (params.first != null && params.second != null) {
                        mSlideShowView.showImage(params.first, params.second.getName());
                        _currentCollection = params.second;
                    }

                    // Start this sequence again, as long as running flag sustains
                    if (_isRunning && generation == _generation)
                        _nextSlideHandler.postDelayed(_runnable, SLIDE_VISIBILITY_TIME);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        /**
         * Round-robin over the current list. Example with 3 collections: -1→0, 1, 2, then 0. If
         * the list shrinks from 5 to 2 while the index is 4, the next index is (4+1)%2 = 1.
         */
        private CollectionBrief getNextCollectionToShow() {
            CollectionBrief nextItem = null;

            if (mCollectionsBrief != null && mCollectionsBrief.size() > 0) {
                _currentItemIndex = (_currentItemIndex + 1) % mCollectionsBrief.size();
                nextItem = mCollectionsBrief.get(_currentItemIndex);
            }

            return nextItem;
        }
    }

    @Override
    protected int getActivityMenu() {
        return -1;
    }

    @Override
    protected boolean showBackButtonInActionBar() {
        return false;
    }

    @Override
    protected boolean showRightButtonInActionBar() {
        return true;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Hide getting started popup on any user interaction.
        hideGettingStartedPopup();
    }

    /**
     * Runs at most once per instance. It fetches the user's details in the background and shows
     * the low-space dialog if usage exceeds the configured percentage.
     */
    private void showLowStorageWarningIfExceeded() {
        if (mCheckLowOnSpace) {
            mCheckLowOnSpace = false;
            (new ActivityAsyncTask<Void, Void, UserResponseDetailsData>(MainActivity.this) {
                @Override
                protected UserResponseDetailsData doInBackground(Void aVoid) throws Exception {
                    return CachedData.getUserDetails();
                }

                @Override
                protected void onPostExecute(UserResponseDetailsData userDetails) {
                    // The float cast makes the division fractional. Example: 900 of 1000 bytes
                    // gives 0.9 × 100 = 90, shown if 90 is above the threshold. With a zero limit,
                    // nonzero usage gives Infinity, which rounds to Integer.MAX_VALUE and shows
                    // the dialog; zero usage gives NaN, which rounds to 0.
                    int storageLevel = Math.round((float)userDetails.StorageUsedInBytes /
                            userDetails.StorageLimitInBytes * 100.0F);

                    if (storageLevel > getResources().getInteger(R.integer.low_storage_treshold_percentages)) {
                        LowOnSpaceDialog dialog = new LowOnSpaceDialog(MainActivity.this);
                        dialog.tryShow();
                    }
                }
            }).execute(new Void[0]);
        }
    }

    /**
     * Empty or null list: show the no-collections view and animate it. Otherwise show the list and
     * stop the animation.
     */
    private void refreshCollectionViews() {
        if (mCollectionsBrief == null || mCollectionsBrief.size() == 0) {
            mNoCollections.setVisibility(View.VISIBLE);
            mCollections.setVisibility(View.GONE);
            startImageScrollingAnimation();
        } else {
            mCollections.setVisibility(View.VISIBLE);
            mNoCollections.setVisibility(View.GONE);
            stopImageScrollingAnimation();
        }
    }

    /**
     * Stopping first keeps at most one animator alive even when this is called on every load.
     * ObjectAnimator drives the "scrollPosition" property from 0 to 1 through the view's matching
     * float setter, repeating endlessly at constant speed.
     */
    private void startImageScrollingAnimation() {
        stopImageScrollingAnimation();
        ObjectAnimator animation = ObjectAnimator.ofFloat(mScrollingImageView, "scrollPosition", 0, 1);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(getResources().getInteger(R.integer.clouds_scrolling_duration));
        animation.start();
        mScrollingAnimator = animation;
    }

    /**
     * Cancels the property animator and also clears any view Animation, since the two animation
     * systems are separate.
     */
    private void stopImageScrollingAnimation() {
        if (mScrollingAnimator != null) {
            mScrollingAnimator.cancel();
            mScrollingAnimator = null;
        }
        mScrollingImageView.clearAnimation();
    }

    /**
     * Loads all collections and refreshes the lists.
     */
    private void loadCollectionsAsync() {
        (new ActivityAsyncTask<Void, Void, ArrayList<CollectionBrief>>(this) {
            // Fetches the full list from CachedData off the main thread.
            @Override
            protected ArrayList<CollectionBrief> doInBackground(Void aVoid) throws Exception {
                return CachedData.getAllCollections();
            }

            @Override
            protected void onPostExecute(ArrayList<CollectionBrief> collections) {
                // A null result skips all updates: the previous list and views stay, and the
                // slideshow stopped by onPause is not restarted.
                if (collections == null)
                    finalizePostExecute(collections);
                else {
                    try {
                        // This list is shared by reference with the slideshow, removeCollection
                        // and copyCollection, which read or change it in place.
                        MainActivity.this.mCollectionsBrief = collections;
                        MainActivity.this.mPrimaryCollectionIndex = 0;

                        // The popup is updated before the views and lists so its state always
                        // follows the new list; any exception is shown as a toast, and the finally
                        // block still runs the base completion step.
                        showGettingStartedPopupIfNotShownYet();
                        refreshCollectionViews();
                        refreshCollections(collections);

                        // Start slideshow
                        mSlideShowLogic.startSlideShow();
                    } catch (Exception ex) {
                        ToastNotification.alertException(MainActivity.this, ex);
                    } finally {
                        finalizePostExecute(collections);
                    }
                }
            }

            // Both branches end here, so the base class's onPostExecute runs once per load and the
            // add menu's collection button is set pressed again.
            private void finalizePostExecute(ArrayList<CollectionBrief> collections) {
                super.onPostExecute(collections);
                MainActivity.this.menuFragment.setCollectionPressed(true);
            }
        }).execute(new Void[0]);
    }

    /**
     * Splits collections into my, released and shared lists and binds them to the list adapters.
     */
    private void refreshCollections(ArrayList<CollectionBrief> collections) {
        // The three filters are disjoint: my needs owned and not sent, released needs owned and
        // sent, shared needs not owned, and templates are in none. An owned, unsent, locked
        // collection falls in no list.
        this.myCollections = extractMyCollections(collections);
        this.releasedCollections = extractReleasedCollections(collections);
        this.sharedCollections = extractSharedCollections(collections);

        // The first refresh builds the adapters and headers; later refreshes only rebind data.
        if (this.myCollectionsListAdapter == null) {
            MergeAdapter mergeAdapter = mFMyCollections.getNewMergeAdapter();

            // Opens, deletes or copies the tapped collection; selection changes are ignored.
            IListItemClickedListener<CollectionBrief> showOrDeleteCollectionListener = new IListItemClickedListener<CollectionBrief>() {
                public void onOpen(CollectionBrief collection) {
                    MainActivity.this.show(collection);
                }

                public void onDeleted(CollectionBrief collection) {
                    MainActivity.this.deleteCollection(collection);
                }

                public void onCopied(CollectionBrief collection) {
                    MainActivity.this.copyCollection(collection);
                }

                public void onSelectionChanged(CollectionBrief item, boolean isSelected) {
                }
            };

            // Used only by the released section, with the same open, delete and copy actions.
            IListItemClickedListener<CollectionBrief> showOrCopyCollectionListener = new IListItemClickedListener<CollectionBrief>() {
                public void onOpen(CollectionBrief collection) {
                    MainActivity.this.show(collection);
                }

                public void onDeleted(CollectionBrief collection) {
                    MainActivity.this.deleteCollection(collection);
                }

                public void onCopied(CollectionBrief collection) {
                    MainActivity.this.copyCollection(collection);
                }

                public void onSelectionChanged(CollectionBrief item, boolean isSelected) {
                }
            };

            // Each header's click handler re-applies its section's data according to the header's
            // expanded state.
            this.myCollectionsListAdapter = new CollectionsListAdapter(this, this.myCollections, EListType.EDITABLE, mFMyCollections, showOrDeleteCollectionListener);
            this.myCollectionsHeader = mFMyCollections.createExpandableHeaderView(R.string.my_collections,
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.this.expandCollapseMyCollections();
                        }
                    });

            // Each section is added to the merge adapter as header, adapter, then spacer, in the
            // order my, released, shared.
            mergeAdapter.addView(this.myCollectionsHeader);
            mergeAdapter.addAdapter(this.myCollectionsListAdapter);
            mergeAdapter.addView(mFMyCollections.createSpacer(R.dimen.margin_sections));

            this.releasedCollectionsListAdapter = new ReleasedCollectionsListAdapter(this, this.releasedCollections, showOrCopyCollectionListener);
            this.releasedCollectionsHeader = mFMyCollections.createExpandableHeaderView(R.string.released_collections,
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.this.expandCollapseReleasedCollections();
                        }
                    });

            mergeAdapter.addView(this.releasedCollectionsHeader);
            mergeAdapter.addAdapter(this.releasedCollectionsListAdapter);
            mergeAdapter.addView(mFMyCollections.createSpacer(R.dimen.margin_sections));

            this.sharedCollectionsListAdapter =
                    new CollectionsListAdapter(this, this.sharedCollections, EListType.EDITABLE, null, showOrDeleteCollectionListener);
            this.sharedCollectionsHeader = mFMyCollections.createExpandableHeaderView(R.string.shared_with_me,
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.this.expandCollapseSharedCollections();
                        }
                    });

            mergeAdapter.addView(this.sharedCollectionsHeader);
            mergeAdapter.addAdapter(this.sharedCollectionsListAdapter);
            mergeAdapter.addView(mFMyCollections.createSpacer(R.dimen.margin_sections));

            mFMyCollections.setMergeAdapter(mergeAdapter, false);
        }

        // The lists are new objects on every refresh, so the empty-text state and each adapter's
        // data must be applied again here or the sections would keep showing the old lists.
        this.myCollectionsHeader.setEmptyTextVisibility(this.myCollections.size() == 0, R.string.no_my_collections);
        this.expandCollapseMyCollections();

        this.releasedCollectionsHeader.setEmptyTextVisibility(this.releasedCollections.size() == 0, R.string.no_released_collections);
        this.expandCollapseReleasedCollections();

        this.sharedCollectionsHeader.setEmptyTextVisibility(this.sharedCollections.size() == 0, R.string.no_shared_collections);
        this.expandCollapseSharedCollections();
    }

    /**
     * Shows the full list when the header's mExpanded is true and an empty list when it is false;
     * the same pattern is used for the other two sections.
     */
    private void expandCollapseMyCollections() {
        this.myCollectionsListAdapter.changeData(this.myCollectionsHeader.mExpanded ?
                this.myCollections : new ArrayList<CollectionBrief>());
    }

    private void expandCollapseReleasedCollections() {
        this.releasedCollectionsListAdapter.changeData(this.releasedCollectionsHeader.mExpanded ?
                this.releasedCollections : new ArrayList<CollectionBrief>());
    }

    private void expandCollapseSharedCollections() {
        this.sharedCollectionsListAdapter.changeData(this.sharedCollectionsHeader.mExpanded ?
                this.sharedCollections : new ArrayList<CollectionBrief>());
    }

    /**
     * Starts the collection viewer for a result under the VIEW_COLLECTION_ACTIVITY request code.
     */
    public void show(CollectionBrief collection) {
        Intent intent = ViewCollectionActivity.createOpeningIntent(this, collection);
        NavigationUtil.navigateToActivityForResult(
                this,
                intent,
                Globals.VIEW_COLLECTION_ACTIVITY);
    }

    /**
     * Asks for confirmation only when the settings require it; choosing No dismisses the dialog
     * and leaves the collection untouched.
     */
    private void deleteCollection(final CollectionBrief collection) {
        Settings settings = new Settings();
        if (settings.getConfirmDeletes()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The collection's name is inserted into the localized confirmation text.
            builder.setMessage(String.format(getString(R.string.are_you_sure_to_delete), collection.getName()));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.delete(collection);
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.show();
        } else {
            delete(collection);
        }
    }

    /**
     * Deletes the collection and records the event in the background. It then updates the local
     * list and screen without reloading from CachedData.
     */
    public void delete(final CollectionBrief collection) {
        (new ActivityAsyncTask<Void, Void, Void>(this) {
            @Override
            protected Void doInBackground(Void aVoid) throws Exception {
                CachedData.deleteCollection(collection.getId());
                MainActivity.this.getGaTracker().sendEvent("ui_action", "Collections", "Delete", 0L);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Removing first lets the refresh see the shorter list; the view toggle and popup
                // check then handle the case where the last collection was deleted.
                MainActivity.this.removeCollection(collection.getId());
                MainActivity.this.refreshCollections(MainActivity.this.mCollectionsBrief);
                MainActivity.this.refreshCollectionViews();
                showGettingStartedPopupIfNotShownYet();
            }
        }).execute(new Void[0]);
    }

    /**
     * Copies the collection in the background, then inserts the returned collection into the local
     * list and redraws.
     */
    public void copyCollection(final CollectionBrief collection) {
        (new ActivityAsyncTask<Void, Void, Collection>(this) {
            @Override
            protected Collection doInBackground(Void aVoid) throws Exception {
                Collection response = CachedData.copyCollection(collection.getId());
                MainActivity.this.getGaTracker().sendEvent("ui_action", "Collections", "Copy", 0L);
                return response;
            }

            @Override
            protected void onPostExecute(Collection response) {
                super.onPostExecute(response);
                // Adding the Collection to a list of CollectionBrief means Collection is a
                // CollectionBrief; sorting afterwards keeps the list in name order, which can
                // shift which collection the slideshow's index points to.
                MainActivity.this.mCollectionsBrief.add(response);
                Collection.sortByName(MainActivity.this.mCollectionsBrief);
                refreshCollectionViews();
                MainActivity.this.refreshCollections(MainActivity.this.mCollectionsBrief);
                ToastNotification.showNotification(R.string.copy_collection_success);
            }
        }).execute(new Void[0]);
    }

    /**
     * Filter collections to MY list of collections that are neither sent nor locked.
     */
    private ArrayList<CollectionBrief> extractMyCollections(ArrayList<CollectionBrief> collections) {
        // A collection that is neither sent nor locked, is owned by the user, and is not a
        // template.
        return CollectionBrief.filter(collections, new CollectionBrief.CollectionMatcher() {
            @Override
            public boolean matches(CollectionBrief col) {
                return !col.isSent() && !col.isLocked() && col.isUserOwned() && !col.isTemplate();
            }
        });
    }

    /**
     * Filter collections to MY list of collections that are sent.
     */
    private ArrayList<CollectionBrief> extractReleasedCollections(ArrayList<CollectionBrief> collections) {
        // Owned by the user and sent, whether locked or not; templates excluded.
        return CollectionBrief.filter(collections, new CollectionBrief.CollectionMatcher() {
            @Override
            public boolean matches(CollectionBrief col) {
                return col.isSent() && col.isUserOwned() && !col.isTemplate();
            }
        });
    }

    /**
     * Filter collections to those not owned by the user.
     */
    private ArrayList<CollectionBrief> extractSharedCollections(ArrayList<CollectionBrief> collections) {
        // Not owned by the user, whatever its sent or locked state; templates excluded.
        return CollectionBrief.filter(collections, new CollectionBrief.CollectionMatcher() {
            @Override
            public boolean matches(CollectionBrief col) {
                return !col.isUserOwned() && !col.isTemplate();
            }
        });
    }

    /**
     * Linear search that stops at the first collection with a matching id; if none matches, the
     * list is left unchanged.
     */
    public void removeCollection(long id) {
        CollectionBrief toRemove = null;
        for (CollectionBrief coll : mCollectionsBrief) {
            if (coll.getId() == id) {
                toRemove = coll;
                break;
            }
        }

        if (toRemove != null)
            this.mCollectionsBrief.remove(toRemove);
    }
}
