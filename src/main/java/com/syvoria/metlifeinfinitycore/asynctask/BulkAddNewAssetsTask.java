/*
 * Creates asset records for a batch of local files in one collection and queues an upload for
 * each. doInBackground looks up the collection brief by id, builds one Asset per path, and creates
 * them all in a single CachedData.addNewAssets call. It then pairs each result with its source
 * path by position to queue an UploadJob. onPostExecute returns the paths to the caller through
 * the activity result.
 */
package com.syvoria.metlifeinfinitycore.asynctask;

import android.app.Activity;
import android.content.Intent;

import com.syvoria.metlifeinfinitycore.ActionBarActivityBase;
import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.background.service.UploadService;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.Asset;
import com.syvoria.metlifeinfinitycore.common.CollectionBrief;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.common.UploadJob;
import com.syvoria.metlifeinfinitycore.common.UserIsNotLoggedException;
import com.syvoria.metlifeinfinitycore.enums.AssetType;
import org.javatuples.Triplet;

import java.io.File;
import java.util.ArrayList;

public class BulkAddNewAssetsTask extends ActivityAsyncTask<Triplet<Long, ArrayList<String>, AssetType>, Void, Boolean>
{
    ArrayList<String> mSelectedPaths;

    public BulkAddNewAssetsTask(ActivityBase activity)
    {
        super(activity);
    }

    @Override
    protected Boolean doInBackground(Triplet<Long, ArrayList<String>, AssetType> params) throws Exception {
        // The Triplet carries the collection id, the file paths and the asset type, in that order.
        AssetType assetType = params.getValue2();

        ArrayList<CollectionBrief> allCollections = CachedData.getAllCollections();
        // Stays null if no cached collection has the id, and each new asset then receives that
        // null.
        CollectionBrief collBrief = null;
        for(CollectionBrief c : allCollections)
        {
            if(c.getId() == params.getValue0())
            {
                collBrief = c;
                break;
            }
        }
        ArrayList<Asset> assetsToAdd = new ArrayList<Asset>();

        mSelectedPaths = params.getValue1();
        for(String filePath : mSelectedPaths)
        {
            // Each file sends a generic add event plus one for its type; any other type sends only
            // the generic event.
            mActivity.getGaTracker().sendEvent("ui_action", "Assets", "Add", 0L);
            switch (assetType)
            {
                case Image:
                    mActivity.getGaTracker().sendEvent("ui_action", "Assets","Images Added", 0L);
                    break;
                case Video:
                    mActivity.getGaTracker().sendEvent("ui_action", "Assets","Videos Added", 0L);
                    break;
                case Audio:
                    mActivity.getGaTracker().sendEvent("ui_action", "Assets","Audio files Added", 0L);
                    break;
            }
            Asset newAsset = new Asset();
            newAsset.setAssetType(assetType);
            newAsset.setFilePath(filePath);
            newAsset.addCollectionBrief(collBrief);
            newAsset.setName("-");
            newAsset.setDescription("");
            assetsToAdd.add(newAsset);
        }

        Object[] addedAssets = CachedData.addNewAssets(assetsToAdd).toArray();
        // Results are matched to requests by index below, so 3 paths must yield exactly 3 created
        // assets.
        if(addedAssets.length != assetsToAdd.size())
            throw new Exception("Wrong number of created assets returned from the server!");

        int index = 0;
        for(Asset assetToAdd : assetsToAdd)
        {
            Asset addedAsset = (Asset) addedAssets[index++];
            // Checked for each job; a missing or empty user id stops the remaining jobs with
            // UserIsNotLoggedException.
            String login = Settings.getLoggedUserId();
            if(login == null || login.equals(""))
                throw new UserIsNotLoggedException();

            // The hosting activity must be an ActionBarActivityBase or this cast fails.
            UploadService uploadService = ((ActionBarActivityBase)mActivity).getUploadService();
            File file = new File(assetToAdd.getFilePath());
            // The job pairs the created asset's id with the requested path and type; File.length()
            // gives the size in bytes, or 0 if the file is absent.
            uploadService.addNewJob(new UploadJob(login, assetToAdd.getAssetType(), addedAsset.getId(), assetToAdd.getFilePath(), EUploadJobStatus.WAITING, null, 0L, file.length(), -1L));
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Uses mSelectedPaths set in doInBackground, returned under "FilePaths" with RESULT_OK
        // before the activity closes.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("FilePaths", mSelectedPaths);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }
}
