/*
 * Runs the app's sign-in screen, which first checks network connectivity and, if there is none,
 * only shows a dialog that closes the screen. Otherwise it wires the email/password form,
 * validates input, and hands a LoginMethodDelegate to doLoginAsync, which runs it on a background
 * ActivityAsyncTask and then either opens MainActivity or reports the failure in mValidationBar.
 * Facebook sign-in, account creation and the Facebook-link flow are driven by intent extras read
 * in onCreate and again in onNewIntent. Account creation and Facebook sign-in both wait on
 * checkForUpdate, which can block them with an upgrade dialog. In debuggable builds, the server
 * address typed into mServerSpinner is applied before each of these actions.
 */
package com.syvoria.metlifeinfinitycore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.inject.Inject;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.background.exception.ServerResponseErrorCodes;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.UserCredentials;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.FontTextView;
import com.syvoria.metlifeinfinitycore.control.ValidationBarLayout;
import com.syvoria.metlifeinfinitycore.dialog.MustUpgradeDialog;
import com.syvoria.metlifeinfinitycore.dialog.ShouldUpgradeDialog;
import com.syvoria.utilities.DebugUtils;
import com.syvoria.utilities.FacebookUtil;
import com.syvoria.utilities.IFacebookUtil;
import com.syvoria.utilities.NavigationUtil;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * mActivityTimer and getGaTracker are not declared here, so they come from ActivityBase.
 */
public class SplashActivity extends ActivityBase  
{
	/**
	 * checkForUpdate calls this either at once or when the should-upgrade dialog is dismissed;
	 * when an upgrade is mandatory it is never called.
	 */
	public interface OnCheckedForUpdateListener
	{
		void checkedForUpdate();
	}
	
	/**
	 * doLoginAsync(LoginMethodDelegate) runs this on a background thread, and any exception it
	 * throws is routed to that task's onException.
	 */
	public interface LoginMethodDelegate
	{
		void doLogin() throws Exception;
	}
	
	private static final String INTENT_LOGOUT = "LOGOUT";
	/**
	 * This extra is only read, in showForceLogoutMessage; none of the intent factories below set
	 * it.
	 */
	private static final String INTENT_LOGOUT_FORCED = "LogoutForced";
	private static final String FLAG_RELOGIN = "RELOGIN";	
	
	/**
	 * The three dialogs are kept in fields so that onPause can dismiss whichever ones are showing.
	 */
	private MustUpgradeDialog mMustUpgradeDialog;
	private ShouldUpgradeDialog mShouldUpgradeDialog;
	private AlertDialog mTimeoutNotificationDialog;
	private EditText mPasswordText;
	private ValidationBarLayout mValidationBar;
	private EditText mEmailText;
	/**
	 * This is looked up in onCreate even in release builds, but its text is only read when
	 * DebugUtils.isDebuggable() is true.
	 */
	private AutoCompleteTextView mServerSpinner;
	
	
	@Inject IServerConfiguration mServerConfig;
	@Inject IFacebookUtil mFacebookUtil;
	@Inject IPackageConfiguration mPackageConfiguration;
	
	public static Intent createOpeningIntent(Context context)
	{
		Intent intent = new Intent(context, SplashActivity.class);
		return intent;
	}

