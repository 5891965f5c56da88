/*
 * Shows a confirmation message chosen by resource id, with an optional bold email line. When
 * "ClearTopFlag" is set, a footer is shown and Back returns to SplashActivity with
 * FLAG_ACTIVITY_CLEAR_TOP instead of the usual back navigation.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.syvoria.metlifeinfinitycore.control.FontTextView;

public class UserActionConfirmationActivity extends ActivityBase {

	private boolean mClearTopFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_action_confirmation);

		FontTextView messageText = (FontTextView) findViewById(R.id.message_text);
		FontTextView emailText = (FontTextView) findViewById(R.id.email_text);
		View navigationFooter = findViewById(R.id.navigation_footer);

		if (getIntent().hasExtra("Email")) {
			// The email is wrapped in b tags and rendered via Html.fromHtml, so it appears bold.
			String email = String.format("<b>%s</b>", getIntent().getStringExtra("Email"));
			emailText.setText(Html.fromHtml(email));
		} else {
			emailText.setVisibility(View.GONE);
		}

		mClearTopFlag = getIntent().getBooleanExtra("ClearTopFlag", false);
		navigationFooter.setVisibility(mClearTopFlag ? View.VISIBLE : View.GONE);

		// Without a "MessageResourceId" extra, the registration_email_sent text is shown.
		messageText.setText(getIntent().getIntExtra("MessageResourceId", R.string.registration_email_sent));
	}

	public static Intent createOpeningIntent(Context ctx, int messageResourceId) {
		// Omits the email line and the clear-top behaviour.
		return createOpeningIntent(ctx, messageResourceId, null, false);
	}

	public static Intent createOpeningIntent(Context ctx, int messageResourceId, String email, boolean clearTopFlag) {

		Intent intent = new Intent(ctx, UserActionConfirmationActivity.class);

		intent.putExtra("MessageResourceId", messageResourceId);

		if (email != null) {
			intent.putExtra("Email", email);
		}

		if (clearTopFlag) {
			intent.putExtra("ClearTopFlag", true);
			// The same flag also clears this activity's own launch stack above an existing
			// instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		return intent;
	}

	@Override
	public void onBackPressed() {

		if (mClearTopFlag) {
			Intent home = new Intent(getContext(), SplashActivity.class);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
		} else {
			super.onBackPressed();
		}
	}
}
