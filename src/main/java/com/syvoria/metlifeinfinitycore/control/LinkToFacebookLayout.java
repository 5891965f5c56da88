/*
 * Wraps a checkbox that asks a listener to link or unlink an account instead of keeping the user's
 * tap. The inner layout is inflated and added in onFinishInflate, so it exists only for instances
 * inflated from XML. setLinked then shows the real state once the outcome is known.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvoria.metlifeinfinitycore.R;

import roboguice.RoboGuice;

public class LinkToFacebookLayout extends LinearLayout {
    private OnFacebookLinkingListener mOnFacebookLinkingListener;
    private CheckBox mLinkToFacebook;

    public LinkToFacebookLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkToFacebookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkToFacebookLayout(Context context) {
        super(context);

        if (!isInEditMode())
        {
            RoboGuice.injectMembers(context, this);
        }
    }

    public void setOnFacebookLinkingListener(OnFacebookLinkingListener listener)
    {
        mOnFacebookLinkingListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        View view = inflate(getContext(), R.layout.control_link_to_facebook, null);

        initView(view);

        addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        super.onFinishInflate();
    }

    private void initView(View view)
    {
        mLinkToFacebook = (CheckBox) view.findViewById(R.id.link_to_facebook_toggler);

        // CheckBox has already toggled itself when this runs, so setChecked flips it back to the
        // state it had before the click. The listener is then told the opposite of that state: for
        // example, an unchecked box reports onLinking and stays unchecked until setLinked(true) is
        // called.
        mLinkToFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLinkToFacebook.setChecked(!mLinkToFacebook.isChecked());
                onFacebookLinking(!mLinkToFacebook.isChecked());
            }
        });
    }

    /**
     * Does nothing when no listener is set.
     */
    private void onFacebookLinking(boolean isAboutToLink)
    {
        if (mOnFacebookLinkingListener != null)
        {
            if (isAboutToLink)
                mOnFacebookLinkingListener.onLinking();
            else
                mOnFacebookLinkingListener.onUnlinking();
        }
    }

    public void setLinked(boolean isLinked)
    {
        // Needs onFinishInflate to have run, since the checkbox is bound there.
        mLinkToFacebook.setChecked(isLinked);
    }

    public interface OnFacebookLinkingListener
    {
        void onLinking();

        void onUnlinking();
    }
}
