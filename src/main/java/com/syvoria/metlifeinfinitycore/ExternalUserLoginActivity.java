/*
 * Collects an email, a temporary password and a new password typed twice, checks them on the UI
 * thread, and then runs an account activation in the background. attemptLogin validates the fields
 * and, only when every check passes, hides the keyboard and calls activateAccountAsync(). That
 * method wraps a LoginMethodDelegate built from the cached email-link data in an
 * ActivityAsyncTask. On success the task clears the injected server configuration, opens
 * SplashActivity and closes this screen. On failure onException puts a server, network or generic
 * message into the validation bar.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.cache.ActivateExternalUserEmailLinkData;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.FontTextView;
import com.syvoria.metlifeinfinitycore.control.ValidationBarLayout;
import com.syvoria.utilities.NavigationUtil;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

public class ExternalUserLoginActivity extends ActivityBase
{
    @Inject
    IPackageConfiguration mPackageConfiguration;

    @Inject
    IServerConfiguration mServerConfig;

    EditText mEmailText;

    EditText mTemporaryPasswordText;

    EditText mPasswordText;

    EditText mRetypePasswordText;

    ValidationBarLayout mValidationBar;


    public static Intent createOpeningIntent(Context context)
    {
        return new Intent(context, ExternalUserLoginActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.external_user_login_activity);

        mEmailText = (EditText) this.findViewById(R.id.email_text);
        mTemporaryPasswordText = (EditText) this.findViewById(R.id.temporary_password_text);
        mPasswordText = (EditText) this.findViewById(R.id.password_text);
        mRetypePasswordText = (EditText) this.findViewById(R.id.retype_password_text);
        mValidationBar = (ValidationBarLayout) this.findViewById(R.id.validation_bar_layout);

        // The activity timer inherited from ActivityBase is switched off for this screen.
        mActivityTimer.setEnabled(false);

        FontTextView signInButton = (FontTextView) findViewById(R.id.submit_button);
        signInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The analytics event is sent after attemptLogin() returns, on every press,
                // whether or not the input passed validation.
                attemptLogin();
                getGaTracker().sendEvent(
                        "ui_action",
                        "button_press",
                        "Attempt Login",
                        0L);
            }
        });
    }

    public void attemptLogin()
    {
        // Errors from an earlier press are cleared first, so only the current checks decide which
        // fields are marked.
        mEmailText.setError(null);
        mTemporaryPasswordText.setError(null);
        mPasswordText.setError(null);
        mRetypePasswordText.setError(null);

        String email = mEmailText.getText().toString().toLowerCase();
        String password = mPasswordText.getText().toString();
        String temporaryPassword =  mTemporaryPasswordText.getText().toString();
        String retypePassword = mRetypePasswordText.getText().toString();

        // Each failing check overwrites focusView, so focus lands on the last failing field in
        // check order: new password, temporary, retype, then email.
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password))
        {
            mPasswordText.setError(getString(R.string.error_field_required));
            focusView = mPasswordText;
            cancel = true;
        }
        if (TextUtils.isEmpty(temporaryPassword))
        {
            mTemporaryPasswordText.setError(getString(R.string.error_field_required));
            focusView = mTemporaryPasswordText;
            cancel = true;
        }
        if (TextUtils.isEmpty(retypePassword))
        {
            mRetypePasswordText.setError(getString(R.string.error_field_required));
            focusView = mRetypePasswordText;
            cancel = true;
        }
        else if (!TextUtils.isEmpty(temporaryPassword) && !TextUtils.equals(password, retypePassword))
        {
            // A mismatch is reported only when the retype field and the temporary password are
            // both filled. For example, temporary "t1", new "abc" and retype "abd" give
            // passwords_not_same, while an empty temporary password leaves only its required
            // error.
            mRetypePasswordText.setError(getString(R.string.passwords_not_same));
            focusView = mRetypePasswordText;
            cancel = true;
        }
        if (TextUtils.isEmpty(email))
        {
            mEmailText.setError(getString(R.string.error_field_required));
            focusView = mEmailText;
            cancel = true;
        }
        else if (!email.contains("@"))
        {
            // The only format rule is an '@' somewhere, so "a@" passes and "user.example" fails.
            mEmailText.setError(getString(R.string.error_invalid_email));
            focusView = mEmailText;
            cancel = true;
        }

        if (cancel)
            focusView.requestFocus();
        else
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the background work starts, so it does not cover the
            // validation bar when a result arrives.
            imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);

            activateAccountAsync();
        }
    }

    /**
     * The login step that the background task runs. It may throw, and a throw skips the
     * cleanConfig() call that follows it.
     */
    public interface LoginMethodDelegate
    {
        public void doLogin() throws Exception;
    }

    private void activateAccountAsync(final LoginMethodDelegate loginMethod)
    {
        ActivityAsyncTask<Void, Void, Void> task = new ActivityAsyncTask<Void, Void, Void>(this)
        {
            @Override
            protected Void doInBackground(Void voids) throws Exception
            {
                loginMethod.doLogin();
                // Reached only when doLogin() returns normally, so a refused attempt leaves the
                // server configuration as it was.
                mServerConfig.cleanConfig();
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                try
                {
                    super.onPostExecute(result);
                    // The analytics event, navigation and finish() all run after the base
                    // post-execute step; finish() removes this screen once activation has
                    // succeeded.
                    getGaTracker().sendEvent("ui_action", "button_press", "Login", 0L);

                    dispatchLoginNavigation();
                    finish();
                }
                catch (Exception ex)
                {
                }

            }

            private void dispatchLoginNavigation()
            {
                NavigationUtil.navigateToActivity(ExternalUserLoginActivity.this,
                        SplashActivity.createOpeningIntent(ExternalUserLoginActivity.this));
            }

            @Override
            protected void onException(Exception ex)
            {
                // A server-side rejection shows the first error's Message rendered as HTML, or an
                // empty bar when that message is null or empty. It also returns focus to the new
                // password field.
                if (ex instanceof BadApiResponseException)
                {
                    BadApiResponseException badEx = (BadApiResponseException) ex;
                    String message = badEx.response.getErrors().get(0).Message;
                    Spanned text = message != null && !message.equals("") ? Html.fromHtml(message) : new SpannedString("");
                    mValidationBar.setText(text);
                    mValidationBar.show();

                    mPasswordText.requestFocus();
                }
                else
                    if (ex instanceof SocketTimeoutException
                        || ex instanceof ConnectTimeoutException
                        || ex instanceof UnknownHostException
                        || ex instanceof SocketException
                        || ex instanceof SSLException)
                    {
                        // Timeouts, unresolved hosts, socket failures and SSL failures are all
                        // treated as lost connectivity and get one fixed message.
                        mValidationBar.setText(R.string.userMessage_noNetwork);
                        mValidationBar.show();
                    }
                    else
                    {
                        // Any other exception shows the generic text, then ". ", then the
                        // exception's toString().
                        String message = getString(R.string.exception_found) + ". " + ex.toString();
                        mValidationBar.setText(message);
                        mValidationBar.show();
                    }
            }
        };

        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor. The
        // thread pool lets this task start without waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    public void activateAccountAsync()
    {
        activateAccountAsync(new LoginMethodDelegate()
        {
            @Override
            public void doLogin() throws Exception
            {
                ActivateExternalUserEmailLinkData emailLinkData =
                        (ActivateExternalUserEmailLinkData) CachedData.getCachedManuallyTriggeredEmailLinkData();
                // Kept cached, so that a try the server refuses (a mistyped temporary password) can be repeated.
                CachedData.cacheManuallyTriggeredEmailLinkData(emailLinkData);
                // Only the two password fields are taken from the form; the rest of the request
                // comes from the cached link data.
                emailLinkData.password = mPasswordText.getText().toString();
                emailLinkData.temporaryPassword = mTemporaryPasswordText.getText().toString();
                // The action shows the server's message; it may run here, as the toast is posted to the UI thread.
                emailLinkData.execute().execute(ExternalUserLoginActivity.this);
            }
        });
    }
}
