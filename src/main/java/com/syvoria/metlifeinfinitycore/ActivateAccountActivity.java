package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.UserCredentials;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.FontTextView;
import com.syvoria.metlifeinfinitycore.control.ValidationBarLayout;
import com.syvoria.utilities.ValidationUtil;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Account activation activity.
 * Activate the account using the SMS received.
 * Allow the user to resend the activation SMS after a period of time.
 */
public class ActivateAccountActivity extends ActivityBase 
{
	/**
	 * Intent extra keys. createOpeningIntent writes all four; the phone number drives the
	 * thank-you panel, email and password log the user in after activation, and the registration
	 * ID is sent on resend.
	 */
	private static final String INTENT_PHONE_NUMBER = "phonenumber";
	private static final String INTENT_REGISTRATION_ID = "registrationid";
	private static final String INTENT_PASSWORD = "password";
	private static final String INTENT_EMAIL = "email";
	
    /**
     * Activation text codes, for the given phone number.
     */
    private EditText mTokenText;
    
    /**
     * Resend activation code button.
     */
    private TextView mResendButton;

    @Inject private IServerConfiguration mServerConfiguration;
	@Inject private IPackageConfiguration mPackageConfiguration;
	
	private ValidationBarLayout mValidationBar;

    /**
     * Handler used to schedule the resend ticker.
     */
    private Handler mHandler = new Handler();

    /**
     * Seconds before resending the activation SMS.
     */
    private int mTick;

    /**
     * Initializes an intent, given an application context and the phone number
     * the registration was performed for.
     * 
     * @param ctx
     *             Context to use to open the activity.
     * @param rId
     * 		   The ID of the registration to activate.
     * @param phoneNumber
     *            Phone number the activation will be performed for.
     * @return An intent initialized to open this activity.
     */
    public static Intent createOpeningIntent(Context ctx, String email, String password, String phoneNumber, String rId)
    {
        // The caller must supply every extra it wants used later. A missing extra reads back as
        // null.
        Intent result = new Intent(ctx, ActivateAccountActivity.class);
        result.putExtra(INTENT_PHONE_NUMBER, phoneNumber);
        result.putExtra(INTENT_REGISTRATION_ID, rId);
        result.putExtra(INTENT_EMAIL, email);
        result.putExtra(INTENT_PASSWORD, password);

        return result;
    }
    
