/*
 * Runs background work for an ActivityBase, showing the activity's progress dialog before the work
 * starts and hiding it when the task ends. Subclasses implement the one-argument doInBackground,
 * and the varargs override feeds it a single value. An exception thrown by that work cancels the
 * task and is handed to onException on the UI thread, which shows a toast and logs the message.
 */
package com.syvoria.metlifeinfinitycore.background;

import android.os.AsyncTask;
import android.view.ViewGroup;

import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;

public abstract class ActivityAsyncTask<Param, Progress, Result> extends AsyncTask<Param, Progress, Result> {
    protected ActivityBase mActivity;
    /**
     * Optional view passed to showProgressDialog; it stays null when the one-argument constructor
     * is used.
     */
    protected ViewGroup mDialogView;

    public ActivityAsyncTask(ActivityBase activity) {
        mActivity = activity;
    }

    public ActivityAsyncTask(ActivityBase activity, ViewGroup dialogView) {
        mActivity = activity;
        mDialogView = dialogView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mActivity != null) {
            mActivity.showProgressDialog(mDialogView);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Result doInBackground(Param... vals) {
        final Exception ex;
        Result res = null;
        try {
            Result result;
            // A Void[] argument array gives the abstract method null; otherwise only vals[0] is
            // passed and any further arguments are ignored, and an empty non-Void array skips the
            // work and returns null.
            if(vals instanceof Void[]) {
                result = doInBackground((Param) null);
            } else if(vals != null && vals.length >= 1) {
                result = doInBackground(vals[0]);
            } else {
                result = null;
            }
            res = result;
            return result;
        } catch(final Exception caught) {
            ex = caught;
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so onPostExecute
            // is not called with the null result of a failed run.
            cancel(false);
            if(mActivity != null) {
                // onException works with views and toasts, so it is posted to the UI thread
                // instead of running on this worker thread.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mActivity.hideProgressDialog();
                        onException(ex);
                    }
                });
            }
        }
        return res;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if(mActivity != null) {
            mActivity.hideProgressDialog();
        }
    }

    protected void onException(Exception ex) {
        mActivity.hideProgressDialog();
        if(ex instanceof BadApiResponseException) {
            ToastNotification.showNotification(ex.getMessage());
        }
        else {
            ToastNotification.showNotification(mActivity.getString(R.string.processing_task_failed));
        }
        AutoTagLogger.e(ex.getMessage());
    }

    protected abstract Result doInBackground(Param param) throws Exception;
}
