/*
 * A bar that starts hidden and shows a validation message when the caller asks. It inflates its
 * own layout, keeps a reference to the single text view, and exposes show, hide and text setters.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;

public class ValidationBarLayout extends FrameLayout {
    private TextView mValidationTextView;

    public ValidationBarLayout(Context context) {
        super(context);
    }

    public ValidationBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValidationBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        View view = inflate(getContext(), R.layout.control_validation_bar, null);
        initView(view);
        addView(view, new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The bar stays GONE until show() is called, so it takes up no space in the parent layout
        // before then.
        setVisibility(GONE);
        super.onFinishInflate();
    }

    private void initView(final View view) {
        mValidationTextView = (TextView) view.findViewById(R.id.validation_bar_text);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Both setters need onFinishInflate to have run first, because the text view is only looked up
     * there.
     */
    public void setText(CharSequence text) {
        mValidationTextView.setText(text);
    }

    /**
     * The int overload treats its argument as a string resource id, not as a number to print.
     */
    public void setText(int resourceId) {
        mValidationTextView.setText(resourceId);
    }
}
