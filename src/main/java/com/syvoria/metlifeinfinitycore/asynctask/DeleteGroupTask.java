/*
 * Deletes one group by id through CachedData in the background, then runs the caller's optional
 * Runnable once the delete has completed without error.
 */
package com.syvoria.metlifeinfinitycore.asynctask;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;

public class DeleteGroupTask extends ActivityAsyncTask<Void, Void, Void>
{
    private final long mGroupId;
    private Runnable mPostOperation;

    public DeleteGroupTask(ActivityBase activity, long groupId, Runnable postOperation) {
        super(activity);
        mGroupId = groupId;
        mPostOperation = postOperation;
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        CachedData.deleteGroup(mGroupId);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        invokePostOperation();
    }

    private void invokePostOperation() {
        // A null postOperation is allowed and simply skipped.
        if (mPostOperation != null) {
            mPostOperation.run();
        }
    }
}
