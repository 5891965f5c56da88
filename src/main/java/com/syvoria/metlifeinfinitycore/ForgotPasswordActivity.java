/*
 * Lets a user request a password-reset email. Creating the screen starts a background
 * initialization of the injected server configuration, whose email validator and error message the
 * submit check uses later. A press runs validateEmail(), which shows the validation bar at once,
 * applies field errors 500 ms later, and lets only a passing address reach sendMail(). sendMail
 * sends the request in the background and hands any failure back as the task's result. On success
 * it opens a confirmation screen and closes this one.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.google.inject.Inject;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.ValidationBarLayout;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordActivity extends ActivityBase
{
    @Inject
    IServerConfiguration mServerConfiguration;

    private EditText mEmailText;
    private ValidationBarLayout mValidationBar;

    private View mSubmitButton;
    private ScrollView mScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mSubmitButton = findViewById(R.id.submit_button);
        mEmailText = (EditText) findViewById(R.id.email_text);
        mValidationBar = (ValidationBarLayout) findViewById(R.id.validation_bar_layout);
        mScroll = (ScrollView) findViewById(R.id.main_scroll);

        // Started before the click listener is set, and nothing here waits for it, so a press can
        // arrive before initialization ends.
        loadSettingsAsync();

        mSubmitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submit();
            }
        });
    }

    private void loadSettingsAsync()
    {
        new ActivityAsyncTask<Void, Void, Void>(this)
        {
            @Override
            protected Void doInBackground(Void voids) throws Exception
            {
                try
                {
                    // A failed initialization is only shown as a toast, posted to the UI thread
                    // because doInBackground runs off it; the task itself still finishes normally.
                    mServerConfiguration.initialize();
                }
                catch (final Exception ex)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ToastNotification.alertException(ForgotPasswordActivity.this, ex);
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    private void submit()
    {
        if (validateEmail())
        {
            sendMail();
        }
    }

    private void sendMail()
    {
        // Disabled while the request runs so repeated presses cannot send it twice. It is enabled
        // again only on failure, since success closes the screen.
        mSubmitButton.setEnabled(false);

        ActivityAsyncTask<Void, Void, Exception> task = new ActivityAsyncTask<Void, Void, Exception>(this)
        {
            @Override
            protected Exception doInBackground(Void voids) throws Exception
            {
                // Failures are returned as the task's result instead of thrown, so onPostExecute
                // handles both outcomes on the UI thread.
                try
                {
                    CachedData.sendForgotPassword(mEmailText.getText().toString());
                    return null;
                }
                catch (Exception ex)
                {
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Exception exception)
            {
                super.onPostExecute(exception);
                if (exception != null)
                {
                    mSubmitButton.setEnabled(true);
                    // The bar shows the exception's own message, which can be null for exceptions
                    // built without one.
                    showErrorBar(exception.getMessage());
                }
                else
                    openConfirmationScreen();
            }
        };
        task.execute();
    }

    private void openConfirmationScreen()
    {
        Intent openConfirmationIntent = UserActionConfirmationActivity.createOpeningIntent(getContext(),
                                                                                R.string.reset_password_message_send);
        startActivity(openConfirmationIntent);
        // Finishing here keeps Back on the confirmation screen from returning to the form.
        finish();
    }


    private boolean validateEmail()
    {
        // Field errors are collected as Runnables and applied later instead of being set at once.
        List<Runnable> uiErrorTasks = new ArrayList<>();

        validateRequiredField(uiErrorTasks, mEmailText);

        // The format check runs only on non-empty text, so an empty field gets only the required
        // error. For example, "" queues one task from validateRequiredField, and "abc" rejected by
        // the validator queues one task from here.
        if (!mEmailText.getText().toString().equals("") && !(mServerConfiguration.getEmailValidator().isValid(mEmailText
                                                                                                        .getText()
                                                                                                        .toString())))
        {
            uiErrorTasks.add(new Runnable()
            {
                @Override
                public void run()
                {
                    mEmailText.setError(mServerConfiguration.getEmailValidatorErrorMessage());
                }
            });
        }
        else
        {
            // When the field is empty this clears its error at once, and the queued required-field
            // error sets it again 500 ms later.
            mEmailText.setError(null);
        }

        if (!uiErrorTasks.isEmpty())
        {
            showErrorBar(getString(R.string.process_can_not_be_completed));
            // The Handler is created on the UI thread, so the queued tasks run there 500 ms later,
            // after the bar is already shown.
            Handler handler = new Handler();

            for (Runnable uiErrorTask : uiErrorTasks)
            {
                handler.postDelayed(uiErrorTask, 500);
            }

            return false;
        }
        else
        {
            hideErrorBar();
        }

        return true;
    }

    private void hideErrorBar()
    {
        mValidationBar.hide();
    }

    private void showErrorBar(String error)
    {
        mValidationBar.setText(error);

        mValidationBar.show();
        // Scrolls the form to its top after the bar is shown.
        mScroll.fullScroll(View.FOCUS_UP);
    }

    /**
     * Adds a deferred required-field error when the text is empty, and otherwise clears the
     * field's error immediately.
     */
    private void validateRequiredField(List<Runnable> uiErrorTasks, final EditText editText)
    {
        if (TextUtils.isEmpty(editText.getText().toString()))
        {
            uiErrorTasks.add(new Runnable()
            {
                @Override
                public void run()
                {
                    editText.setError(getString(R.string.error_field_required));
                }
            });
        }
        else
        {
            editText.setError(null);
        }
    }
}
