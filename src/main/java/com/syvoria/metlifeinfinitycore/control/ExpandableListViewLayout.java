/*
 * A vertical layout with a caption handle, a count text, an optional empty-state text and a list
 * that the handle collapses and expands. Caption, texts, count formats and the expanding switch
 * come from XML attributes. Views are looked up in onFinishInflate, so setAdapter must come after
 * inflation. On each data change of the adapter, the empty state and the count are refreshed.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.adapter.AutosizedListAdapter;

public class ExpandableListViewLayout extends LinearLayout {

    private View mView;
    private TextView mCounterTextView;
    private TextView mEmptyTextView;

    private ImageView mExpandCollapseImageView;
    private View.OnClickListener mHandleClickListener;
    private View mHandle;
    private ListView mList;
    /**
     * Starts expanded, with the list visible.
     */
    private boolean mExpanded = true;
    private String mCaption;
    private String mEmptyText;
    private boolean mExpandingEnabled;
    private String mCounterSingularFormat;
    private String mCounterPluralFormat;
    private ListAdapter mAdapter;

    public ExpandableListViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableListViewLayout(Context context, AttributeSet attrs) {
        // Only this constructor reads the styled attributes; with the other constructors the texts
        // stay null and mExpandingEnabled stays false.
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.expandable_listview);
        mCaption = a.getString(R.styleable.expandable_listview_caption);
        mEmptyText = a.getString(R.styleable.expandable_listview_emptyText);
        // When the attribute is absent, expanding defaults to enabled.
        mExpandingEnabled = a.getBoolean(R.styleable.expandable_listview_enableExpanding, true);
        mCounterSingularFormat = a.getString(R.styleable.expandable_listview_counterSingularFormat);
        mCounterPluralFormat = a.getString(R.styleable.expandable_listview_counterPluralFormat);

        a.recycle();
    }

    public ExpandableListViewLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        mView = inflate(getContext(), R.layout.control_listview_expandable, null);
        initView(mView);
        addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.onFinishInflate();
    }

    private void initView(View v) {
        TextView caption = (TextView) v.findViewById(R.id.caption);
        caption.setText(mCaption);

        mCounterTextView = (TextView) v.findViewById(R.id.counter);
        // The count stays blank until the first data change.
        mCounterTextView.setText("");

        mEmptyTextView = (TextView) v.findViewById(R.id.empty_text);
        mEmptyTextView.setText(mEmptyText);
        // Before any data arrives, the empty text shows whenever one is configured.
        mEmptyTextView.setVisibility(mEmptyText != null ? View.VISIBLE : View.GONE);

        mExpandCollapseImageView = (ImageView) v.findViewById(R.id.expand_collapse_image);
        mHandleClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                expandCollapse();
            }
        };
        mHandle = v.findViewById(R.id.handle);
        // When expanding is disabled, the handle gets no click listener, so the list cannot be
        // collapsed.
        mHandle.setOnClickListener(mExpandingEnabled ? mHandleClickListener : null);
        mList = (ListView) v.findViewById(R.id.list);
    }

    /**
     * Flips the state and syncs the arrow and the list visibility; an up arrow means expanded.
     */
    private void expandCollapse() {
        mExpanded = !mExpanded;
        mExpandCollapseImageView.setImageResource(mExpanded ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
        mList.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
    }

    public void setAdapter(final AutosizedListAdapter adapter) {
        // mAdapter is set only inside the observer, so it stays null until the first data-change
        // notification, and the helpers below only run after it is set.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mAdapter = adapter;
                showOrHideEmptyText();
                updateCounterText();
            }
        });
        mList.setAdapter(adapter);
    }

    private void showOrHideEmptyText() {
        // When empty: mExpanded is set to false and then flipped back to true by expandCollapse,
        // and the lines below override its visibility changes. The final state is expanded, with
        // the list and arrow hidden and the handle not clickable.
        if (mAdapter.getCount() == 0) {
            mExpanded = false;
            expandCollapse();
            mEmptyTextView.setVisibility(mEmptyText != null ? View.VISIBLE : View.GONE);
            mExpandCollapseImageView.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
            mHandle.setOnClickListener(null);
        } else {
            // A non-empty list is shown with an up arrow whatever its earlier collapse state, and
            // the handle is clickable again only when expanding is enabled.
            mEmptyTextView.setVisibility(View.GONE);
            mExpandCollapseImageView.setVisibility(mExpandingEnabled ? View.VISIBLE : View.GONE);
            mList.setVisibility(View.VISIBLE);
            mExpandCollapseImageView.setImageResource(R.drawable.icon_arrow_up);
            mHandle.setOnClickListener(mExpandingEnabled ? mHandleClickListener : null);
        }
    }

    private void updateCounterText() {
        // Both formats must be non-empty; otherwise the count text is left as it was.
        if (mCounterSingularFormat != null && !mCounterSingularFormat.equals("")
                && mCounterPluralFormat != null && !mCounterPluralFormat.equals("")) {
            int count = mAdapter.getCount();
            // Counts 0 and 1 use the singular format, and larger counts use the plural one; for
            // example, a count of 3 is passed to the plural format.
            if (count < 2) {
                mCounterTextView.setText(String.format(mCounterSingularFormat,
                        count));
            } else {
                mCounterTextView.setText(String.format(mCounterPluralFormat,
                        count));
            }
        }

    }
}
