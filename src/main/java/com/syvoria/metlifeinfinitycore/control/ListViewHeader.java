/*
 * Section header row with a caption, an optional message shown when the section is empty, and an
 * optional arrow that toggles an expanded flag. Tapping the handle area flips mExpanded and the
 * arrow image only while the arrow is visible, then forwards the click to the registered listener.
 * The empty message and the arrow share space: showing the message hides the arrow, and hiding the
 * message restores the arrow from isDropDownVisible.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvoria.metlifeinfinitycore.R;

public class ListViewHeader extends LinearLayout
{
    public FontTextView mTitleText;
    public FontTextView mEmptyText;
    public ImageView    mDropDown;
    /**
     * Starts true, and only expandCollapse flips it.
     */
    public boolean      mExpanded   = true;

    private LinearLayout mHandle;
    /**
     * Remembers the requested arrow visibility so hideEmptyText can restore it after showEmptyText
     * has hidden the arrow.
     */
    private boolean isDropDownVisible = false;
    private View.OnClickListener expandedCollapsedListener;
    private View mControlView;

    /**
     * Only this constructor inflates and binds the child views. The attribute-based constructors
     * leave them null, so methods that touch the children need an instance built here.
     */
    public ListViewHeader( Context context )
    {
        super(context);
        mControlView = inflate(getContext(), R.layout.control_listview_header, null);
        initView(mControlView);
        addView(mControlView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ListViewHeader( Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListViewHeader( Context context, AttributeSet attrs, int defStyle )
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    private void initView(View view)
    {
        mTitleText = (FontTextView) view.findViewById( R.id.caption );
        mEmptyText = (FontTextView) view.findViewById( R.id.empty_text );
        mDropDown = (ImageView) view.findViewById( R.id.expand_collapse_image );
        mHandle = (LinearLayout) view.findViewById(R.id.handle);
        mHandle.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                expandCollapse();
            }
        });
    }

    public void setOnDropdownClickListener( View.OnClickListener listener )
    {
        expandedCollapsedListener = listener;
    }

    public void showDropdown( boolean show )
    {
        isDropDownVisible = show;
        mDropDown.setVisibility( isDropDownVisible ? View.VISIBLE: View.GONE );
    }

    private void showEmptyText( int stringResourceId )
    {
        mEmptyText.setText(stringResourceId);
        mEmptyText.setVisibility(View.VISIBLE);
        mDropDown.setVisibility(View.GONE);
    }

    /**
     * isEmpty chooses between showing stringResourceId and hiding the message; the id is ignored
     * when isEmpty is false.
     */
    public void setEmptyTextVisibility( boolean isEmpty, int stringResourceId )
    {
        if ( isEmpty )
        {
            showEmptyText( stringResourceId );
        }
        else
        {
            hideEmptyText();
        }
    }

    public void hideEmptyText()
    {
        mEmptyText.setVisibility( View.GONE );
        mDropDown.setVisibility( isDropDownVisible ? View.VISIBLE: View.GONE );
    }

    /**
     * The gate is the arrow's actual visibility, so a header that is showing its empty text can't
     * be toggled even with the dropdown enabled. An up arrow marks expanded and a down arrow
     * collapsed. The listener receives mHandle as the clicked view.
     */
    public void expandCollapse()
    {
        if ( mDropDown.getVisibility() == View.VISIBLE )
        {
            mExpanded = !mExpanded;
            mDropDown.setImageResource( mExpanded?R.drawable.icon_arrow_up:R.drawable.icon_arrow_down );

            if ( expandedCollapsedListener != null )
            {
                expandedCollapsedListener.onClick(mHandle);
            }
        }
    }
}
