/*
 * Serves as the base for the app's dialogs: the constructor builds a styled Dialog, inflates the
 * given layout as its content and tints the window white with an alpha a subclass can choose.
 * Subclasses reach the inflated view through getView to wire their buttons, and callers then use
 * tryShow and tryDismiss.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.syvoria.metlifeinfinitycore.R;

@SuppressWarnings("WeakerAccess ")
public class DialogBase
{
	private final Dialog mDialog;
	private final View mView;

	protected Dialog getDialog()
	{
		return mDialog;
	}

	protected View getView()
	{
		return mView;
	}

	public DialogBase(Context context, int layoutId)
	{
		mDialog = new Dialog(context, R.style.Infinity_DialogWhite);

		mView = View.inflate(context, layoutId, null);
		mDialog.setContentView(mView);

		Drawable colorDrawable = new ColorDrawable(Color.WHITE);
		// getAlpha is called here, inside the base constructor, so an override runs before
		// subclass fields are set and must not rely on them.
		colorDrawable.setAlpha(getAlpha());
		mDialog.getWindow().setBackgroundDrawable(colorDrawable);
	}

	/**
	 * Alpha is on the 0 to 255 scale, so 130 leaves the white background about half transparent.
	 */
	protected int getAlpha()
	{
		return 130;
	}

	/**
	 * Exceptions from show are swallowed, so a dialog that cannot attach to its window simply does
	 * not appear.
	 */
	public void tryShow()
	{
		try
		{
			mDialog.show();
		}
		catch (Exception ignore)
		{}
	}

	public void tryDismiss()
	{
		try
		{
			mDialog.dismiss();
		}
		catch (Exception ignore)
		{}
	}
}
