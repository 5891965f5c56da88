/*
 * Draws white ring outlines that grow and fade out, centered horizontally and placed up from the
 * bottom edge, one ring per addCircle call. Each ring is a Circle driven by a 1.5 second
 * AnimatorSet through its radius, alpha and strokeMultiplier setters. setRadius invalidates the
 * host view, so every animation frame redraws all rings in the shared mCircles list. A ring leaves
 * the list when its animation ends. The center is computed on the first draw that has a non-zero
 * width.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syvoria.metlifeinfinitycore.R;

import java.util.ArrayList;
import java.util.List;

public class RecordAudioCirclesView extends View {
	List<Circle> mCircles = new ArrayList<Circle>();
	int mWidth;
	int mHeight;
	int mInitialRadius;
	int mTotalRadius;
	int mCenterCircleX;
	int mCenterCircleY;
	int mStrokeWidth;
	
	/**
	 * Each ring owns its Paint, so alpha and stroke width are per ring. ObjectAnimator.ofInt finds
	 * the setters by reflection from the property names "radius", "alpha" and "strokeMultiplier",
	 * so those method names must stay as they are.
	 */
	private class Circle {
		int radius;
		int alpha;
		int strokeMultiplier;
		
		Paint paint;
		
		View parentView;
        
		public Circle(int r, int a, View parent, int strokeMult) {
			radius = r;
			alpha = a;
			strokeMultiplier = strokeMult;
			
			parentView = parent;
			
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        paint.setColor(Color.WHITE);
	        // Stroke width is the base dimension times the multiplier; for example, a base of 2 px
	        // with multiplier 3 gives 6 px.
	        paint.setStrokeWidth(mStrokeWidth * strokeMult);
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setAlpha(a);
		}
		
		public int getRadius() {
			return radius;
		}
		public void setRadius(int radius) {
			this.radius = radius;
			// Only the radius setter invalidates. Alpha and stroke changes still show because all
			// three properties animate in the same frames.
			parentView.invalidate();
		}
		public int getAlpha() {
			return alpha;
		}
		public void setAlpha(int alpha) {
			this.alpha = alpha;
			this.paint.setAlpha(alpha);
		}
		public int getStrokeMultiplier() {
			return strokeMultiplier;
		}
		public void setStrokeMultiplier(int strokeMultiplier) {
			this.strokeMultiplier = strokeMultiplier;
			this.paint.setStrokeWidth(mStrokeWidth * strokeMultiplier);
		}
	}
	
	public RecordAudioCirclesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public RecordAudioCirclesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	private void initialize() {
		mInitialRadius = getContext().getResources().getDimensionPixelSize(R.dimen.audio_circle_radius);
		mTotalRadius = getContext().getResources().getDimensionPixelSize(R.dimen.audio_circle_full_radius);
		mStrokeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.audio_circle_stroke_width);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The size and center are cached once, so later size changes are not reflected. The center
		// Y places the starting ring its own radius plus the record-button bottom margin above the
		// bottom edge.
		if (mWidth<=0) {
			mWidth = getWidth();
			mHeight = getHeight();
			
			mCenterCircleX = (int)(mWidth/2);
			mCenterCircleY = mHeight - mInitialRadius - getContext().getResources().getDimensionPixelSize(R.dimen.margin_bottom_record_btn);
		}
		
		if (mWidth>0) {
			for (Circle circle:mCircles) {
				canvas.drawCircle(mCenterCircleX, mCenterCircleY, circle.radius, circle.paint); 
			}
		}
	}
	
	public void addCircle(final int strokeMultiplier) {
		// Clamps the multiplier to 1..4, so 0 becomes 1 and 7 becomes 4.
		int mult = strokeMultiplier;
		if (mult<1) mult = 1;
		if (mult>4) mult = 4;
		
		// Each ring starts at the initial radius with alpha 128 out of 255.
		final Circle circle = new Circle(mInitialRadius, 128, this, mult);
		mCircles.add(circle);
		           
		AnimatorSet set = new AnimatorSet();
		set.setDuration(1500);
        // Over the same 1.5 s, the radius grows to the full radius, alpha falls from 128 to 0, and
        // the stroke thins from mult to 1.
        set.playTogether(
        	    ObjectAnimator.ofInt(circle, "radius", mInitialRadius, mTotalRadius),
        	    ObjectAnimator.ofInt(circle, "alpha", 128, 0),
        	    ObjectAnimator.ofInt(circle, "strokeMultiplier", mult, 1)
        	  );
        set.addListener(new AnimatorListenerAdapter() {
        	@Override
        	public void onAnimationEnd(Animator animation) {
        		super.onAnimationEnd(animation);
        		// Removing the finished ring keeps the list from growing. The invalidate erases
        		// the ring's last frame.
        		mCircles.remove(circle);
        		invalidate();
        	}
        });
        set.start();
	}
}
