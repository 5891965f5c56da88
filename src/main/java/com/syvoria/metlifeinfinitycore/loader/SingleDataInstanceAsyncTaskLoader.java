package com.syvoria.metlifeinfinitycore.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that keeps its last result: a restart delivers it again and loads only when there is
 * none yet or the content changed. A replaced or reset Cursor result is closed here.
 */
public abstract class SingleDataInstanceAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    private D mData;

    public SingleDataInstanceAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            releaseData(data);
            return;
        }

        D oldData = mData;
        mData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldData != null && oldData != data) {
            releaseData(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }

        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        if (data != mData) {
            releaseData(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        releaseData(mData);
        mData = null;
    }

    private void releaseData(D data) {
        if (data instanceof Cursor && !((Cursor) data).isClosed()) {
            ((Cursor) data).close();
        }
    }
}
