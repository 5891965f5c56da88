/*
 * Offers three ways to add a designate for an optional collection: a new designate, a new group,
 * or a pick from contacts. Each option dismisses the dialog, calls the listener's dialogPositive,
 * then starts the matching activity for a result, adding the collection id when there is one. The
 * cancel button and a system cancel call dialogNegative. The context must be an Activity, because
 * each option casts it to launch the next screen.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.EditDesignateActivity;
import com.syvoria.metlifeinfinitycore.EditGroupActivity;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.SelectContactActivity;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.common.Globals;
import com.syvoria.metlifeinfinitycore.common.interfaces.IDialogListener;
import com.syvoria.utilities.NavigationUtil;

public class SelectDesignateSourceDialog extends DialogBase
{
	private Context mContext;
	private IDialogListener mListener;

	public SelectDesignateSourceDialog(Context context, final Collection collection, final IDialogListener listener)
	{
		super(context, R.layout.dialog_pick_designate_source);

		mContext = context;
		mListener = listener;

		TextView newDesignate = ((TextView) getView().findViewById(R.id.new_designate));
		newDesignate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				mListener.dialogPositive();


				Intent intent = new Intent(mContext, EditDesignateActivity.class);
				Bundle bundle = new Bundle();
				// DesignateId is always 0 here, and CollectionId is added only when a collection
				// was given.
				bundle.putLong("DesignateId", 0);
				if (collection != null)
				{
					bundle.putLong("CollectionId", collection.getId());
				}
				intent.putExtras(bundle);
				NavigationUtil.navigateToActivityForResult((Activity) mContext, intent, Globals.EDIT_DESIGNATE_ACTIVITY);
			}
		});

		TextView newGroup = ((TextView) getView().findViewById(R.id.new_group));
		newGroup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				mListener.dialogPositive();

				// With no collection the group screen receives -1 instead of a collection id.
				long id = collection == null ? -1 : collection.getId();
				Intent intent = EditGroupActivity.createOpeningIntent(mContext, id);

				// Uses the literal request code 712 rather than a Globals constant, so the
				// caller's result handling has to match that number.
				NavigationUtil.navigateToActivityForResult((Activity) mContext, intent, 712);
			}
		});

		TextView fromContacts = ((TextView) getView().findViewById(R.id.from_contacts));
		fromContacts.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				mListener.dialogPositive();

				Intent intent = new Intent(mContext, SelectContactActivity.class);
				Bundle bundle = new Bundle();

				if (collection != null)
				{
					bundle.putLong("CollectionId", collection.getId());
				}

				intent.putExtras(bundle);
				NavigationUtil.navigateToActivityForResult((Activity) mContext, intent, Globals.SELECT_CONTACT_ACTIVITY);
			}
		});

		ImageButton cancel = ((ImageButton) getView().findViewById(R.id.cancel));
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				listener.dialogNegative();
			}
		});

		// A system cancel, such as the back key, lands here. The buttons use tryDismiss, which
		// dismisses rather than cancels, so they do not also trigger this listener, and
		// dialogNegative runs once per close.
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				listener.dialogNegative();
			}
		});
	}
}
