/*
 * Builds, shows and returns a progress dialog whose content is the progress layout inflated into
 * the caller's ViewGroup, over a dark translucent window background, and the caller keeps the
 * returned Dialog to dismiss it later.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvoria.metlifeinfinitycore.R;

public class CustomProgressDialog
{
	public static Dialog show(Context context, ViewGroup innerView)
	{
		Dialog infinityDialog = new Dialog(context, R.style.Infinity_DialogWhite);

		// With a non-null innerView, inflate attaches the layout to that group and returns the
		// group itself, so innerView becomes the content view.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom_progress, innerView);
		infinityDialog.setContentView(dialogView);

		Drawable colorDrawable = new ColorDrawable(Color.BLACK);
		colorDrawable.setAlpha(200); //CUSTOM ALPHA FOR PROGRESS DIALOG
		infinityDialog.getWindow().setBackgroundDrawable(colorDrawable);

		infinityDialog.show();

		return infinityDialog;
	}
}