    /**
     * Any exception from initialize is printed and swallowed, so onCreate carries on even when the
     * configuration failed to load.
     */
    Runnable serverConfigurationInitializer = new Runnable()
    {
		@Override
		public void run() 
		{
			try
			{
				mServerConfiguration.initialize();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Start the resend countdown on the UI thread once initialize has returned.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					restartTicker();
				}
			});
		}
    	
    };

    /**
     * Runs initialize on a worker thread without waiting for it. The resend countdown is started
     * on the UI thread once it returns.
     */
    private void initializeServerConfiguration()
    {
		Thread thread = new Thread(serverConfigurationInitializer);
		thread.start();

    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Starts restartTicker once loaded, since it reads the resend timeout from this configuration.
		initializeServerConfiguration();
        setContentView(R.layout.activity_activate_account);
        
        mTokenText = (EditText)findViewById(R.id.activation_code_text);
        mResendButton = (TextView)findViewById(R.id.resend_button);
        mValidationBar = (ValidationBarLayout)findViewById(R.id.validation_bar_layout);
		// Must follow setContentView, because it looks up views in that layout.
		adjustPhoneNumberUI();
		
        
        // The activity timer is disabled on this screen. The same timer is later handed to
        // loginUser.
        mActivityTimer.setEnabled(false);
	}

    /**
     * Schedule the next tick of the seconds counter. When the tick runs with
     * the counter at one, the activation code resend functionality is
     * re-enabled. Otherwise, the counter is decremented and the next tick is
     * scheduled as per method name.
     */
    private void scheduleNextTick()
    {
        // Each tick is posted one second later, and the chain stops once the activity is
        // finishing. With a timeout of 30: ticks 1 to 29 count 30 down to 1 and show the count,
        // and tick 30 enables the button. That is about 30 seconds in all. The chain ends only
        // when the counter is exactly one.
        if (!isFinishing())
        {
            mHandler.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Ending here schedules no further tick, so the button stays enabled until
                        // restartTicker starts a new chain.
                        if (mTick == 1)
                        {
                            mResendButton.setEnabled(true);
                            mResendButton.setText(getString(R.string.resend));
                        }
                        else
                        {
                            mTick--;
                            mResendButton.setEnabled(false);
                            mResendButton.setText(
                                String.format(
                                    getString(R.string.resend_format),
                                    Integer.valueOf(mTick)
                                )
                            );

                            scheduleNextTick();
                        }
                    }
                },
                1000
            );
        }
    }


    private void adjustPhoneNumberUI() 
	{
		String phoneNumber = getIntent().getStringExtra(INTENT_PHONE_NUMBER);
		
		// A null or empty number leaves the thank-you panel untouched.
		if (phoneNumber != null && !phoneNumber.isEmpty())
		{
			// We have a phone number
	        View thanksPanel = findViewById(R.id.panel_thank_you);
	        thanksPanel.setVisibility(View.VISIBLE);
	        FontTextView phoneNumberText = (FontTextView) findViewById(R.id.text_phone_number);
	        // The number is wrapped in bold tags and parsed as HTML.
	        phoneNumberText.setText(Html.fromHtml("<b>" + phoneNumber + "</b>"));
		}
	}
    
    public void goBack(View view)
    {
        onBackPressed();
    }
    
    /**
     * Returns true only when no error task was queued. Error messages on the field are applied 500
     * ms later, after the error bar is shown. The SMS validator runs only on non-empty text.
     */
    public boolean validateFormOnTheClient()
    {
    	List<java.lang.Runnable> uiErrorTasks = new ArrayList<java.lang.Runnable>();

        ValidationUtil.validateRequiredField(uiErrorTasks, mTokenText);  
        
    	if(!mTokenText.getText().toString().equals(""))
    	{
    		if(!mServerConfiguration.getSmsValidator().isValid(mTokenText.getText().toString()))
    		{
    			uiErrorTasks.add(new Runnable()
    	        {
    	            @Override
    	            public void run()
    	            {
    	                mTokenText.setError(mServerConfiguration.getSmsValidatorErrorMessage());
    	            }
    	        });
    		}
    		else
    			mTokenText.setError(null);
    	}
    	else
    	{
    		// Clears the field error straight away. Any queued task runs 500 ms later, after this
    		// clear.
    		mTokenText.setError(null);
    	}
    	
    	boolean isValid = false;
        
        if (!uiErrorTasks.isEmpty())
        {
            // Schedule all the UI changes that notify errors        	
        	showErrorBar(getString(R.string.activation_cannot_be_completed));

            Handler h = new Handler();

            for (java.lang.Runnable r : uiErrorTasks)
            {
                // Every task gets the same 500 ms delay, so all field errors appear together.
                h.postDelayed(r, 500);
            }
        }
        else
        {
        	mValidationBar.hide();
        	isValid = true;
        }
        
        return isValid;
    }
    
    private void showErrorBar(String message)
    {
    	mValidationBar.setText(message);
    	mValidationBar.show();
    }
    
    public void submit(View view)
    {
        // The token is read on the UI thread before the background task starts.
        final String token = mTokenText.getText().toString();
        
        if(validateFormOnTheClient())
        {
        	ActivityAsyncTask<String, Void, Void> activateAccount =
                new ActivityAsyncTask<String, Void, Void>(this)
	        {
	            /**
	             * Invokes the API to activate the account, then logs the user in.
	             * 
	             * @param token
	             *             Token to use to activate the account.
	             */
	            @Override
	            protected Void doInBackground(String token)
	                throws Exception
	            {
	                // If activation throws, login is never attempted and onException reports the
	                // error.
	                CachedData.activateAccount(token);
	                
	                String email = getIntent().getStringExtra(INTENT_EMAIL);
	                String password = getIntent().getStringExtra(INTENT_PASSWORD);
		            
		            CachedData.loginUser(
		            	new UserCredentials(email,password), 
	            		mActivityTimer
		            );
	                return (null);
	            }
	
	            /**
	             * Manage post activation steps.
	             * 
	             * @param result
	             *             Ignored.
	             */
	            @Override
	            protected void onPostExecute(Void result)
	            {
	                super.onPostExecute(result);
	                
	                // start home activity
	                startActivity(MainActivity.createOpeningIntent(ActivateAccountActivity.this));
	            }

	            /**
	             * Show the error message in the validation bar.
	             * 
	             * @param ex
	             *            The exception we are going to process.
	             */
	            @Override
	            protected void onException(Exception ex)
	            {
	                handleExceptionInValidationBar(ex);
	            }
	        };
	        
	        activateAccount.execute(token);
        }
    }
    
    /**
     * Displays exception errors in the validation bar
     * @param ex
     */
    private void handleExceptionInValidationBar(Exception ex)
    {
    	// API errors show the first error's message as HTML and return focus to the token field.
    	// Network failures (timeouts, unknown host, socket, SSL) show a fixed no-network message.
    	// Anything else shows a generic prefix plus the exception text.
    	if(ex instanceof BadApiResponseException)
        {
        	BadApiResponseException badRepsonse = (BadApiResponseException)ex;
        	com.syvoria.metlifeinfinitycore.background.response.Error error = 
        		badRepsonse.response.getErrors().get(0);
        	String errorMessage = error.Message;
        	
        	// A null or empty message produces an empty bar rather than a failed HTML parse.
        	Spanned errorMessageHtml = errorMessage != null && !errorMessage.equals("") ? Html.fromHtml(errorMessage) : new SpannedString("");
        	
        	mValidationBar.setText(errorMessageHtml);
        	mValidationBar.show();
        	mTokenText.requestFocus();
        }
        else if ((ex instanceof SocketTimeoutException) ||
                 (ex instanceof ConnectTimeoutException) ||
                 (ex instanceof UnknownHostException) ||
                 (ex instanceof SocketException) ||
                 (ex instanceof SSLException))
        {
        	mValidationBar.setText(R.string.userMessage_noNetwork);
        	mValidationBar.show();
        }
        else
        {
        	String errorMessage = getString(R.string.exception_found) + ". " + ex.toString();
        	mValidationBar.setText(errorMessage);
        	mValidationBar.show();
        }
    }
    
    /**
     * Send a new activation code to the phone number provided during the initial registration.
     * Only requests the resend to the back-end.
     * 
     * @param view The reference to the 'Resend' link.
     */
    public void resendActivationCode(View view)
    {
    	// Read from the intent extra, so it is null when the opener did not supply one.
    	String registrationId = getIntent().getStringExtra(INTENT_REGISTRATION_ID);
        ActivityAsyncTask<String, Void, Void> activateAccountRetry =
            new ActivityAsyncTask<String, Void, Void>(this)
        {
            /**
             * Invoke the API to resend the activation code. If the operation
             * fails, an exception will be thrown to notify the issue.
             * 
             * @param registrationId
             *             Registration ID of the user.
             */
            @Override
            protected Void doInBackground(String registrationId)
                throws Exception
            {
                CachedData.activateAccountRetry(registrationId);

                return (null); // nothing to return
            }

            /**
             * Set the ticker and the 'Resend' link again.
             * 
             * @param result
             *             'null' reference to be ignored.
             */
            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                // The countdown restarts only on success. On failure the chain has already ended,
                // so the button stays enabled for another try.
                restartTicker();
            }

            /**
             * Show the error message in the validation bar.
             * 
             * @param ex
             *            The exception we are going to process.
             */
            @Override
            protected void onException(Exception ex)
            {
            	handleExceptionInValidationBar(ex);
            }
        };

        activateAccountRetry.execute(registrationId);
    }
    
    /**
     * Start the ticker again, for 'Resend' link.
     */
    private void restartTicker()
    {
        // Resets the counter from configuration, so that configuration must already be
        // initialized. See onCreate.
        mTick = mServerConfiguration.getSmsResendTimeoutInSeconds();
        scheduleNextTick();
    }
}
