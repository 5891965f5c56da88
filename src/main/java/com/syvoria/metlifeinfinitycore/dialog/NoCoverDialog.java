/*
 * A SpaceWarningDialog showing the no-cover layout, closed by its ok button.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.content.Context;

import com.syvoria.metlifeinfinitycore.R;

public class NoCoverDialog extends SpaceWarningDialog
{
	public NoCoverDialog(Context context) {
		super(context, R.layout.dialog_no_cover);
	}
}
