/*
 * Adds Facebook sign-up to the shared registration form. A Facebook access token can come from the
 * launching intent, saved state or a loaded Graph user. While the token is non-null, password
 * checks are skipped and the token goes to the server with the form. The user is then logged in
 * externally and sent to the main screen. Without a token, sign-up ends on an SMS activation or
 * email-sent confirmation screen. Link mode starts the Facebook load at once and hides the
 * Facebook panel.
 */
package com.syvoria.metlifeinfinitycore.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.ActivateAccountActivity;
import com.syvoria.metlifeinfinitycore.MainActivity;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.UserActionConfirmationActivity;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseSignUp;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.utilities.FacebookUtil;
import com.syvoria.utilities.IFacebookUtil;
import com.syvoria.utilities.ValidationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class FacebookRegistrationActivityBase extends RegistrationActivityBase {
    /**
     * Extra key read in onCreate; createFacebookLinkIntent sets it to true.
     */
    private static final String INTENT_FACEBOOK_LINK_MODE = "FacebookLinkAccount";
    /**
     * Serves as both the intent extra key and the saved-state key for the token.
     */
    private static final String EXTRA_FACEBOOK_SESSION_TOKEN = "facebookSessionToken";

    /**
     * Facebook results must reach it through onActivityResult, or loadGraphUser's callback never
     * arrives.
     */
    @Inject
    IFacebookUtil mFacebookUtil;

    private boolean mFacebookLinkMode;
    /**
     * Null means a plain email/password sign-up; this value picks the validation, the login step
     * and the screen after success.
     */
    private String mFacebookSessionToken;
    private View mFacebookPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFacebookLinkMode = getIntent().getBooleanExtra(INTENT_FACEBOOK_LINK_MODE, false);
        // On recreation, onRestoreInstanceState restores the saved token instead, so the intent
        // value does not overwrite it.
        if (savedInstanceState == null) {
            mFacebookSessionToken = getIntent().getStringExtra(EXTRA_FACEBOOK_SESSION_TOKEN);
        }

        if (mFacebookLinkMode) {
            // Starts the Graph user load immediately; the view argument is unused, so null is
            // acceptable.
            onFacebookSignUp(null);
        }

        // The layout must contain facebook_panel, or setVisibility throws NullPointerException.
        mFacebookPanel = findViewById(R.id.facebook_panel);
        mFacebookPanel.setVisibility(mPackageConfiguration.integrateWithFacebook() && !mFacebookLinkMode
                ? View.VISIBLE : View.GONE);

        // The policy checkbox is optional in layouts and hidden here; OldRegistrationActivity
        // shows it again after this runs.
        View policyCheck = findViewById(R.id.policy_checkbox);
        if(policyCheck != null) {
            policyCheck.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The token saved in onSaveInstanceState, null when none was picked up.
            mFacebookSessionToken = savedInstanceState.getString(EXTRA_FACEBOOK_SESSION_TOKEN);
        } else {
            mFacebookSessionToken = getIntent().getStringExtra(EXTRA_FACEBOOK_SESSION_TOKEN);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the token so a recreated activity keeps a Facebook sign-up that has already
        // started.
        outState.putString(EXTRA_FACEBOOK_SESSION_TOKEN, mFacebookSessionToken);
    }

    @Override
    protected void registerUser() {
        new ActivityAsyncTask<Void, Void, Long>(this) {
            @Override
            protected Long doInBackground(Void params) throws Exception {
                // A hidden checkbox keeps the answer given in the agreements flow.
                if (mContactCheckbox.getVisibility() == View.VISIBLE) {
                    allowContact = mContactCheckbox.isChecked();
                }
                int countryId;

                // With the picker hidden, -1 is sent; the same country id fills both country
                // parameters.
                if (showCountryPicker) {
                    countryId = ((LookupResponseItem) mCountrySpinner.getSelectedItem()).Id;
                } else {
                    countryId = -1;
                }
                UserResponseSignUp responseObject;
                try {
                    // The first attempt sends the stored mRegistrationId.
                    responseObject = CachedData.registerUser(mRegistrationId,
                            mEmailText.getText().toString(), mPasswordText.getText().toString(),
                            mFirstName.getText().toString(), mLastName.getText().toString(),
                            allowContact, mPhoneNumber.getText().toString(), countryId, countryId,
                            getBirthDateAsString(), mFacebookSessionToken);

                    // Logs in with the token once sign-up succeeds.
                    if (mFacebookSessionToken != null) {
                        CachedData.loginExternalUser(mFacebookSessionToken, mActivityTimer);
                    }
                } catch (BadApiResponseException badex) {
                    // If the server no longer knows that id, registration is retried with 0L, and
                    // any other API error reaches ActivityAsyncTask's error handling.
                    if (badex.getErrorName().equals("NotFoundException")) {
                        responseObject = CachedData.registerUser(0L,
                                mEmailText.getText().toString(), mPasswordText.getText().toString(),
                                mFirstName.getText().toString(), mLastName.getText().toString(),
                                allowContact, mPhoneNumber.getText().toString(), countryId, countryId,
                                getBirthDateAsString(), mFacebookSessionToken);
                        if (mFacebookSessionToken != null) {
                            CachedData.loginExternalUser(mFacebookSessionToken, mActivityTimer);
                        }
                    } else {
                        throw badex;
                    }
                }
                // The new user id becomes onPostExecute's argument.
                return responseObject.getData().Id;
            }

            @Override
            protected void onPostExecute(Long idLong) {
                super.onPostExecute(idLong);
                // The values are read before the password fields are cleared, so the activation
                // screen still gets the password.
                String phoneNumber = mPhoneNumber.getText().toString();
                String email = mEmailText.getText().toString();
                String password = mPasswordText.getText().toString();
                mPasswordText.setText("");
                mRetypePasswordText.setText("");

                // The stored id is reused by the next registerUser call.
                mRegistrationId = idLong;

                // A Facebook sign-up was already logged in during doInBackground, so it goes
                // straight to the main screen.
                if (mFacebookSessionToken != null) {
                    goToMainActivity();
                } else {
                    goToAccountRegisteredActivity(idLong, email, password, phoneNumber);
                }
            }
        }.execute();
    }

    private void goToMainActivity() {
        Intent openMainActivity = MainActivity.createSpreadTheWordIntent(FacebookRegistrationActivityBase.this);
        startActivity(openMainActivity);
    }

    private void goToAccountRegisteredActivity(Long idLong, String email, String password, String phoneNumber) {
        Intent confirmationIntent;
        // SMS activation needs both the package flag and a non-empty phone number; otherwise the
        // email-sent confirmation is shown.
        if (mPackageConfiguration.isSmsEnabled() && phoneNumber != null && !phoneNumber.isEmpty()) {
            confirmationIntent = ActivateAccountActivity.createOpeningIntent(
                    FacebookRegistrationActivityBase.this, email, password, phoneNumber, idLong.toString());
        } else {
            confirmationIntent = UserActionConfirmationActivity.createOpeningIntent(getContext(),
                    R.string.registration_email_sent, mEmailText.getText().toString(), true);
        }
        startActivity(confirmationIntent);
    }

    @Override
    protected boolean validateFormOnTheClient() {
        boolean isOK = super.validateFormOnTheClient();

        // Any error tasks the parent queued are dropped here; the parent's verdict survives only
        // through isOK.
        uiErrorTasks.clear();

        // The password fields are disabled after a Facebook load, so they are checked only without
        // a token.
        if (mFacebookSessionToken == null) {
            ValidationUtil.validateRequiredField(uiErrorTasks, mRetypePasswordText);

            // An empty retype is left to the required-field check above, so only a non-empty
            // mismatch adds this error.
            if (!mRetypePasswordText.getText().toString().equals("")
                    && !mRetypePasswordText.getText().toString().equals(mPasswordText.getText().toString())) {
                uiErrorTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        mRetypePasswordText.setError(getString(R.string.passwords_not_same));
                    }
                });
            } else {
                mRetypePasswordText.setError(null);
            }

            ValidationUtil.validateRequiredField(uiErrorTasks, mPasswordText);

            // The server-supplied validator runs only on a non-empty password, so each field
            // reports one error at most.
            if (!mPasswordText.getText().toString().equals("")
                    && !mServerConfiguration.getPasswordValidator().isValid(mPasswordText.getText().toString())) {
                uiErrorTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        mPasswordText.setError(mServerConfiguration.getPasswordValidatorErrorMessage());
                    }
                });
            } else {
                mPasswordText.setError(null);
            }
        }

        if (isOK && uiErrorTasks.isEmpty()) {
            hideErrorBar();
            return true;
        } else {
            showErrorBar(getString(R.string.registration_cannot_be_completed));

            // The Handler binds to the calling thread's looper, and each field error is applied
            // 500 ms after the error bar appears.
            Handler handler = new Handler();
            for (Runnable runner : uiErrorTasks) {
                handler.postDelayed(runner, 500);
            }
            // The runnables are already posted, so clearing only empties the list for the next
            // validation.
            uiErrorTasks.clear();

            return false;
        }
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Every result is forwarded whatever the request code; the Facebook helper must decide
        // what belongs to it.
        mFacebookUtil.onActivityResult(this, req, res, data);
    }

    public void onFacebookSignUp(View view) {
        mFacebookUtil.loadGraphUser(FacebookRegistrationActivityBase.this, new FacebookUtil.GraphUserListener() {
            @Override
            public void graphUserLoaded(Session session, GraphUser graphUser) {
                // Fills the form from the Graph user and disables the password fields, since this
                // sign-up uses the token instead.
                mFirstName.setText(graphUser.getFirstName());
                mLastName.setText(graphUser.getLastName());

                Object emailObj = graphUser.getProperty("email");
                // String.valueOf turns a missing email property into the text "null".
                mEmailText.setText(String.valueOf(emailObj));
                mPasswordText.setEnabled(false);
                mRetypePasswordText.setEnabled(false);

                try {
                    String birthdate = graphUser.getBirthday();
                    if (birthdate != null) {
                        // Facebook sends birthdays as MM/dd/yyyy, parsed here with the default
                        // locale.
                        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
                        Calendar date = Calendar.getInstance();
                        date.setTime(fmt.parse(birthdate));

                        int monthOfYear = date.get(Calendar.MONTH);

                        // Calendar.MONTH counts from 0, so March gives 2 and selects spinner
                        // position 3.
                        mBirthMonthSpinner.setSelection(monthOfYear + 1);

                        int year = date.get(Calendar.YEAR);
                        // With a first year of 1900, a 1985 birthday selects position 86.
                        mBirthYearSpinner.setSelection((year - mDateArraysHelper.getFirstYear()) + 1);
                    }

                    // The token is stored only after the birthday step; a ParseException leaves it
                    // unset and is only logged.
                    mFacebookSessionToken = session.getAccessToken();
                } catch (ParseException pex) {
                    AutoTagLogger.e(pex);
                }
            }
        });
    }

    /**
     * Creates an intent to open {@link com.syvoria.metlifeinfinitycore.registration.TCPPRegistrationActivity}.
     * The intent is configured so that it will link user account to an existing Facebook account.
     *
     * @param context Calling activity's context.
     * @return Built intent.
     */
    public static Intent createFacebookLinkIntent(Context context, String facebookAccessToken) {
        // Targets the TCPPRegistrationActivity subclass; onCreate reads both extras there.
        Intent result = new Intent(context, TCPPRegistrationActivity.class);
        result.putExtra(INTENT_FACEBOOK_LINK_MODE, true);
        result.putExtra(EXTRA_FACEBOOK_SESSION_TOKEN, facebookAccessToken);
        return result;
    }
}
