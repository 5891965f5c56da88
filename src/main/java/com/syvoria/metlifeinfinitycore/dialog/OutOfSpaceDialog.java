/*
 * A SpaceWarningDialog showing the out-of-space layout, closed by its ok button.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.R;

public class OutOfSpaceDialog extends SpaceWarningDialog
{
	public OutOfSpaceDialog(Context context)
	{
		super(context, R.layout.dialog_out_of_space);
	}
}
