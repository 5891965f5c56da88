/*
 * A GridView that sets its own layout height from the adapter on each data change, so all items
 * are shown; this happens only when the adapter implements IHeightCalculatingAdapter, and other
 * adapters leave the height untouched.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class AutosizedGridView extends GridView {

    private IHeightCalculatingAdapter mAdapter;

    public AutosizedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AutosizedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutosizedGridView(Context context) {
        super(context);
        init();
    }

    private void init(){}

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof IHeightCalculatingAdapter) {
            mAdapter = (IHeightCalculatingAdapter)adapter;
        } else {
            mAdapter = null;
        }
        // A new observer is added on each call, and the adapter must not be null; resizing happens
        // only on data-change notifications, not when the adapter is first set.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                resizeListViewToShowAllItems();
            }
        });
        super.setAdapter(adapter);
    }

    private void resizeListViewToShowAllItems() {
        if (mAdapter != null) {
            // The view must already have layout params, which it gets once it is added to a
            // parent.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = mAdapter.calculateHeight();
            setLayoutParams(params);
        }
    }
}
