/*
 * Shows the given layout as a dialog and makes its ok_button dismiss it, so every layout passed in
 * must contain a view with that id.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.content.Context;
import android.view.View;

import com.syvoria.metlifeinfinitycore.R;

public class SpaceWarningDialog extends DialogBase
{
	public SpaceWarningDialog(Context context, int layoutId)
	{
		super(context, layoutId);

		View gotItButton = getView().findViewById(R.id.ok_button);
		gotItButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
			}
		});
	}
}
