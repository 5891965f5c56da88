/*
 * Sets the list height to the adapter's calculated height plus the height of the footer divider,
 * recomputed on each data change, so the list needs no scrolling; adapters without
 * IHeightCalculatingAdapter leave the height unchanged.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvoria.metlifeinfinitycore.R;

/*
List view that is auto-sized depending on the number of items it has,
so it always displays all items, rather than being scrollable.

It can also display a footer below the items.
 */
public class AutosizedListView extends ListView {

    private IHeightCalculatingAdapter mAdapter;
    /**
     * Taken from the list-header dimension and forced to zero when no footer is shown, so the
     * resize adds nothing for it.
     */
    private int mFooterHeight = 0;
    /**
     * Only the two-argument constructor reads the showFooter attribute; the other constructors
     * keep this default of true.
     */
    private boolean mShowFooter = true;

    public AutosizedListView(Context context) {
        super(context);
        init();
    }

    public AutosizedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.autosized_listview);
        // Read before init, because init decides from this flag whether to add the footer.
        mShowFooter = a.getBoolean(R.styleable.autosized_listview_showFooter, true);
        a.recycle();

        init();
    }

    public AutosizedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        mFooterHeight = (int)getContext().getResources().getDimension(R.dimen.height_list_header);

        if (mShowFooter) {
            View footer = createHeaderFooterView();
            // The footer is added in the constructor, before any setAdapter call.
            addFooterView(footer);
        } else {
            mFooterHeight = 0;
        }
    }

    private View createHeaderFooterView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.control_divider, null);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof IHeightCalculatingAdapter) {
            mAdapter = (IHeightCalculatingAdapter)adapter;
        } else {
            mAdapter = null;
        }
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
            ViewGroup.LayoutParams params = getLayoutParams();
            // For example, an adapter height of 300 plus a footer height of 48 sets the list
            // height to 348.
            params.height = mAdapter.calculateHeight() + mFooterHeight;
            setLayoutParams(params);
        }
    }
}
