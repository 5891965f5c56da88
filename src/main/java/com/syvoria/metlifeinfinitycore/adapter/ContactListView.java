package com.syvoria.metlifeinfinitycore.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This is the class the represents the xml components for the contacts grid adapter
 */
public class ContactListView
{
	/**
	 * Holder for the views of one contact row, filled by ContactListAdapter.initializeViewClass.
	 */
	protected TextView	name;
	protected ImageView	photo;
	protected Button button;
	protected boolean isDesignate;
}
