/*
 * Panel subclass that adds nothing of its own; it only passes its constructor arguments through to
 * the base class.
 */
package com.syvoria.metlifeinfinitycore.control.SlidingPanel;

import android.content.Context;
import android.util.AttributeSet;

public class ImageButtonSlidingPanel extends SlidingPanel {
	public ImageButtonSlidingPanel(final Context ctxt, final AttributeSet attrs) { 
		super(ctxt, attrs); 
	}	
}
