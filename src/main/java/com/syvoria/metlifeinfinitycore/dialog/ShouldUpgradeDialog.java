/*
 * Shows the upgrade notice. Its ok button dismisses the dialog and then reports the dismissal to
 * an optional PopupWindow.OnDismissListener supplied by the caller.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.view.View;
import android.widget.PopupWindow;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;

public class ShouldUpgradeDialog extends DialogBase
{
	private final PopupWindow.OnDismissListener mOnDismissListener;

	public ShouldUpgradeDialog(ActivityBase activity, PopupWindow.OnDismissListener onDismissListener)
	{
		super(activity, R.layout.dialog_should_upgrade);

		mOnDismissListener = onDismissListener;

		View okButton = getView().findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				tryDismiss();

				onDismiss();
			}
		});
	}

	/**
	 * Only the ok button calls this, so closing the dialog another way, such as with the back key,
	 * never reaches the listener.
	 */
	private void onDismiss()
	{
		if(mOnDismissListener != null)
		{
			mOnDismissListener.onDismiss();
		}
	}
}
