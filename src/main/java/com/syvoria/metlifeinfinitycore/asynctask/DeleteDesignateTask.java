/*
 * Deletes a designate through CachedData and, if that fails, offers the user a second attempt. The
 * first call passes false as the second argument. When the base task reports an exception, a
 * dialog shows the delete warning, and on OK a new background task repeats the delete with true.
 * Either successful path runs the optional post-operation; Cancel does nothing.
 */
package com.syvoria.metlifeinfinitycore.asynctask;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.interfaces.IResourceHandler;

public class DeleteDesignateTask extends ActivityAsyncTask<Void, Void, Void>
{
    private final long mDesignateId;
    private final IResourceHandler mResources;
    /**
     * Optional; stays null when the three-argument constructor is used, and invokePostOperation
     * then does nothing.
     */
    private Runnable mPostOperation;

    public DeleteDesignateTask(ActivityBase activity, IResourceHandler resources, long designateId) {
        super(activity);
        mDesignateId = designateId;
        mResources = resources;
    }

    public DeleteDesignateTask(ActivityBase activity, IResourceHandler resources, long designateId, Runnable postOperation) {
        this(activity, resources, designateId);
        mPostOperation = postOperation;
    }

    @Override
    protected Void doInBackground(Void aVoid) throws Exception {
        CachedData.deleteDesignate(mDesignateId, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        invokePostOperation();
    }

    @Override
    protected void onException(Exception ex) {
        // super.onException is not called, so this dialog is the whole failure handling for this
        // task.
        new AlertDialog.Builder(mActivity)
                .setMessage(mResources.getString(R.string.delete_designate_warning))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry runs as a separate task and reuses invokePostOperation, so
                        // callers get the same callback whichever attempt succeeds.
                        new ActivityAsyncTask<Void, Void, Void>(mActivity) {
                            @Override
                            protected Void doInBackground(Void aVoid) throws Exception {
                                CachedData.deleteDesignate(mDesignateId, true);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                invokePostOperation();
                            }
                        }.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog, and the post-operation is skipped.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void invokePostOperation() {
        if (mPostOperation != null) {
            mPostOperation.run();
        }
    }
}
