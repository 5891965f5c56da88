/*
 * Lets the user leave Facebook login by setting a new password. The apply menu item validates the
 * two password fields, then runs UnlinkLoginFromFacebookTask with the new password. That task's
 * completion callback navigates back.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.asynctask.UnlinkLoginFromFacebookTask;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.utilities.NavigationUtil;
import com.syvoria.utilities.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

public class UnlinkFromFacebookActivity extends ActionBarActivityBase {

	private EditText mNewPasswortText;

	private EditText mRetypePasswortText;

	@Inject
	IServerConfiguration mServerConfiguration;

	public static Intent createOpeningIntent(Context context) {
		return new Intent(context, UnlinkFromFacebookActivity.class);
	}

	@Override
	protected int getActivityMenu() {
		return R.menu.activity_apply;
	}

	@Override
	protected boolean showBackButtonInActionBar() {
		return true;
	}

	@Override
	protected boolean showRightButtonInActionBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unlink_from_facebook);

		mNewPasswortText = (EditText) findViewById(R.id.text_new_password);
		mRetypePasswortText = (EditText) findViewById(R.id.text_retype_password);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// Both branches fall through to super, so the base class still sees every item.
		if (itemId == android.R.id.home) {
			NavigationUtil.navigateBack(this);
		} else if (itemId == R.id.mi_apply) {
			if (isFormValid()) {
				unlinkFromFacebook();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Collects each validation failure as a Runnable that displays it, and runs them all on the UI
	 * thread. Returns true only when none were produced.
	 */
	private boolean isFormValid() {

		List<Runnable> errors = new ArrayList<Runnable>();

		ValidationUtil.validateRequiredField(errors, mNewPasswortText);
		ValidationUtil.validateRequiredField(errors, mRetypePasswortText);

		// Format and match checks run only when both fields are filled. With one field empty, the
		// user sees just the required-field errors.
		if (errors.isEmpty()) {
			ValidationUtil.validatePasswordFormat(errors, mServerConfiguration, mNewPasswortText);
			ValidationUtil.validatePasswordsAreTheSame(errors, mRetypePasswortText, mNewPasswortText);
		}

		if (!errors.isEmpty()) {
			for (Runnable runnable : errors) {
				runOnUiThread(runnable);
			}

		}

		return errors.isEmpty();
	}

	private void unlinkFromFacebook() {

		// Only the first field is sent; the retyped field has already been checked to match it.
		String newPassword = mNewPasswortText.getText().toString();

		UnlinkLoginFromFacebookTask unlinkTask = new UnlinkLoginFromFacebookTask(UnlinkFromFacebookActivity.this, newPassword, new Runnable() {
			@Override
			public void run() {
				NavigationUtil.navigateBack(UnlinkFromFacebookActivity.this);
			}
		});

		unlinkTask.execute();

	}

}
