/*
 * Linear layout that slides itself in or out when toggle is called. The slide duration and the
 * axis come from XML attributes. Opening makes the panel visible and slides it in from its own
 * width or height offset. Closing slides it out by the same offset, and the collapse listener then
 * hides it.
 */
package com.syvoria.metlifeinfinitycore.control.SlidingPanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.syvoria.metlifeinfinitycore.R;

public class SlidingPanel extends LinearLayout {
	/**
	 * Slide duration in milliseconds. It is 300 unless the speed attribute overrides it.
	 */
	private int speed = 300;
	private boolean isOpen = false;
	private boolean isVerticalAnimation = false;

	public SlidingPanel(final Context ctxt, final AttributeSet attrs) {
		super(ctxt, attrs);
		TypedArray a = ctxt.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        speed = a.getInt(R.styleable.SlidingPanel_speed, 300);
        isVerticalAnimation = a.getBoolean(R.styleable.SlidingPanel_verticalAnimation, false);
        // The styled attribute array must be recycled once both values have been read.
        a.recycle();		
	}

	public void toggle() {
		// The flag is flipped first, so the branches below describe the state being entered. The
		// first call opens the panel, because the flag starts out false.
		isOpen = !isOpen;
        TranslateAnimation anim;			
        
        if(this.isVerticalAnimation){
        	if(this.isOpen){
    			this.setVisibility(VISIBLE);
    	        // Starts one full height below its resting place and moves up to zero offset.
    	        anim = new TranslateAnimation(0.0f, 0.0f, this.getHeight(), 0.0f);			
    		}else{
    			anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, this.getHeight());			
    			// Only the closing animation hides the view, and it does so when the animation
    			// ends, so the panel stays visible while it slides away.
    			anim.setAnimationListener(collapseListener);
    		}				
        } else {
    		if(this.isOpen){
    			this.setVisibility(VISIBLE);
    	        // For a width of 200 px, the panel enters from x offset 200 and moves to 0, that
    	        // is, from the right.
    	        anim = new TranslateAnimation(this.getWidth(), 0.0f, 0.0f, 0.0f);			
    		}else{
    			anim = new TranslateAnimation(0.0f, this.getWidth(), 0.0f, 0.0f);			
    			anim.setAnimationListener(collapseListener);
    		}			
        }
		
		anim.setDuration(speed);
        anim.setInterpolator(new AccelerateInterpolator(1.0f));
        this.startAnimation(anim);	
	}

	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			setVisibility(GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};
}
