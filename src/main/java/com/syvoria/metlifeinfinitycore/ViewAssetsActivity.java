/*
 * Shows a collection's assets, or a single asset, as swipeable pages in a ViewPager.
 * createOpeningIntent packs the collection id, asset id, lock flag and single-asset flag into
 * extras, and onCreate reads them before it starts a background load. The load task fetches briefs
 * from CachedData. In collection mode it also sorts and filters them, then builds an
 * AssetsPageAdapter and selects either the requested asset's page or a restored position. Opening
 * a page goes through OpenAssetCallback to show(), which picks a dialog or player from the asset's
 * state and type. Editing launches EditAssetActivity, whose result replaces the current page's
 * brief and rebuilds the adapter.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.adapter.AssetsPageAdapter;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.AssetController;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.common.interfaces.IMediaReadyListener;
import com.syvoria.metlifeinfinitycore.control.EditPageHint;
import com.syvoria.metlifeinfinitycore.enums.AssetLoadMode;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.metlifeinfinitycore.exceptions.AssetNotCallableException;
import com.syvoria.utilities.NavigationUtil;

import java.util.ArrayList;

public class ViewAssetsActivity extends CollectionActivityBase {


    /**
     * These keys are shared by createOpeningIntent and onCreate, while "CollectionId" and
     * "CollectionIsLocked" are repeated as literals on both sides, so any rename must change both
     * places.
     */
    private static final String PARAM_ASSET_ID = "AssetId";
    private static final String PARAM_SHOW_SINGLE_ASSET = "ShowSingleAsset";

    /**
     * Read from the extras in onCreate; it decides both what the load task fetches and whether the
     * result is filtered.
     */
    private boolean mShowSingleAsset = false;
    private long mCollectionId;
    private long mAssetId;
    private ViewPager mPager;
    private AssetsPageAdapter mPageAdapter;
    private boolean isCollectionLocked;
    /**
     * Holds the saved page index, where -1 means none was saved, in which case onPostExecute falls
     * back to the requested asset's index.
     */
    private int mRestoredItem = -1;

    /**
     * The adapter calls this when a page is opened; it forwards to show so that type-specific
     * handling stays in one place.
     */
    private OpenAssetCallback mCallback = new OpenAssetCallback() {
        @Override
        public void openAsset(AssetBrief asset) {
            show(asset);
        }
    };


    /**
     * collectionId and assetId are unboxed by putLong, so a null argument throws
     * NullPointerException.
     */
    public static Intent createOpeningIntent(Context context, Long collectionId, Long assetId, boolean isCollectionLocked, boolean loadSingleAsset){
        Intent intent = new Intent(context, ViewAssetsActivity.class);
        Bundle params = new Bundle();

        params.putLong("CollectionId", collectionId);
        params.putLong(PARAM_ASSET_ID, assetId);
        params.putBoolean("CollectionIsLocked", isCollectionLocked);
        params.putBoolean(PARAM_SHOW_SINGLE_ASSET, loadSingleAsset);

        intent.putExtras(params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_assets);

        mPager = (ViewPager)findViewById(R.id.viewpager);

        Bundle params = getIntent().getExtras();
        mAssetId = params.getLong(PARAM_ASSET_ID);
        mCollectionId = params.getLong("CollectionId");
        isCollectionLocked = params.getBoolean("CollectionIsLocked");
        mShowSingleAsset = params.getBoolean(PARAM_SHOW_SINGLE_ASSET, false);
        // mRestoredItem is only read in onPostExecute, so onPostCreate must set it before the load
        // completes.
        getLoadTask().execute((Void) null);
    }

    private ActivityAsyncTask<Void, Void, ArrayList<AssetBrief>> getLoadTask() {
        return new ActivityAsyncTask<Void, Void, ArrayList<AssetBrief>>(this) {
            @Override
            protected ArrayList<AssetBrief> doInBackground(Void aVoid) throws Exception {
                ArrayList<AssetBrief> assets;

                // Collection mode takes every asset of the cached collection, while single mode
                // wraps the one cached asset in a one-element list.
                if (!mShowSingleAsset) {
                    Collection collection = CachedData.getCollectionById(mCollectionId);
                    assets = collection.getAssetsBrief();
                }else{
                    assets = new ArrayList<AssetBrief>();
                    assets.add(CachedData.getAssetById(mAssetId));
                }

                return assets;
            }

            @Override
            protected void onPostExecute(ArrayList<AssetBrief> assetBriefs) {
                super.onPostExecute(assetBriefs);
                if (!mShowSingleAsset) {
                    // Only collection mode sorts by type and drops documents and broken assets; in
                    // single mode the brief is shown as-is, so a document or broken asset can
                    // still be opened.
                    mCurrentAssetsList = removeDocuments(sortAssetsByType(assetBriefs));
                    mCurrentAssetsList = removeBrokenAssets(mCurrentAssetsList);
                }else{
                    mCurrentAssetsList = assetBriefs;
                }
                try {
                    mPageAdapter = new AssetsPageAdapter(getContext(), mCurrentAssetsList, mScreenSize, ViewAssetsActivity.this);
                    mPageAdapter.setOpenCallback(mCallback);
                    // If mAssetId was filtered out or is absent, getAssetIndex returns the list
                    // size rather than a valid index.
                    int currentAsset = getAssetIndex(mCurrentAssetsList, mAssetId);
                    mPager.setAdapter(mPageAdapter);
                    mPager.setCurrentItem(mRestoredItem >= 0 ? mRestoredItem : currentAsset);
                    // Deferred to a later message on the pager's queue, so it runs after the
                    // adapter and current item have been applied.
                    mPager.post(new Runnable() {
                        @Override
                        public void run() {
                            showEditPageHintIfNeeded();
                        }
                    });
                }catch(Exception ex){
                    ToastNotification.alertException(ViewAssetsActivity.this, ex);
                }
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onPostCreate reads this value back into mRestoredItem when the activity is recreated.
        outState.putInt("CurrentItem", mPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null){
            mRestoredItem = savedInstanceState.getInt("CurrentItem");
        }
    }

    /**
     * A linear search that returns the position of the first matching id, or assets.size() when
     * nothing matches: for ids [5, 9, 12], searching 9 gives 1 and searching 7 gives 3.
     */
    private int getAssetIndex(ArrayList<AssetBrief> assets, long assetId) {
        int index = 0;
        for (AssetBrief asset : assets)
        {
            if (asset.getId() == assetId)
            {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * The hint appears only for unlocked collections and only once, because the setting is cleared
     * before the hint is shown.
     */
    private void showEditPageHintIfNeeded(){
        if (!isCollectionLocked) {
            Settings settings = new Settings();
            if (settings.getShowEditAssetHint()) {
                settings.setShowEditAssetHint(false);
                EditPageHint editPageHint = new EditPageHint(mPager, this, getString(R.string.edit_asset), getString(R.string.edit_assets_tip));
                editPageHint.show();
            }
        }
    }

    @Override
    protected void editPage() {
        // The adapter stays null until the load finishes, so an edit request before then does
        // nothing.
        if (mPageAdapter != null) {
            Intent intent = new Intent(getContext(), EditAssetActivity.class);
            Bundle params = new Bundle();
            // The id comes from the page currently shown rather than from mAssetId, so an asset
            // the user swiped to is the one edited.
            params.putLong("AssetId", mPageAdapter.getCurrentAsset(mPager.getCurrentItem()).getId());
            params.putLong("CollectionId", mCollectionId);
            params.putString("AssetLoadMode", AssetLoadMode.NewAssetLoad.toString());
            intent.putExtras(params);
            NavigationUtil.navigateToActivityForResult((Activity) getContext(), intent, Globals.EDIT_ASSET_DATA_ACTIVITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited brief arrives under "Asset"; missing data or a missing brief leaves the list
        // untouched.
        if (requestCode == Globals.EDIT_ASSET_DATA_ACTIVITY){
            AssetBrief asset = null;
            if (data != null){
                asset = (AssetBrief)data.getSerializableExtra("Asset");
            }
            if (asset != null) {
                try
                {
                    int currentIndex = mPager.getCurrentItem();
                    // The brief is replaced at the current position and the adapter is rebuilt
                    // around the updated list, then the same index is selected again so the user
                    // stays on the edited page.
                    mCurrentAssetsList.set(currentIndex, asset);
                    mPageAdapter = new AssetsPageAdapter(getContext(), mCurrentAssetsList, mScreenSize, ViewAssetsActivity.this);
                    mPageAdapter.setOpenCallback(mCallback);
                    mPager.setAdapter(mPageAdapter);
                    mPager.setCurrentItem(currentIndex);

                }
                catch (Exception ex)
                {
                    ToastNotification.alertException(ViewAssetsActivity.this, ex);
                }
            }
        }
    }

    @Override
    protected int getActivityMenu() {
        // Returns -1 for a locked collection; together with the hidden right button this leaves no
        // edit entry point.
        return isCollectionLocked ? -1 : R.menu.activity_edit;
    }

    @Override
    protected boolean showBackButtonInActionBar() {
        return true;
    }

    @Override
    protected boolean showRightButtonInActionBar() {
        return !isCollectionLocked;
    }

    @Override
    protected void refresh(long refreshedAssetId) {

    }

    /**
     * Updates a single page in place through the adapter, and does nothing before the load
     * completes.
     */
    @Override
    protected void refresh(AssetBrief asset) {
        if (mPageAdapter != null) {
            mPageAdapter.refreshAsset(asset);
        }
    }

    @Override
    protected boolean shouldReceiveUploadBroadcasts() {
        return true;
    }

    /**
     * A broken asset gets an upload-pending dialog if its upload is still running, otherwise a
     * broken-asset dialog. Images need no action here. Video or audio that is not final waits
     * behind a dialog, while final media is played. Documents open directly. Any
     * AssetNotCallableException shows a message naming its mime type.
     */
    public void show(AssetBrief asset){
        try {
            if (asset.isBroken())
            {
                if (AssetController.isUploadInProgress(getUploadService(), asset.getId()))
                {
                    showUploadPendingDialog();
                }
                else
                {
                    showBrokenAssetDialog(asset.getId());
                }
            }
            else
            {

                if (asset.getAssetType() == AssetType.Image)
                {
                }
                else if (asset.getAssetType() == AssetType.Video || asset.getAssetType() == AssetType.Audio)
                {
                    if (!asset.isFinal()) {
                        // When the media becomes ready, the listener re-enters show with the fresh
                        // brief, which ends up playing it once it is final, and then refreshes
                        // that page in the pager.
                        showMovieNotReadyDialog(asset.getId(), new IMediaReadyListener() {
                            @Override
                            public void ready(AssetBrief assetBrief) {
                                show(assetBrief);
                                refresh(assetBrief);
                            }
                        });
                    }else {
                        playVideoOrAudioAsset(asset);
                    }
                }
                else if (asset.getAssetType() == AssetType.Document)
                {
                    showDocumentAsset(asset);
                }
            }
        }
        catch (AssetNotCallableException ex)
        {
            showNotCallableMessage(ex.getMimeType());
        }

    }

    /**
     * Implemented by mCallback and handed to the adapter through setOpenCallback.
     */
    public interface OpenAssetCallback{
        void openAsset(AssetBrief asset);
    }
}
