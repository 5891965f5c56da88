/*
 * Shows the broken-asset layout over an activity and wires its two buttons: delete removes the
 * given asset through AssetController and then closes the dialog, while close only dismisses it.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.view.View;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.AssetController;

public class BrokenAssetDialog extends DialogBase
{
	public BrokenAssetDialog(final ActivityBase activity, final long assetId)
	{
		super(activity, R.layout.dialog_broken_asset);

		View deleteButton = getView().findViewById(R.id.asset_delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Uses the activity and asset id captured by the constructor, and the dialog
				// closes only after this call returns.
				AssetController.deleteAssetFromSystem(activity, assetId);

				tryDismiss();
			}
		});

		View closeButton = getView().findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				tryDismiss();
			}
		});
	}
}
