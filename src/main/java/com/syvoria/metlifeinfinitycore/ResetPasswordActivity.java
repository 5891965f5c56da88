/*
 * Lets the user choose a new password after arriving from a reset-password link. onCreate wires
 * the submit button to attemptSubmit and starts loading the server configuration in the
 * background. attemptSubmit checks that both fields are filled, that the password passes the
 * configured validator and that the two fields match. Only then does it hide the keyboard and call
 * doResetPasswordAsync. That method takes the reset-link data RouterActivity cached in the
 * manually triggered slot, sets the new password on it, executes it off the main thread and runs
 * the returned action before closing the screen.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.inject.Inject;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.EmailLinkAction;
import com.syvoria.metlifeinfinitycore.cache.ResetPasswordEmailLinkData;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.FontEditText;
import com.syvoria.metlifeinfinitycore.control.FontTextView;
import com.syvoria.metlifeinfinitycore.control.ValidationBarLayout;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordActivity extends ActivityBase {

	FontEditText mPasswordText;
	FontEditText  mRetypePasswordText;
	@Inject IServerConfiguration mServerConfiguration;
	FontTextView mSubmitButton;
	ValidationBarLayout mValidationBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		mPasswordText = (FontEditText) findViewById(R.id.password_text);
		mRetypePasswordText = (FontEditText) findViewById(R.id.password_retype_text);
		mValidationBar = (ValidationBarLayout) findViewById(R.id.validation_bar_layout);
		mSubmitButton = (FontTextView) findViewById(R.id.submit_button);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attemptSubmit();				
			}
		});
		initializeServerConfiguration();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	 
    /**
     * Every check queues a Runnable instead of touching the fields directly, so all errors are
     * gathered first and then applied together; cancel becomes true whenever at least one task was
     * queued.
     */
    public void attemptSubmit() {
    	List<Runnable> uiErrorTasks = new ArrayList<Runnable>();
    	
    	// Earlier errors and the validation bar are cleared first, so a resubmission shows only
    	// the problems found now.
    	mPasswordText.setError(null);
        mRetypePasswordText.setError(null);
        mValidationBar.hide();

        String password = mPasswordText.getText().toString();
        String passwordRetype = mRetypePasswordText.getText().toString();

        boolean cancel = false;
        
        if (TextUtils.isEmpty(password)) {
        	uiErrorTasks.add(new Runnable() {			
				@Override
				public void run() {
					mPasswordText.setError(getString(R.string.error_field_required));
            		mPasswordText.requestFocus();					
				}
			});
        }

        if (TextUtils.isEmpty(passwordRetype)) {
        	uiErrorTasks.add(new Runnable() {			
				@Override                               
				public void run() {
					mRetypePasswordText.setError(getString(R.string.error_field_required));
            		mRetypePasswordText.requestFocus();					
				}
			});
        }        
        
        // The validator runs even on an empty password. If it rejects it, its task is queued after
        // the required-field task, and because the tasks run in order, its message replaces the
        // required one.
        if (!mServerConfiguration.getPasswordValidator().isValid(mPasswordText.getText().toString())) {
    		uiErrorTasks.add(new Runnable() {
				
				@Override
				public void run() {
					mPasswordText.setError(mServerConfiguration.getPasswordValidatorErrorMessage());
            		mPasswordText.requestFocus();					
				}
			});                
        }
        
        // The match check is skipped while any other error is pending, so a mismatch is reported
        // only once both fields are filled and the password passes the validator.
        if (uiErrorTasks.isEmpty() && !mPasswordText.getText().toString().equals(mRetypePasswordText.getText().toString())) {
        	uiErrorTasks.add(new Runnable() {			
				@Override                               
				public void run() {
					mRetypePasswordText.setError(getString(R.string.passwords_not_same));
					mRetypePasswordText.requestFocus();					
				}
			});
        }        
        
        if (!uiErrorTasks.isEmpty()) {
        	cancel = true;
        	// Called from the click handler on the main thread, runOnUiThread runs each task at
        	// once in list order, so the last queued task decides which field keeps focus.
        	for (Runnable runnable : uiErrorTasks) {
    			runOnUiThread(runnable);
    		}        	
        }               
        
        if (!cancel)
        {     
        	//hide keyboard
    		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(),0);
        	
            doResetPasswordAsync(password);        	        	
        }
    }
    
    private void doResetPasswordAsync(final String newPassword) {
    	new ActivityAsyncTask<Void, Void, EmailLinkAction>(this) {
				@Override
				protected EmailLinkAction doInBackground(Void params)
						throws Exception {										
					// The cast assumes the cached manually triggered data is a
					// ResetPasswordEmailLinkData, which holds when RouterActivity opened this
					// screen for the reset-password path.
					ResetPasswordEmailLinkData manualEmail = (ResetPasswordEmailLinkData) CachedData.getCachedManuallyTriggeredEmailLinkData();
					manualEmail.newPassword = newPassword;
					return manualEmail.execute();					
				}			
				
				@Override
				protected void onPostExecute(EmailLinkAction emailLinkAction) {
					super.onPostExecute(emailLinkAction);
					// The action returned by the link request decides where the user goes next;
					// finish then removes this screen from the back stack.
					emailLinkAction.execute(mActivity);
					finish();
				}				
			}.execute();
    }

    /**
     * Runs initialize on a background thread; nothing is done when it completes.
     */
    private void initializeServerConfiguration(){
    	new ActivityAsyncTask<Void, Void, Void>(ResetPasswordActivity.this){
			@Override
			protected Void doInBackground(Void params) throws Exception {		
				mServerConfiguration.initialize();
				return null;
			}		
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
			}			
		}.execute();
    }
}
