/*
 * Lists the contact's email addresses. Tapping one stores it as the contact's selected email,
 * dismisses the dialog and calls dialogPositive, while cancel dismisses and calls dialogNegative.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.ContactWithDesignate;
import com.syvoria.metlifeinfinitycore.common.interfaces.IDialogListener;

public class SelectEmailDialog extends DialogBase
{
	private ContactWithDesignate mContact;
	private IDialogListener mListener;

	public SelectEmailDialog(Context context, ContactWithDesignate contact, IDialogListener listener)
	{
		super(context, R.layout.dialog_pick_email);

		mContact = contact;
		mListener = listener;

		ListView listView = ((ListView) getView().findViewById(R.id.email_list));

		ArrayAdapter<String> emailListAdapter = new ArrayAdapter<>
				(
						context,
						R.layout.listview_email,
						R.id.text_view,
						contact.getEmailList()
				);

		listView.setAdapter(emailListAdapter);

		View cancel = getView().findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tryDismiss();
				mListener.dialogNegative();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				// The choice is stored before the listener runs, so dialogPositive can read it
				// from the same contact object.
				mContact.setSelectedEmail(mContact.getEmailList().get(position));
				tryDismiss();
				mListener.dialogPositive();
			}
		});
	}

	/**
	 * Makes the background fully opaque, 255 of 255, instead of the base's 130. The override reads
	 * no fields, which is required because the base constructor calls it before they are set.
	 */
	@Override
	protected int getAlpha()
	{
		return 255;
	}
}
