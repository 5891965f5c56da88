/*
 * Image button subclass whose only constructor takes a context; it adds no behaviour.
 */
package com.syvoria.metlifeinfinitycore.control.SlidingPanel;

import android.content.Context;
import android.widget.ImageButton;

public class SlidingPanelButton extends ImageButton{
	public SlidingPanelButton(final Context ctxt){
		super(ctxt); 
	}
}
