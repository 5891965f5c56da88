/*
 * Base for no-argument tasks that run a success Runnable after normal completion and a failure
 * Runnable after an exception. Each is posted with runOnUiThread on the owning activity and
 * skipped when null.
 */
package com.syvoria.metlifeinfinitycore.asynctask;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;

public abstract class UIActionOnPostAsyncTask extends ActivityAsyncTask<Void, Void, Void>
{
    private Runnable mOnSuccessOperation;
    private Runnable mOnFailuireOperation;

    public UIActionOnPostAsyncTask(ActivityBase activity, Runnable postUIOperation, Runnable onFailureOperation)
    {
        super(activity);
        mOnSuccessOperation = postUIOperation;
        mOnFailuireOperation = onFailureOperation;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        invokePostOperation();
    }

    @Override
    protected void onException(Exception ex) {
        // The base exception handling runs before the failure callback is posted.
        super.onException(ex);
        if(mOnFailuireOperation != null)
            mActivity.runOnUiThread(mOnFailuireOperation);
    }

    private void invokePostOperation() {
        if (mOnSuccessOperation != null)
            mActivity.runOnUiThread(mOnSuccessOperation);
    }
}
