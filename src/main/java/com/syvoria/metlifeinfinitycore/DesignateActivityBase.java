/*
 * Base for screens that list designates; it reloads a designate when an upload for its photo asset
 * finishes. onUploadJobChanged first runs the parent's handling, then finds the first designate
 * whose photo asset id matches the job. That designate is fetched from CachedData in a background
 * task, and the result goes to designateRefreshed on the UI thread. Subclasses supply the list
 * through getDesignates and apply the fresh copy in designateRefreshed.
 */
package com.syvoria.metlifeinfinitycore;

import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.service.EUploadJobStatus;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.DesignateBrief;
import com.syvoria.metlifeinfinitycore.common.UploadJob;

import java.util.ArrayList;

public abstract class DesignateActivityBase extends ActionBarActivityBase {

    protected abstract ArrayList<DesignateBrief> getDesignates();

    protected abstract void designateRefreshed(DesignateBrief designateBrief);

    @Override
    protected  boolean shouldReceiveUploadBroadcasts(){
        return true;
    }

    @Override
    public void onUploadJobChanged(UploadJob job) {
        super.onUploadJobChanged(job);

        // getDesignates may return null, as EditGroupActivity's does before its load finishes.
        // Only DONE jobs start a reload, and break limits that to the first matching designate.
        if(getDesignates() != null && job.getStatus() == EUploadJobStatus.DONE) {
            for (DesignateBrief designateBrief : getDesignates()) {
                if(designateBrief.getPhotoAssetId() == job.getAssetId()) {
                    refreshSingleDesignateAsync(designateBrief.getId());
                    break;
                }
            }
        }
    }

    private void refreshSingleDesignateAsync(final long designateId) {
        final ActivityAsyncTask<Long, Void, DesignateBrief> refreshSingleDesignateTask =
                new ActivityAsyncTask<Long, Void, DesignateBrief>(this) {

                    @Override
                    protected DesignateBrief doInBackground(Long id) throws Exception {
                        // Looks up by the captured designateId, which is the same value passed to
                        // execute.
                        return CachedData.getDesignateById(designateId);
                    }

                    @Override
                    protected void onPostExecute(DesignateBrief designateBrief) {
                        designateRefreshed(designateBrief);
                        super.onPostExecute(designateBrief);
                    }
                };

        // Posting execute to the UI thread lets this method be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSingleDesignateTask.execute(designateId);
            }
        });
    }
}
