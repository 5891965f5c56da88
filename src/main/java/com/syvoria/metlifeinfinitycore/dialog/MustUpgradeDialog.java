package com.syvoria.metlifeinfinitycore.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;

/**
 * Blocks the app until it is upgraded: it cannot be cancelled, and its button opens the app's
 * store page while the dialog stays up. No listener is ever called.
 */
public class MustUpgradeDialog extends DialogBase
{
	public MustUpgradeDialog(final ActivityBase activity)
	{
		super(activity, R.layout.dialog_must_upgrade);

		getDialog().setCancelable(false);

		View okButton = getView().findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent storeIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName()));
				activity.startActivity(storeIntent);
			}
		});
	}
}
