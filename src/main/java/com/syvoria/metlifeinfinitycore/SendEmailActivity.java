/*
 * Form for sending a contact-us message or a misuse report through CachedData.sendEmail. The
 * ReportMisuse extra, set by createOpeningIntent, picks the header text and is passed on with the
 * subject and message. submit validates both fields locally and sends in the background. On
 * success it replaces this screen with a confirmation screen.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.control.FontTextView;
import com.syvoria.metlifeinfinitycore.control.ValidationBarLayout;

import java.util.ArrayList;
import java.util.List;

public class SendEmailActivity extends ActivityBase {

	private EditText mSubjectText, mMessageText;
	private View mSubmitButton;
	private ValidationBarLayout mValidationBar;
	private ScrollView mScroll;
	private boolean reportAsMisuse = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_email);
		
		mScroll = (ScrollView) findViewById(R.id.main_scroll);
		mValidationBar = (ValidationBarLayout) findViewById(R.id.validation_bar_layout);
		mSubjectText = (EditText) findViewById(R.id.subject_line_text);
		mMessageText = (EditText) findViewById(R.id.message_text);
		mSubmitButton = findViewById(R.id.submit_button);
		
		reportAsMisuse = getIntent().getBooleanExtra("ReportMisuse", false);
		FontTextView headerTextView =  (FontTextView)findViewById(R.id.header_text);
		if (reportAsMisuse) {
			headerTextView.setText(R.string.report_misuse);
		}
		else {
			headerTextView.setText(R.string.contact_us);
		}
		
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();				
			}
		});
	}	
	
	/**
	 * The extra key must match the one read in onCreate.
	 */
	public static Intent createOpeningIntent(Context context, boolean reportAsMisuse) {
		Intent intent = new Intent(context, SendEmailActivity.class);
		intent.putExtra("ReportMisuse", reportAsMisuse);
		return intent;
	}
	
	private void submit() {
		if (validateFormOnTheClient()) {
			sendMail();
		}
	}
	
	/**
	 * Returns false when either field is empty. The shared error bar is shown and scrolled into
	 * view at once, while each empty field's own error is posted to appear 500 ms later.
	 */
	private boolean validateFormOnTheClient() {
    	List<Runnable> uiErrorTasks = new ArrayList<Runnable>();
        
        validateRequiredField(uiErrorTasks, mSubjectText);
        validateRequiredField(uiErrorTasks, mMessageText);                
        
        if (!uiErrorTasks.isEmpty()) {
        	showErrorBar(getString(R.string.error_fill_all_fields));
	        Handler handler = new Handler();
	        for (Runnable runnable : uiErrorTasks) {		       
	        	handler.postDelayed(runnable, 500);
	        }      	            	            	            	            	            
	        
	        return false;
        } else {
        	hideErrorBar();
        	return true;
        }
	}
	
	private void hideErrorBar() {
		mValidationBar.hide();		
	}
	
	private void showErrorBar(String error) {
		mValidationBar.setText(error);
        mValidationBar.show();
        mScroll.fullScroll(ScrollView.FOCUS_UP);
	}
	
	/**
	 * Queues a task for an empty field; otherwise clears the field's error now, so a field flagged
	 * earlier stops showing it.
	 */
	private void validateRequiredField(List<Runnable> uiErrorTasks, final EditText editText) {
    	if (TextUtils.isEmpty(editText.getText().toString())) {
			uiErrorTasks.add(new Runnable() {								
				@Override                               
				public void run() {
					editText.setError(getString(R.string.error_field_required));
				}
			});
        } else {
        	editText.setError(null);
        }        
    }
	
	private void sendMail() {
		mSubmitButton.setEnabled(false);
    	// The button stays disabled while the request runs. It is enabled again only on failure,
    	// because success finishes the activity.
    	new ActivityAsyncTask<Void, Void, Exception>(this) {
				@Override
				protected Exception doInBackground(Void params)
						throws Exception {			
					// The exception is returned rather than thrown, so onPostExecute can re-enable
					// the button and show its message in the error bar.
					try {
						CachedData.sendEmail(mSubjectText.getText().toString(), mMessageText.getText().toString(), reportAsMisuse);
						return null;
					} catch (Exception e) {
						return e;
					}					
				}
				
				@Override
				protected void onPostExecute(Exception result) {
					super.onPostExecute(result);
					if (result != null) {
						mSubmitButton.setEnabled(true);
						showErrorBar(result.getMessage());
					} else {
						openConfirmationScreen();
					}
				}				
			}.execute();
    }
	
	

	private void openConfirmationScreen() {
		Intent openConfirmationIntent = UserActionConfirmationActivity.createOpeningIntent(getContext(), R.string.message_has_been_send);
		startActivity(openConfirmationIntent);			
		finish();
	}
}