	/**
	 * Because FLAG_ACTIVITY_NEW_TASK is set, this intent can also be started from a Context that
	 * is not an Activity.
	 */
	public static Intent createRestartIntent(Context context)
	{
		Intent intent = createOpeningIntent(context);
		
		// Force intent to top level activity for the application
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	/**
	 * When this intent is received, onCreate or onNewIntent closes the Facebook session and shows
	 * the session-timeout notification.
	 */
	public static Intent createReloginIntent(Context context)
	{
		Intent intent = createRestartIntent(context);
		intent.putExtra(FLAG_RELOGIN, true);
		return intent;
	}
	
	/**
	 * INTENT_LOGOUT is read only in onNewIntent, so the logout runs when this intent is delivered
	 * to a screen that already exists.
	 */
	public static Intent createLogoutIntent(Context context)
	{
		Intent intent = createOpeningIntent(context);
		
		// Set intent to top level activity for the application 
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
		// Extra indicates logout
		intent.putExtra(INTENT_LOGOUT, true);
		return intent;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// cleanConfig is also called after a successful login and after a debug server override,
		// so the config is reset on every return to this screen.
		mServerConfig.cleanConfig();
	}
	
	@Override
	protected void onPause()
	{
		// Any dialog dismissed here is not restored on resume; a must-upgrade dialog comes back
		// only through another checkForUpdate.
		super.onPause();
		
        if(mTimeoutNotificationDialog != null)
        { 
            mTimeoutNotificationDialog.dismiss();              
        } 

		if (mMustUpgradeDialog != null)
			mMustUpgradeDialog.tryDismiss();
		
		if (mShouldUpgradeDialog != null)
			mShouldUpgradeDialog.tryDismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_splash);
		
		// Both link extras are read before the connectivity check, so they are set even when the
		// screen is about to close.
		mFacebookLinkMode = getIntent().getBooleanExtra(INTENT_FACEBOOK_LINK_MODE, false);
		mFacebookAccessToken = getIntent().getStringExtra(INTENT_FACEBOOK_ACCESS_TOKEN);
		
    	// Without a network, none of the views below get listeners, and the dialog's OK button
    	// calls finish().
    	if(!checkInternetConnection())
    	{
    		showNoInternetDialogAndFinish();
    	}
    	else
    	{
			LinearLayout serverSpinnerContainer = (LinearLayout) findViewById(R.id.serverSpinnerContainer);
			FontTextView signInButton = (FontTextView) findViewById(R.id.button_sign_in);
			TextView forgotPasswordButton = (TextView)findViewById(R.id.button_forgot_password);
			mServerSpinner = (AutoCompleteTextView)findViewById(R.id.serverSpinner);
			mPasswordText = (EditText)findViewById(R.id.password_text);
			mValidationBar = (ValidationBarLayout)findViewById(R.id.validation_bar_layout);
			mEmailText = (EditText)findViewById(R.id.email_text);
			
			mEmailText.requestFocus();
			
			mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
					// R.id.login matches the keyboard's custom action, and IME_NULL is what
					// arrives when a hardware Enter key is pressed.
					if (id == R.id.login || id == EditorInfo.IME_NULL) {
						attemptLogin();
						return true;
					}
					return false;
				}
			});
	
			forgotPasswordButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					Context context = SplashActivity.this;
					Intent openForgotPasswordActivityIntent = new Intent(SplashActivity.this, ForgotPasswordActivity.class);
					context.startActivity(openForgotPasswordActivityIntent);
				}
			});
			
			signInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) 
				{
					attemptLogin();
					// The analytics event is sent even when validation stops the login.
					getGaTracker().sendEvent("ui_action", "button_press", "Attempt Login", 0L);
				}
			});
			
			showForceLogoutMessage();
			
			// The shared watcher hides the validation bar as soon as either field is edited.
			mEmailText.addTextChangedListener(mValidationTextWatcher);
			mPasswordText.addTextChangedListener(mValidationTextWatcher);
	    	// The inherited activity timer is switched off on this screen; the login calls still
	    	// pass it on to CachedData.
	    	mActivityTimer.setEnabled(false);
	    	
            initDebugServerSpinner();

            View createAccountButton = findViewById(R.id.button_new_account);       
			createAccountButton.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) 
				{
					onCreateAccount();
				}
			});
			
			// In release builds the server field stays hidden and overrideServerAddressInDebugMode
			// does nothing.
			serverSpinnerContainer.setVisibility(DebugUtils.isDebuggable() ? View.VISIBLE : View.GONE);
			
			setupFacebookPanel();
			// Closing the Facebook session here makes a relogin start from a signed-out Facebook
			// state before the timeout notice is shown.
			if (getIntent().getBooleanExtra(FLAG_RELOGIN, false))
			{
		        mFacebookUtil.closeActiveSession();
				mTimeoutNotificationDialog = ToastNotification.sessionTimeoutNotification(this, false);
			}
			
    	}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	}
	
	//////////////////////////////////////////////////
	// Facebook
	
	private static final String INTENT_FACEBOOK_LINK_MODE = "FacebookLinkAccount";
	public static final String INTENT_FACEBOOK_ACCESS_TOKEN = "FacebookAccessToken";
	private String mFacebookAccessToken;

	private boolean mFacebookLinkMode;
	
	/**
	 * Sets the visibility of four views from two flags. For example, with Facebook integration on
	 * and mFacebookLinkMode true, the Facebook panel and instruction text are hidden, while the
	 * sign-in-or-register popup and the cancel button are shown.
	 */
	private void setupFacebookPanel()
	{
		View facebookPanel = findViewById(R.id.facebook_panel);
		View popupSignInOrRegister = findViewById(R.id.popup_signin_or_register);
		View cancelFacebookConnect = findViewById(R.id.button_cancel_facebook_connect);
		TextView loginInstructionText = (TextView)findViewById(R.id.text_login_instruction);

		if (mPackageConfiguration.integrateWithFacebook())
		{
			facebookPanel.setVisibility(!mFacebookLinkMode ? View.VISIBLE : View.GONE);
			popupSignInOrRegister.setVisibility(mFacebookLinkMode ? View.VISIBLE : View.GONE);
			loginInstructionText.setVisibility(!mFacebookLinkMode ? View.VISIBLE : View.GONE);
			
			cancelFacebookConnect.setVisibility(mFacebookLinkMode ? View.VISIBLE : View.GONE);
			// The instruction text is set even in link mode, where it is hidden.
			loginInstructionText.setText(R.string.or_use_infinity_account);			
		}
		else
		{
			facebookPanel.setVisibility(View.GONE);
			popupSignInOrRegister.setVisibility(View.GONE);
			loginInstructionText.setVisibility(View.VISIBLE);
			
			loginInstructionText.setText(R.string.sign_into_infinity_account);
			cancelFacebookConnect.setVisibility(View.GONE);			
		}
	}

	//////////////////////////////////////////////////
	// Validating login
	
	public void attemptLogin()
	{
		
		// The debug server override runs first, so both the login and the later cleanConfig target
		// the chosen address.
		overrideServerAddressInDebugMode();
		
		// Reset errors.
		mEmailText.setError(null);
		mPasswordText.setError(null);
        mValidationBar.hide();
		
		// Store values at the time of the login attempt.
		String email = mEmailText.getText().toString().toLowerCase();
		// The email is lower-cased before it is checked and sent, but the password is passed
		// exactly as typed.
		String password = mPasswordText.getText().toString();

		// The password is checked before the email, so when both are empty both fields get errors
		// and focusView ends up on the email field.
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) 
		{
			mPasswordText.setError(getString(R.string.error_field_required));
			focusView = mPasswordText;
			cancel = true;
            mValidationBar.setText(R.string.error_fill_all_fields);
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(email)) 
		{
			mEmailText.setError(getString(R.string.error_field_required));
			focusView = mEmailText;
			cancel = true;
            mValidationBar.setText(R.string.error_fill_all_fields);
		} 
		else if (!email.contains("@")) 
		{
			mEmailText.setError(getString(R.string.error_invalid_email));
			focusView = mEmailText;
            mValidationBar.setText(R.string.error_invalid_email);
			cancel = true;
		}

		// focusView is non-null whenever cancel is true, because every branch that sets cancel
		// also sets focusView.
		if (cancel) 
		{
			mValidationBar.show();
			focusView.requestFocus();
		} 
		else 
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden before the background login starts, so the validation
			// bar stays visible if the login fails.
			imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);

			// In link mode the typed credentials log in first, and then the stored Facebook token
			// is linked to that account.
			if(mFacebookLinkMode)
			{
				doLoginWithFacebookLink(new UserCredentials(email, password), mFacebookAccessToken);
			}
			else
			{
				doLoginAsync(new UserCredentials(email, password));
			}
		}
	}
	
	/**
	 * Clears the cached login and closes the Facebook session on a background task; there is no
	 * completion handler, so nothing changes on screen.
	 */
	private void doLogoutAsync()
	{		
		ActivityAsyncTask<Void, Void, Void> logoutTask = new ActivityAsyncTask<Void, Void, Void> (this)
		{
			@Override
			protected Void doInBackground(Void params) throws Exception 
			{
				CachedData.logoutUser();
				mFacebookUtil.closeActiveSession();
				return null;
			}			
		};
		logoutTask.execute();
	}
	
	private void doLoginAsync(final UserCredentials userCredentials)
	{		
		doLoginAsync(new LoginMethodDelegate()
		{
			@Override
			public void doLogin() throws Exception
			{
				CachedData.loginUser(userCredentials, mActivityTimer);
			}
		});
	}
	
	private void doLoginAsync(final String facebookAccessToken)
	{
		// The token is stored so that enterLinkToFacebookMode can pass it on if the server answers
		// with a LinkException.
		mFacebookAccessToken = facebookAccessToken;
		doLoginAsync(new LoginMethodDelegate()
		{
			@Override
			public void doLogin() throws Exception
			{
				CachedData.loginExternalUser(facebookAccessToken, mActivityTimer);
			}
		});
	}	
	
	private void doLoginWithFacebookLink(final UserCredentials userCredentials, final String token)
	{		
		doLoginAsync(new LoginMethodDelegate()
		{
			@Override
			public void doLogin() throws Exception
			{
				CachedData.loginUser(userCredentials, mActivityTimer);
				// The link call runs only if loginUser returned without throwing.
				CachedData.linkUserToFacebook(token);
			}
		});
	}
	
	/**
	 * Shared runner for all three login kinds: the delegate does the network work off the main
	 * thread, and success or failure is handled on the main thread.
	 */
	private void doLoginAsync(final LoginMethodDelegate loginMethod)
	{
		ActivityAsyncTask<Void, Void, Void> task = new ActivityAsyncTask<Void, Void, Void>(this)
		{
			@Override
			protected Void doInBackground(Void params) throws Exception 
			{
				loginMethod.doLogin();
				// The config is reset only after a successful login, because an exception from
				// doLogin skips this line.
				mServerConfig.cleanConfig();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				// Any exception from the analytics call or from navigation is shown in the
				// validation bar, not thrown.
				try
				{
					super.onPostExecute(result);
					
					getGaTracker().sendEvent("ui_action", "button_press", "Login", 0L);
					
					dispatchLoginNavigation();
				}
				catch (Exception ex)
				{
					mValidationBar.setText(ex.toString());
					mValidationBar.show();
				}
			}

			// A login that also linked Facebook goes to the spread-the-word screen; every other
			// login goes to the main opening screen.
			private void dispatchLoginNavigation()
			{
				Activity context = SplashActivity.this;
				if (mFacebookLinkMode)
				{
					NavigationUtil.navigateToActivity(context, MainActivity.createSpreadTheWordIntent(context));
				}
				else
				{
					NavigationUtil.navigateToActivity(context, MainActivity.createOpeningIntent(context));					
				}
			}
			
			@Override
			protected void onException(Exception ex)
			{
				// Server errors are split three ways: a LinkException, a pending SMS activation,
				// or any other message shown as HTML.
				if (ex instanceof BadApiResponseException)
				{
					BadApiResponseException badEx = (BadApiResponseException)ex;
					// This restarts the screen in link mode using the token stored by
					// doLoginAsync(String).
					if (badEx.getErrorName().equals("LinkException")) 
					{
						enterLinkToFacebookMode();
					}
					// If user has pending account activation
					else if(badEx.response.getErrors().get(0).ErrorCode == ServerResponseErrorCodes.SMS_USER_NOT_AUTHENTICATED)
					{
						// Get the activation info from the message
						String[] activationInfo = badEx.getMessage().split(":");

						// Get the email and password from the Edit text fields
						String email = mEmailText.getText().toString();
						String password = mPasswordText.getText().toString();
						String registrationId = activationInfo[1];
						String phoneNumber = null;
						
						if(activationInfo.length > 2)
						{
							phoneNumber = activationInfo[2];
						}

						Intent intent = ActivateAccountActivity.createOpeningIntent(SplashActivity.this, email, password, phoneNumber, registrationId);
			        	startActivity(intent);
					}
					else
					{
						// Only the first error in the response is shown; a null or empty message
						// gives an empty span instead of a call to Html.fromHtml.
						String errorHtml = badEx.response.getErrors().get(0).Message;
						Spanned htmlErrorSpan = (errorHtml != null && !errorHtml.equals("")) ? Html.fromHtml(errorHtml) : new SpannedString("");
						mValidationBar.setText(htmlErrorSpan);
						mValidationBar.show();
						mPasswordText.requestFocus();
					}
				}
				else
				{
					// These socket, timeout, DNS and SSL failures all map to the same no-network
					// message; any other exception is shown with its toString text.
					if ((ex instanceof SocketTimeoutException) || 
							(ex instanceof ConnectTimeoutException) || 
							(ex instanceof UnknownHostException) ||
							(ex instanceof SocketException) ||
							(ex instanceof SSLException))
					{
						mValidationBar.setText(R.string.userMessage_noNetwork);
					}
					else
					{
						String error = getString(R.string.exception_found) + ". " + ex.toString();
						mValidationBar.setText(error);
					}
					mValidationBar.show();
				}
			}
		};

		// From Honeycomb on, execute() runs tasks one at a time, so the login is sent to the
		// thread pool instead; the other tasks in this class still use execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else 
			task.execute();
	}

	private void showForceLogoutMessage() 
	{
		
		// A forced logout also closes the Facebook session before the non-cancellable
		// authentication-error dialog appears.
		boolean logoutForced = getIntent().getBooleanExtra(INTENT_LOGOUT_FORCED, false);
		if(logoutForced)
		{
			mFacebookUtil.closeActiveSession();
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
	
			dlgAlert.setMessage(getResources().getString(R.string.authentication_error_message));
			dlgAlert.setTitle(getResources().getString(R.string.authentication_error_title));
			dlgAlert.setPositiveButton(getResources().getString(R.string.ok),
			    new DialogInterface.OnClickListener() {
			        // The handler is empty; pressing the button only dismisses the dialog.
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    });
	
			dlgAlert.setCancelable(false);
			dlgAlert.create().show();
		}
	}
	
	@Override
	public void onActivityResult(int request, int response, Intent data)
	{
		super.onActivityResult(request, response, data);		
		// Forwarding the result lets the Facebook utility finish a sign-in flow that returns to
		// this activity.
		mFacebookUtil.onActivityResult(this, request, response, data);
	}
	
	//////////////////////////////////////////////////
	// Creating a new account
	
	private void onCreateAccount()
	{		
		overrideServerAddressInDebugMode();

		// Navigation waits until the server config is initialised and no upgrade blocks it.
		checkForUpdate(new OnCheckedForUpdateListener()
		{
			@Override
			public void checkedForUpdate()
			{				
				if(mFacebookLinkMode)
				{
					NavigationUtil.navigateToActivity(SplashActivity.this, RegistrationActivity.createFacebookLinkIntent(SplashActivity.this, mFacebookAccessToken));
				}
				else
				{
					NavigationUtil.navigateToActivity(SplashActivity.this, TutorialActivity.createOpeningIntent(SplashActivity.this, true));
				}
			}
		});		
	}	
	
	/**
	 * Initialises the server config in the background, then on the main thread picks one of three
	 * outcomes from the upgrade flags: block, prompt and continue on dismiss, or continue at once.
	 */
	private void checkForUpdate(final OnCheckedForUpdateListener onCheckedForUpdateListener) 
	{
		ActivityAsyncTask<Void, Void, Void> initializeConfigAsyncTask = new ActivityAsyncTask<Void, Void, Void>(this)
		{
			@Override
			protected Void doInBackground(Void arg0) throws Exception 
			{
				mServerConfig.initialize();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				if(mServerConfig.mustUpgrade())
				{
					// With a mandatory upgrade, the listener is dropped, so the pending action
					// never happens.
					mMustUpgradeDialog = new MustUpgradeDialog(SplashActivity.this);
					mMustUpgradeDialog.tryShow();
				}
				else if(mServerConfig.shouldUpgrade())
				{
					// The pending action runs only after the should-upgrade popup is dismissed,
					// whatever choice the user made.
					mShouldUpgradeDialog = new ShouldUpgradeDialog(SplashActivity.this, new PopupWindow.OnDismissListener()
					{						
						@Override
						public void onDismiss()
						{
							onCheckedForUpdateListener.checkedForUpdate();
						}
					});
					mShouldUpgradeDialog.tryShow();
				}
				else
				{
					onCheckedForUpdateListener.checkedForUpdate();
				}
			}
		};
		
		initializeConfigAsyncTask.execute();
	}	
	
	private void overrideServerAddressInDebugMode()
	{
		if(DebugUtils.isDebuggable())
		{
			// String.valueOf turns the field's Editable into the plain address text that is passed
			// to the application.
			String serverAddress = String.valueOf(mServerSpinner.getText());
			AutoTagLogger.v("Using ServerAddress:" + serverAddress);
			// The new URL is set on the application before cleanConfig, so the config reset
			// follows the address change.
			MetlifeApplication.getInstance().setServerUrl(serverAddress);
			mServerConfig.cleanConfig();
		}
	}
	
	//////////////////////////////////////////////////
	// Respond to activity state
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		
		// A logout intent and a relogin intent are handled independently, so one intent carrying
		// both extras triggers both.
		boolean logout = intent.getBooleanExtra(INTENT_LOGOUT, false);
		
		if(logout)
		{
			doLogoutAsync();
		}
		// singleTask: a relogin intent reaches the running screen here, not through onCreate.
		if (intent.getBooleanExtra(FLAG_RELOGIN, false))
		{
			mFacebookUtil.closeActiveSession();
			mTimeoutNotificationDialog = ToastNotification.sessionTimeoutNotification(this, false);
		}
		
		// Missing extras reset link mode to false and the token to null, and the panel is then
		// redrawn to match.
		mFacebookLinkMode = intent.getBooleanExtra(INTENT_FACEBOOK_LINK_MODE, false);
		mFacebookAccessToken = intent.getStringExtra(INTENT_FACEBOOK_ACCESS_TOKEN);
		
		setupFacebookPanel();
	}
	
	protected boolean checkInternetConnection() 
    {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network, which counts as disconnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }
	
	/**
	 * The dialog cannot be cancelled, so OK, which calls finish(), is the only way out.
	 */
	protected void showNoInternetDialogAndFinish()
	{
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
		
		dlgAlert.setMessage(getResources().getString(R.string.no_internet_message));
		dlgAlert.setTitle(getResources().getString(R.string.no_internet_title)); 
		dlgAlert.setPositiveButton(getResources().getString(R.string.ok),          
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		            finish();
		        }
		    });
		dlgAlert.setCancelable(false);
		dlgAlert.create().show();
	}
	
	//////////////////////////////////////////////////
	// Debug Server Spinner
	
	private void initDebugServerSpinner() {
		// With a threshold of 1, suggestions from server_arrays appear after one typed character;
		// the field starts with the package's debug server URL.
		if(DebugUtils.isDebuggable())
		{
			mServerSpinner = (AutoCompleteTextView)findViewById(R.id.serverSpinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, getResources().getStringArray(R.array.server_arrays));  
            mServerSpinner.setThreshold(1);
            mServerSpinner.setAdapter(adapter);
            mServerSpinner.setText(mPackageConfiguration.getDebugServerUrlBase());
		}
	}

    /**
     * Like account creation, Facebook sign-in applies the debug server and waits for the update
     * check first.
     */
    public void onFacebookSignIn(View view)
    {
		overrideServerAddressInDebugMode();

		checkForUpdate(new OnCheckedForUpdateListener()
		{
			@Override
			public void checkedForUpdate()
			{
		        signIntoFacebook();				
			}
		});
	}

	private void signIntoFacebook()
	{
        mFacebookUtil.loadGraphUser(this, new FacebookUtil.GraphUserListener()
        {
			@Override
			public void graphUserLoaded(Session session, GraphUser graphUser)
			{
				// The session's access token goes to doLoginAsync(String), which also stores it
				// for a possible link step.
				loginWithFacebook(session.getAccessToken());
			}
        });
	}

	private void loginWithFacebook(String access_token)
	{
		doLoginAsync(access_token);
	}

	private void enterLinkToFacebookMode()
	{
		// The activity's launch mode decides whether this reaches a new instance or onNewIntent;
		// both paths read the link extras.
		Intent facebookLinkIntent = createFacebookLinkIntent(this, mFacebookAccessToken);
		startActivity(facebookLinkIntent);
	}
	
	public static Intent createFacebookLinkIntent(Context context, String facebookAccessToken)
	{
		Intent facebookLinkIntent = createOpeningIntent(context);
		facebookLinkIntent.putExtra(INTENT_FACEBOOK_LINK_MODE, true);
		facebookLinkIntent.putExtra(INTENT_FACEBOOK_ACCESS_TOKEN, facebookAccessToken);
		
		return facebookLinkIntent;
	}
	
	public void cancelFacebookConnect(View view)
	{
        // Link mode is switched off, but mFacebookAccessToken keeps its value until the next
        // intent replaces it.
        mFacebookUtil.closeActiveSession();
		mFacebookLinkMode = false;
		setupFacebookPanel();
	}
	 
	
	//////////////////////////////////////////////////
	// Text change
	
	private TextWatcher mValidationTextWatcher = new TextWatcher() 
	{
		public void afterTextChanged(Editable s) { }

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		// Any change in the email or password field hides the validation bar; the other two
		// callbacks do nothing.
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			mValidationBar.hide(); 
		}			
	};
}
