/*
 * A SpaceWarningDialog using the low-on-space layout, whose ok button just dismisses it.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.R;

public class LowOnSpaceDialog extends SpaceWarningDialog
{
	public LowOnSpaceDialog(Context context)
	{
		super(context, R.layout.dialog_low_on_space);
	}
}
