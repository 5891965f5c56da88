/*
 * Base for screens that list assets: it keeps mCurrentAssetsList in step with upload and entity
 * broadcasts, and it opens assets in viewer apps. When an upload job for a listed asset reaches
 * DONE, the asset is reloaded from CachedData in a background task and swapped into the list. When
 * assets are removed, they are dropped from the list. Both paths end by calling the abstract
 * refresh methods that subclasses implement. Media and documents are opened with an ACTION_VIEW
 * intent typed by the MIME type of their URL, and each has its own fallback when no app can handle
 * that intent.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.asynctask.DownloadFileFromUrlTask;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.broadcasts.EOperation;
import com.syvoria.metlifeinfinitycore.broadcasts.EntityEventMessage;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.common.AssetBrief;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.common.interfaces.IMediaReadyListener;
import com.syvoria.metlifeinfinitycore.dialog.BrokenAssetDialog;
import com.syvoria.metlifeinfinitycore.dialog.MediaNotReadyDialog;
import com.syvoria.metlifeinfinitycore.dialog.UploadPendingDialog;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import com.syvoria.metlifeinfinitycore.exceptions.AssetNotCallableException;
import com.syvoria.utilities.NavigationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CollectionActivityBase extends ActionBarActivityBase {
    /**
     * These dialogs are kept in fields so that onPause can dismiss whichever ones were shown.
     */
    private BrokenAssetDialog mBrokenAssetDialog;
    private UploadPendingDialog mUploadPendingDialog;
    private MediaNotReadyDialog mVideoNotReadyDialog;
    /**
     * Subclasses must fill this before broadcasts arrive, because both broadcast handlers read it
     * with no null check. The handlers replace or remove its entries in place.
     */
    protected ArrayList<AssetBrief> mCurrentAssetsList;

    protected void showBrokenAssetDialog(long assetId) {
        // Each call builds a new dialog and overwrites the field, so onPause reaches only the
        // latest one.
        mBrokenAssetDialog = new BrokenAssetDialog(this, assetId);
        mBrokenAssetDialog.tryShow();
    }

    protected void showUploadPendingDialog() {
        mUploadPendingDialog = new UploadPendingDialog(this);
        mUploadPendingDialog.tryShow();
    }

    protected void showMovieNotReadyDialog(long assetId, IMediaReadyListener videoReadyListener) {
        mVideoNotReadyDialog = new MediaNotReadyDialog(this, assetId);
        mVideoNotReadyDialog.setMediaReadyListener(videoReadyListener);
        mVideoNotReadyDialog.tryShow();
    }

    @Override
    protected  boolean shouldReceiveUploadBroadcasts(){
        return true;
    }

    @Override
    protected void onPause(){
        // Dismisses each dialog that was ever shown before the activity pauses, and then lets the
        // base class pause.
        if(mUploadPendingDialog != null) {
            mUploadPendingDialog.tryDismiss();
        }

        if(mBrokenAssetDialog != null) {
            mBrokenAssetDialog.tryDismiss();
        }

        if(mVideoNotReadyDialog != null) {
            mVideoNotReadyDialog.tryDismiss();
        }

        super.onPause();
    }

    /**
     * Reloads one asset in the background. On the UI thread it then replaces the stale entry and
     * notifies the subclass through both refresh overloads.
     */
    private void refreshSingleAssetAsync(final long assetId) {
        final ActivityAsyncTask<Long, Void, AssetBrief> refreshSingleAssetTask =
                new ActivityAsyncTask<Long, Void, AssetBrief>(this) {

                    @Override
                    protected AssetBrief doInBackground(Long id) throws Exception {
                        return CachedData.getAssetById(id);
                    }

                    @Override
                    protected void onPostExecute(AssetBrief asset) {
                        // indexOf matches by AssetBrief.equals, so the fresh object takes the
                        // stale copy's position. If nothing matches, the list stays as it is, but
                        // both refresh calls still run.
                        final int staleAssetIndex = mCurrentAssetsList.indexOf(asset);
                        if (staleAssetIndex >= 0) {
                            mCurrentAssetsList.set(staleAssetIndex, asset);
                        }

                        refresh(asset.getId());
                        refresh(asset);

                        super.onPostExecute(asset);
                    }
                };

        // execute is posted to the UI thread, so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSingleAssetTask.execute(assetId);
            }
        });
    }

    @Override
    public void onUploadJobChanged(UploadJob job) {
        // Only DONE jobs whose asset is in the current list trigger a reload. break stops at the
        // first match, so one job starts at most one reload.
        if(job.getStatus() == EUploadJobStatus.DONE) {
            for (AssetBrief asset : mCurrentAssetsList) {
                if(asset.getId() == job.getAssetId()) {
                    refreshSingleAssetAsync(job.getAssetId());
                    break;
                }
            }
        }
    }

    @Override
    protected void onEntityEvent(EntityEventMessage message) {
        // Handles only ASSET messages whose operation is REMOVE or REMOVE_FROM_COLLECTION. All
        // other messages are ignored.
        if(message.getType().equals(EEntityType.ASSET) &&
                (message.getOperation().equals(EOperation.REMOVE) ||
                        message.getOperation().equals(EOperation.REMOVE_FROM_COLLECTION))) {
            Long[] objectIds = message.getObjectIds();
            // Each id is handled on its own. A matching entry is removed if there is one, and
            // refresh(objectId) is called even when the id was not in the list.
            for(long objectId: objectIds) {
                AssetBrief assetToRemove = AssetBrief.findAssetById(mCurrentAssetsList, objectId);
                if (assetToRemove != null) {
                    mCurrentAssetsList.remove(assetToRemove);
                }

                refresh(objectId);
            }
        }
    }

    protected ArrayList<AssetBrief> sortAssetsByType(ArrayList<AssetBrief> assetBriefs) {
        // Sorts the given list in place and returns that same list, ordered by
        // AssetType.compareTo. Collections.sort is stable, so assets of the same type keep their
        // relative order.
        Collections.sort(assetBriefs, new Comparator<AssetBrief>() {
            @Override
            public int compare(AssetBrief s1, AssetBrief s2) {
                return s1.getAssetType().compareTo(s2.getAssetType());
            }
        });

        return assetBriefs;
    }

    /**
     * Drops both Document and Audio assets and keeps every other type in its original order. It
     * returns a new list and leaves source unchanged.
     */
    protected ArrayList<AssetBrief> removeDocuments(ArrayList<AssetBrief> source) {
        ArrayList<AssetBrief> result = new ArrayList<AssetBrief>();

        for (AssetBrief asset : source) {
            if (asset.getAssetType() != AssetType.Document && asset.getAssetType() != AssetType.Audio) {
                result.add(asset);
            }
        }

        return result;
    }

    /**
     * Returns a new list that holds only Image assets, in source order.
     */
    protected ArrayList<AssetBrief> onlyPhotoAssets(ArrayList<AssetBrief> source) {
        ArrayList<AssetBrief> result = new ArrayList<AssetBrief>();

        for (AssetBrief asset : source) {
            if (asset.getAssetType() == AssetType.Image) {
                result.add(asset);
            }
        }

        return result;
    }

    /**
     * Returns a new list without the assets whose isBroken is true.
     */
    protected ArrayList<AssetBrief> removeBrokenAssets(ArrayList<AssetBrief> source) {
        ArrayList<AssetBrief> result = new ArrayList<AssetBrief>();

        for (AssetBrief asset : source) {
            if (!asset.isBroken()) {
                result.add(asset);
            }
        }

        return result;
    }

    /**
     * Derives the type from the URL's extension alone. For example, ".../clip.mp4" gives the
     * extension "mp4", which gives "video/mp4". A URL with no known extension gives null.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /**
     * First tries an app that handles this MIME type. If none resolves, it falls back to the
     * in-app VideoPlayerActivity. Any failure to navigate is rethrown as AssetNotCallableException
     * carrying the MIME type, which a caller can pass to showNotCallableMessage.
     */
    protected void playVideoOrAudioAsset(AssetBrief asset) throws AssetNotCallableException {
        String assetUrl = asset.getUri();
        String mimeType = getMimeType(assetUrl);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(assetUrl));
        // Adds the MIME type to the intent, so activity resolution can match on type as well as on
        // the URI.
        intent.setDataAndType(Uri.parse(assetUrl), mimeType);

        if(!isCallable(intent)) {
            intent = VideoPlayerActivity.createOpeningIntent(this, assetUrl, asset.getAssetType());
        }

        try {
            NavigationUtil.navigateToActivity(this, intent);
        } catch (Exception e) {
            throw new AssetNotCallableException(mimeType);
        }
    }

    protected void showNotCallableMessage(String mimeType) {
        ToastNotification.showNotification(String.format(MetlifeApplication.getInstance().getString(R.string.no_viewer_found), mimeType));
    }

    /**
     * Downloads the file first and then opens the local copy. Failures here show a toast through
     * showNotCallableMessage and do not throw.
     */
    protected void showDocumentAsset(AssetBrief asset) throws AssetNotCallableException {
        String[] url = {asset.getUri()};

        new DownloadFileFromUrlTask(this, asset.getNameUnused(), new DownloadFileFromUrlTask.IDownloadedFileListener() {
            @Override
            public void OnDownloadComplete(String file) {
                File downloadedFile = new File(file);
                Uri uri = Uri.fromFile(downloadedFile);

                String assetUrl = uri.toString();
                String mimeType = getMimeType(assetUrl);
                // When the local file URI yields no MIME type, the bare extension (for example
                // "pdf") is used as the type string.
                if(mimeType == null || mimeType.equals("")) {
                    mimeType = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                }
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, mimeType);
                if (!isCallable(intent)) {
                    showNotCallableMessage(mimeType);
                } else {
                    try {
                        NavigationUtil.navigateToActivity(CollectionActivityBase.this, intent);
                    } catch (Exception e) {
                        showNotCallableMessage(mimeType);
                    }
                }
            }
        }).execute(url);
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities in CATEGORY_DEFAULT, which are the ones an
     * implicit startActivity can launch. An empty or null result means no app can open the intent.
     */
    private boolean isCallable(Intent intent){
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() != 0;
    }

    /**
     * Called with the id of each removed asset and of each reloaded asset. The other overload gets
     * the reloaded AssetBrief itself.
     */
    protected abstract void refresh(long assetId);
    protected abstract void refresh(AssetBrief asset);
}
