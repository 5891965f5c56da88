/*
 * Inflates a progress-bar layout as this view's only child once XML inflation finishes, then sets
 * the inner progress view's width to a fraction of that child's measured width. setProgress reads
 * mMax, the child and the progress view, so it only works after onFinishInflate and gives a real
 * width only after the child has been measured. The changingColorEnabled attribute decides the
 * background: when enabled, setProgress switches between the limit and normal drawables; when
 * disabled, initView fixes it to the normal one.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvoria.metlifeinfinitycore.R;

public class ProgressBarLayout extends LinearLayout {
	private long mProgress;
	private long mMax;
	
	private View mView;
	private View mProgressView;
	
	private boolean mIsChangingColorsEnabled = true;
	
	/**
	 * Attributes are not read here, so changing colors stays enabled by default.
	 */
	public ProgressBarLayout(Context context) {
		super(context);
	}
	
	public ProgressBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setChangingColorEnabled(context, attrs);
	}
	
	public ProgressBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setChangingColorEnabled(context, attrs);
	}
	
	private void setChangingColorEnabled(Context ctx, AttributeSet attrs) {
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.ProgressBarLayout);
        
		mIsChangingColorsEnabled = (a.getBoolean(R.styleable.ProgressBarLayout_changingColorEnabled, true));
        
        a.recycle();
	}
	
	public void setMax(long max) {
		mMax = max;
	}
	
	public void setProgress(long progress, boolean isLimit) {
		mProgress = progress;
		// If mMax is 0, a positive progress gives Infinity, which is clamped to 1. A progress of 0
		// gives NaN, which skips the clamp and casts to width 0. Example: progress 150 of max 100
		// gives 1.5, which is clamped to 1.
		float value = (float)mProgress / (float)mMax;
		if (value > 1)
			value = 1;
		
		if (mIsChangingColorsEnabled)
			mProgressView.setBackgroundResource(isLimit ? R.drawable.progress_bar_limit : R.drawable.progress_bar_foreground);
		// Before the child is measured its width is 0, so the bar falls back to the minimum width
		// below.
		int width = (int)(mView.getMeasuredWidth() * value);
		
		int minWidth = (int)(getResources().getDimension(R.dimen.progress_bar_min_width));
		if (width < minWidth)
			width = minWidth;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		mProgressView.setLayoutParams(lp);
	}
	
	@Override
	protected void onFinishInflate() {
		// The layout is inflated with no root and added before super.onFinishInflate, so initView
		// can find the progress view right away.
		mView = inflate(getContext(), R.layout.control_progressbar, null);
		initView(mView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mView, lp);
		
		super.onFinishInflate();
	}
	
	private void initView(View v) {
		mProgressView = v.findViewById(R.id.progress);
		
		if (!mIsChangingColorsEnabled)
			mProgressView.setBackgroundResource(R.drawable.progress_bar_foreground);
	}
}
