/*
 * Builds a ListView's content as a MergeAdapter. Header views go in first, then the caller adds
 * its own adapters, and setMergeAdapter appends an optional divider footer and the stored footer
 * views before installing the adapter. Headers and footers are only held as arrays until an
 * adapter is built, so they must be set before getNewMergeAdapter or setMergeAdapter runs. Helper
 * factories create section headers, dividers and fixed-height spacers for use as rows.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syvoria.metlifeinfinitycore.ActionBarActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.adapter.MergeAdapter;
import com.syvoria.metlifeinfinitycore.adapter.SingleStringAdapter;

import java.util.Arrays;

public class InfinityListView
    extends ListView
{
    private View        mBottomDivider;
    private View[]      mFooters;
    private View[]      mHeaders;
    private boolean     mShowBottomDivider = true;

    public InfinityListView( Context context)
    {
        super(context);
    }

    public InfinityListView( Context context, AttributeSet attrs )
    {
        super(context, attrs);
    }

    public InfinityListView( Context context, AttributeSet attrs, int defStyle )
    {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the stored header array rather than adding to it, and only adapters built
     * afterwards by getNewMergeAdapter pick it up.
     */
    public void addHeaderViews( View... views )
    {
        mHeaders = views;
    }

    /**
     * Like addHeaderViews, this replaces the stored array, which is read when setMergeAdapter
     * runs.
     */
    public void addFooterViews( View... views )
    {
        mFooters = views;
    }

    /**
     * Returns a fresh adapter holding just the headers, so adapters the caller adds afterwards
     * come after them.
     */
    public MergeAdapter getNewMergeAdapter()
    {
        MergeAdapter adapter = new MergeAdapter();

        if ( mHeaders != null && mHeaders.length > 0 )
        {
            adapter.addViews(Arrays.asList(mHeaders));
        }

        return adapter;
    }

    public void setMergeAdapter( MergeAdapter adapter )
    {
        setMergeAdapter( adapter, true );
    }

    /**
     * Appends footers after whatever the caller already added, so call it last. The divider footer
     * is added only below KitKat, and only when addDefaultFooter is true.
     */
    public void setMergeAdapter( MergeAdapter adapter, boolean addDefaultFooter )
    {
        if ( addDefaultFooter && mShowBottomDivider && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
        {
            adapter.addView( createDefaultFooterView() );
        }

        if ( mFooters != null && mFooters.length > 0 )
        {
            adapter.addViews( Arrays.asList( mFooters ) );
        }

        this.setAdapter( adapter );

        // When the hosting activity is an ActionBarActivityBase, it receives the list's scroll
        // events, replacing any scroll listener set earlier.
        if ( this.getContext() instanceof ActionBarActivityBase )
        {
            this.setOnScrollListener( (ActionBarActivityBase) this.getContext() );
        }
    }

    public View createDividerView()
    {
        return LayoutInflater.from( getContext() ).inflate( R.layout.control_divider, null );
    }

    public ListViewHeader createDefaultHeaderView( int stringResourceId )
    {
        ListViewHeader result = new ListViewHeader( getContext() );
        result.mTitleText.setText( stringResourceId );
        return result;
    }

    public ListViewHeader createExpandableHeaderView( int stringResourceId, View.OnClickListener expandClickListener )
    {
        ListViewHeader result = this.createDefaultHeaderView( stringResourceId );
        result.showDropdown( true );
        result.setOnDropdownClickListener( expandClickListener );
        return result;
    }

    /**
     * The height comes from a dimension resource converted to pixels. AbsListView.LayoutParams is
     * used because the spacer is placed as a list row.
     */
    public View createSpacer( int anyDimenValueResourceId )
    {
        View result = new View(this.getContext());
        result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                this.getContext().getResources().getDimensionPixelSize(anyDimenValueResourceId)));

        return result;
    }

    /**
     * Creates the divider on first use and returns that same View on later calls, so repeated
     * setMergeAdapter calls reuse one instance.
     */
    private View createDefaultFooterView()
    {
        if ( null == mBottomDivider )
        {
            mBottomDivider = createDividerView();
        }

        return mBottomDivider;
    }


    /**
     * Replaces the list content with the headers plus a single message row. The default divider
     * footer is skipped, but stored footers are still appended.
     */
    public void showEmptyState( int emptyTextMessage )
    {
        MergeAdapter mergeAdapter = getNewMergeAdapter();
        mergeAdapter.addAdapter(new SingleStringAdapter(getContext(), emptyTextMessage));
        setMergeAdapter(mergeAdapter, false);
    }

    /**
     * Zero height and a null drawable together remove the gap and line ListView draws between
     * rows.
     */
    public void hideDivider()
    {
        setDividerHeight(0);
        setDivider(null);
    }
}
