/*
 * Lets the signed-in user view and edit account settings: email, name, phone, country, birth month
 * and year, inactivity and logout periods, a contact flag, password change, a local
 * confirm-deletes preference and a Facebook link. onResume always starts loadSettingsAsync, which
 * fetches lookups and user data from CachedData on a background thread and then binds them to the
 * views in onPostExecute. The apply menu item calls saveSettings, which builds an update request
 * from the views on the UI thread and then validates, saves and links to Facebook in a background
 * task. The static sIsSaveClicked flag blocks a second save until the running one finishes or
 * settings reload.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.inject.Inject;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.background.request.UserRequestUpdateDetails;
import com.syvoria.metlifeinfinitycore.background.response.ConfigResponse;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseDetailsData;
import com.syvoria.metlifeinfinitycore.background.response.UserSettingsResponseGetData;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.cache.ImageCache;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.DateArraysHelper;
import com.syvoria.metlifeinfinitycore.common.Settings;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.LinkToFacebookLayout;
import com.syvoria.utilities.DebugUtils;
import com.syvoria.utilities.FacebookUtil;
import com.syvoria.utilities.IFacebookUtil;
import com.syvoria.utilities.ILocaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Views and lookup lists are filled in onCreate and loadSettingsAsync; saveSettings reads them
 * back, so a save assumes the load already finished.
 */
public class EditSettingsActivity extends ActionBarActivityBase  {
	private EditText mChangeEmail;
	private EditText mChangePhone;
	private CheckBox mConfirmDeletes;
	private CheckBox mAllowContact;
	private EditText mOldPassword;
	private EditText mNewPassword1;
	private EditText mNewPassword2;
	private EditText firstName;
	private EditText lastName;
	private Spinner mBirthMonthSpinner;
	private Spinner mBirthYearSpinner;
	/**
	 * After bindSpinnerWithHint runs, this and mYears hold an extra hint item with Id -1 at index
	 * 0.
	 */
	private ArrayList<LookupResponseItem> mMonths;
	private ArrayList<LookupResponseItem> mYears;
	/**
	 * Kept in the same order as the country spinner's adapter, so a spinner position is also an
	 * index into this list.
	 */
	private ArrayList<LookupResponseItem> countries;
	private Spinner mInactivitySpinner;
    private Spinner mLogoutSpinner;
    private View mClearImageCacheView;
    private View mButtonClearImageCache;
    private EditText mBirthMonthValidation;
	private EditText mBirthYearValidation;
	private LinkToFacebookLayout mFacebookPanel;
	private View mPhoneNumberLayout;
	private ArrayList<LookupResponseItem> mInactivityPeriods;
    private ArrayList<LookupResponseItem> mLogoutPeriods;
    /**
     * Stays null if loading fails; onPostExecute then throws on first use and the error is shown
     * as an alert.
     */
    private UserSettingsResponseGetData mUserSettings;
	private UserResponseDetailsData mUserDetails;
    /**
     * Generic save failures are counted in mAttemptCount: with counts 0 and 1 the failure only
     * shows a toast, while the third failure, at count 2, is rethrown after the toast is queued.
     */
    protected static final int MAX_SAVE_RETRIES = 2;
	private Spinner countrySpinner;
	private View mCountrySpinnerHeader;
	private View mBirthDateHeader;
	private View mBirthHeaders;
	private View mBirthSpinners;

	@Inject
	IPackageConfiguration mPackageConfiguration;
	@Inject
	IServerConfiguration mServerConfiguration;
	@Inject
	ILocaleUtil mLocaleUtil;
	@Inject IFacebookUtil mFacebookUtil;
	
	/**
	 * Set from the server config in loadSettingsAsync and applied to the country views in
	 * settings2View.
	 */
	boolean showCountryPicker;

	/**
	 * Token from a successful Facebook login that is still to be sent to the server; null means
	 * there is no pending link.
	 */
	private String mFacebookAccessToken;
    
	/**
	 * Static, so one flag is shared by every instance of this activity; true while a save is
	 * running, which makes further apply clicks do nothing.
	 */
	public static boolean sIsSaveClicked;
	private int mAttemptCount = 0;

	@Override
	protected int getActivityMenu() {
		// This menu holds the mi_apply item handled in onOptionsItemSelected.
		return R.menu.activity_apply;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_settings);
		mChangeEmail = (EditText) findViewById(R.id.esa_change_email);
		mChangePhone = (EditText) findViewById(R.id.esa_phone_number);
		mConfirmDeletes = (CheckBox) findViewById(R.id.checkboxConfirmDeletes);
		mAllowContact = (CheckBox) findViewById(R.id.checkbox_allow_contact);
		mOldPassword = (EditText) findViewById(R.id.esa_old_password);
		mNewPassword1 = (EditText) findViewById(R.id.esa_edit_password1);
		mNewPassword2 = (EditText) findViewById(R.id.esa_edit_password2);
		mBirthMonthSpinner = (Spinner) findViewById(R.id.birth_month_spinner);
		mBirthYearSpinner = (Spinner) findViewById(R.id.birth_year_spinner);
		mInactivitySpinner = (Spinner) findViewById(R.id.inactivity_spinner);
        mLogoutSpinner = (Spinner) findViewById(R.id.logout_spinner);
		mClearImageCacheView = findViewById(R.id.clear_image_cache_view);
		mButtonClearImageCache = findViewById(R.id.button_clear_image_cache);
		mBirthMonthValidation = (EditText) findViewById(R.id.birth_month_validation);
		mBirthYearValidation = (EditText) findViewById(R.id.birth_year_validation);
		mFacebookPanel = (LinkToFacebookLayout) findViewById(R.id.facebook_panel);
		mPhoneNumberLayout = findViewById(R.id.phone_number_layout);
		firstName =(EditText) findViewById(R.id.esa_change_first_name);
		lastName = (EditText) findViewById(R.id.esa_change_last_name);
		countrySpinner =(Spinner) findViewById(R.id.country_spinner);
		mCountrySpinnerHeader = findViewById(R.id.country_spinner_header);
		mBirthDateHeader = findViewById(R.id.birthdate_change_header_settings);
		mBirthHeaders = findViewById(R.id.birthdate_headers_settings);
		mBirthSpinners = findViewById(R.id.birthdate_spinners_settings);
		
		mFacebookAccessToken = null;
		
		// A fresh screen starts with saving allowed and the failure count at zero, even if an
		// earlier instance left the static flag set.
		EditSettingsActivity.sIsSaveClicked = false;
		mAttemptCount = 0;
		
		DateArraysHelper dateArraysHelper = new DateArraysHelper(mPackageConfiguration, mLocaleUtil);
		mMonths = dateArraysHelper.createMonthsArray();
		mYears = dateArraysHelper.createYearsArray(this);
		// When birth date is hidden the two spinners get no adapter, and getBirthDateAsString
		// skips them because it checks the same setting.
		if (mPackageConfiguration.showBirthDate()) {
			bindMonthsSpinner();
			bindYearsSpinner();
		}
		debugLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the form is reloaded after coming back from
		// another screen such as the Facebook unlink screen.
		this.loadSettingsAsync();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void debugLayout() {
		// The image-cache tools are hidden unless DebugUtils reports a debuggable build.
		mClearImageCacheView.setVisibility(View.GONE);
		
		if (DebugUtils.isDebuggable()) {
			mClearImageCacheView.setVisibility(View.VISIBLE);
			mButtonClearImageCache.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					onClearImageCacheClick();
				}
			});
		}
	}
	
	/**
	 * Binds a lookup list and selects the item whose Id equals selectedValue; if several match,
	 * the last one wins, and if none match the spinner keeps its default first item.
	 */
	private void bindLookupSpinner(final Spinner target, final ArrayList<LookupResponseItem> lookups, final int selectedValue) {
		ArrayAdapter<LookupResponseItem> spinnerArrayAdapter = new ArrayAdapter<LookupResponseItem>(this, R.layout.spinneritem_text, lookups);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.spinneritem_dropdown_text);
		target.setAdapter(spinnerArrayAdapter);
		for (LookupResponseItem period : lookups) {
			if (period.Id == selectedValue) {
				int position = spinnerArrayAdapter.getPosition(period);
				target.setSelection(position);
			}
		}
	}

	/**
	 * Called from the save task's background thread, so every error is queued as a Runnable and
	 * posted to the UI thread at the end instead of touching the views here. Checks are staged: a
	 * later group runs only if earlier groups left no errors. Because queued tasks run in order,
	 * the last one decides focus; with all three password fields empty after typing an old
	 * password, focus ends on mNewPassword1.
	 */
	protected boolean validateFormOnTheClient() {
		List<Runnable> uiErrorTasks = new ArrayList<Runnable>();
		
		// Password checks apply only when any of the three password fields has text; all blank
		// means the password is not being changed.
		if (!TextUtils.isEmpty(mNewPassword1.getText().toString()) 
				|| !TextUtils.isEmpty(mNewPassword2.getText().toString())
				|| !TextUtils.isEmpty(mOldPassword.getText().toString())) {
			if (TextUtils.isEmpty(mOldPassword.getText().toString())) {
				uiErrorTasks.add(new Runnable() { 
					public void run() { mOldPassword.setError(getString(R.string.error_field_required));
					mOldPassword.requestFocus(); }});
			}
			if (TextUtils.isEmpty(mNewPassword2.getText().toString())) {
				uiErrorTasks.add(new Runnable() { 
					public void run() { mNewPassword2.setError(getString(R.string.error_field_required));
					mNewPassword2.requestFocus(); }});
			}
			if (TextUtils.isEmpty(mNewPassword1.getText().toString())) {
				uiErrorTasks.add(new Runnable() { 
					public void run() { mNewPassword1.setError(getString(R.string.error_field_required));
					mNewPassword1.requestFocus(); }});
			}
			if (!mServerConfiguration.getPasswordValidator().isValid(mNewPassword1.getText().toString())) {
				uiErrorTasks.add(new Runnable() { 
					public void run() { mNewPassword1.setError(mServerConfiguration.getPasswordValidatorErrorMessage());
					mNewPassword1.requestFocus(); }});
			}
		}
		
		// Email is checked only after the password group passes, so the user sees one group of
		// errors at a time.
		if (uiErrorTasks.isEmpty()) {
			if (!mServerConfiguration.getEmailValidator().isValid(mChangeEmail.getText().toString())) {
				uiErrorTasks.add(new Runnable() {
					public void run() {
						mChangeEmail.setError(mServerConfiguration.getEmailValidatorErrorMessage());
						mChangeEmail.requestFocus();
					}
				});
			}
		}
		
		if (uiErrorTasks.isEmpty() && mPackageConfiguration.showPhoneNumberOnRegistration()) {
			// An empty phone is accepted; only a non-empty number goes through the server's phone
			// validator.
			if (!mChangePhone.getText().toString().equals("")) {
				if(!mServerConfiguration.getPhoneNumberValidator().isValid(mChangePhone.getText().toString())) {
					uiErrorTasks.add(new Runnable() {
						public void run() {
							mChangePhone.setError(mServerConfiguration.getPhoneNumberValidationMessage());
							mChangePhone.requestFocus();
						}
					});
				}
			}
		}
		
		if (uiErrorTasks.isEmpty() && !mNewPassword1.getText().toString().equals(mNewPassword2.getText().toString()) ) {
			uiErrorTasks.add(new Runnable() { 
				public void run() { mNewPassword2.setError(getString(R.string.passwords_not_same));
				mNewPassword2.requestFocus(); }});
		}
		
		if (uiErrorTasks.isEmpty() && !mNewPassword1.getText().toString().equals(mNewPassword2.getText().toString()) ) {
			uiErrorTasks.add(new Runnable() { 
				public void run() { mNewPassword2.setError(getString(R.string.passwords_not_same));
				mNewPassword2.requestFocus(); }});
		}
		
		// Birth month and year are required only when the server already had a birth date for this
		// user.
		if (uiErrorTasks.isEmpty() && mPackageConfiguration.showBirthDate()) {
			if (mUserDetails.BirthDate != null) {
				this.validateRequiredSpinner(uiErrorTasks, mBirthMonthSpinner, mBirthMonthValidation);
				this.validateRequiredSpinner(uiErrorTasks, mBirthYearSpinner, mBirthYearValidation);
			}
		}
		
		// True means no errors were queued and the save may go on.
		final boolean result = uiErrorTasks.isEmpty();
		if (!result) {
			for (Runnable runnable : uiErrorTasks) {
				this.runOnUiThread(runnable);
			}
		}
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		try {
			if (id == R.id.mi_apply) {
                // The flag is set before saveSettings so a second tap during the async save is
                // ignored; it is cleared again by the task or by the catch below.
                if (!EditSettingsActivity.sIsSaveClicked) {
                	EditSettingsActivity.sIsSaveClicked = true;
                	this.saveSettings();
                }
			}
		}catch (Exception ex) {
			// If building the request throws, for example when a spinner has no selection yet, the
			// flag is cleared so the user can try again.
			EditSettingsActivity.sIsSaveClicked = false;
			ToastNotification.alertException(this, ex);
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void saveSettings() throws Exception {
		final String saveFailedMessage = getResources().getString(R.string.settings_change_failed);
		final String saveSucceededMessage = getResources().getString(R.string.settings_change_succeded);
		final String  emailHasChangedMessage = getResources().getString(R.string.settings_email_changed);
		final String passwordChangedMessage = getResources().getString(R.string.password_change_succeeded);
		// Every field is read here on the UI thread, before the background task starts.
		final UserRequestUpdateDetails user = UserRequestUpdateDetails.class.newInstance();
		user.setEmail(mChangeEmail.getText().toString());
		user.setFirstName(firstName.getText().toString());
		user.setLastName(lastName.getText().toString());
		user.setPhone(mChangePhone.getText().toString());
		// Assumes loadSettingsAsync already bound this spinner; with no adapter getSelectedItem
		// returns null and the cast fails, which is reported by onOptionsItemSelected.
		user.setInactivityPeriodId(((LookupResponseItem)mInactivitySpinner.getSelectedItem()).Id);
		user.setLogoutPeriodId(((LookupResponseItem)mLogoutSpinner.getSelectedItem()).Id);
		user.setBirthDate(this.getBirthDateAsString());
		user.setAllowContact(mAllowContact.isChecked());
		user.setOldPassword(mOldPassword.getText().toString());
		user.setNewPassword(mNewPassword1.getText().toString());
		// ArrayAdapter uses an item's position as its id, so the selected id indexes countries in
		// the same order used to fill the adapter.
		user.setCountryId(countries.get((int)countrySpinner.getSelectedItemId()).Id);
		new ActivityAsyncTask<Void,Void, Void>(this) {
			// A save with no Facebook link closes the screen with RESULT_OK and shows no message.
			private final Runnable saveCompletedNoChanges = new Runnable() { public void run() { returnToCallingActivityWhenAllSaved(); }};
			private final Runnable saveCompletedWithChanges = new Runnable() { public void run() {
				ToastNotification.showNotification(saveSucceededMessage);
				returnToCallingActivityWhenAllSaved();			
			}};
			// After linking, a success toast is shown but the screen stays open.
			private final Runnable linkedToFacebook = new Runnable() { public void run() {
				ToastNotification.showNotification(saveSucceededMessage);
			}};
			private final Runnable saveFailedOp = new Runnable() { public void run() {
				ToastNotification.showNotification(saveFailedMessage);
			}};
			private final Runnable emailHasChangedFeedback = new Runnable() { public void run() {
				ToastNotification.showNotification(emailHasChangedMessage);
				returnToCallingActivityWhenAllSaved();
			}};
			private final Runnable passwordHasChangedFeedback = new Runnable() { public void run() {
				ToastNotification.showNotification(passwordChangedMessage);
				returnToCallingActivityWhenAllSaved();
			}};

			// Sends the pending token only when onLinking stored one; on a BadApiResponseException
			// the panel is reset to unlinked and the exception is passed to doInBackground's
			// handler.
			private boolean linkToFacebook() throws Exception {
				boolean linked = false;
				if (mFacebookAccessToken != null) {
					try {
						CachedData.linkUserToFacebook(mFacebookAccessToken);
						linked = true;
					}
					catch (BadApiResponseException ex) {
						mFacebookPanel.setLinked(false);
						throw ex;
					}
				}
				return linked;
			}
			
			private void updateUser() throws Exception {
					CachedData.updateUser(user);
			}
						
			@Override
			protected Void doInBackground(Void params) throws Exception {
				// If validation fails the flag is cleared and no feedback runnable is posted; the
				// queued field errors are the only response.
				if (!validateFormOnTheClient()) {
					sIsSaveClicked = false;
				} else {
					Runnable uiFeedback = saveCompletedNoChanges;
					// The local confirm-deletes setting is written before the server call, so it
					// is kept even if the server update fails.
					view2Settings();
					try {
						// The user update runs first; a Facebook link is tried only if it
						// succeeds.
						updateUser();
						if (this.linkToFacebook()) {
							uiFeedback = linkedToFacebook;
						}
					} catch (final BadApiResponseException badex) {
						// Server rejections show the server's message followed by the generic
						// failure text, and do not count toward MAX_SAVE_RETRIES.
						uiFeedback = new Runnable() { public void run() { 
							String message = String.format("%s\n%s", badex.getMessage(), getResources().getString(R.string.settings_change_failed));
							ToastNotification.showNotification(message); }};
					}
					catch (Exception ex) {
						if (mAttemptCount < MAX_SAVE_RETRIES) {
							uiFeedback = saveFailedOp;
							mAttemptCount ++;
						} else {
							uiFeedback = saveFailedOp;
							throw ex;
						}
					} finally {
						// Runs on success and on every failure path, including the rethrow, so the
						// flag is cleared and exactly one feedback runnable is posted to the UI
						// thread.
						sIsSaveClicked = false;
						EditSettingsActivity.this.runOnUiThread(uiFeedback);
					}
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Ends this screen, reporting RESULT_OK to the caller.
	 */
	private void returnToCallingActivityWhenAllSaved() {
		returnToCallingActivity(RESULT_OK);
	}

	private void loadSettingsAsync() {
		new ActivityAsyncTask<Void , Void, Void>(this) {
			@Override
			protected Void doInBackground(Void params) throws Exception {
				// Loading failures are caught here and shown as an alert, so onPostExecute still
				// runs with whatever fields were set before the failure.
				try {
					ConfigResponse config = CachedData.getConfig();
					showCountryPicker = config.getData().CountryEnabled;

					mInactivityPeriods = CachedData.getInactivityPeriods();
	                mLogoutPeriods = CachedData.getLogoutPeriods();
					mUserSettings = CachedData.getUserSettings();
					countries = CachedData.getCountries();
					// The server configuration is initialized before validation and settings2View
					// read its validators and phone length.
					mServerConfiguration.initialize();
					mUserDetails = CachedData.getUserDetails();
					if (mUserDetails.Phone == null) 
					{
						// A null phone becomes empty, so the field is shown blank and passes the
						// empty-phone rule during validation.
						mUserDetails.Phone = "";
					}
				}
				catch(final Exception ex) {
					EditSettingsActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							ToastNotification.alertException(EditSettingsActivity.this, ex);
						}
					});
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void params) {
				try {
					// Binding happens on the UI thread after all data is loaded; any null left by
					// a failed load throws here and is reported by the catch below.
					bindLookupSpinner(mInactivitySpinner, mInactivityPeriods, mUserSettings.InactivityPeriodId);
                    bindLookupSpinner(mLogoutSpinner, mLogoutPeriods, mUserSettings.LogoutPeriodId);
					if (mPackageConfiguration.showBirthDate()) {
						loadBirthDate(mUserDetails.BirthDate);
					}
					mAllowContact.setChecked(mUserDetails.AllowContact);
					mChangePhone.setText(mUserDetails.Phone);
					firstName.setText(mUserDetails.FirstName);
					lastName.setText(mUserDetails.LastName);
					setupCountrySpinner();
					
					loadEmailAddress(mUserDetails.Email);
					bindFacebookControls(mUserDetails.IsFacebookConnected);
					// A finished reload clears the save flag and the failure count, so each reload
					// begins a fresh run of attempts.
					EditSettingsActivity.sIsSaveClicked = false;
					mAttemptCount = 0;
					settings2View();
				} catch (Exception ex) {
					ToastNotification.alertException(EditSettingsActivity.this,ex);
				} finally {
					super.onPostExecute(params);
				}
			}
		}.execute();
	}
	
	private void setupCountrySpinner() 
	{
		ArrayAdapter<String> countriesAdapter = getCountriesAdapter();
		countrySpinner.setAdapter(countriesAdapter);
		countrySpinner.setSelection(getCountrySelection());
		// A single country cannot be changed, so the spinner is disabled.
		if (countriesAdapter.getCount() == 1) {
			countrySpinner.setEnabled(false);
		}
	}

	private ArrayAdapter<String> getCountriesAdapter() 
	{
		ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(this, R.layout.spinneritem_registration);
		
		for (LookupResponseItem country : this.countries) 
		{
			countriesAdapter.add(country.Name);
		}
		return countriesAdapter;
	}
	
	/**
	 * Matches the user's country by name and falls back to the first entry when there is no match.
	 */
	private int getCountrySelection() 
	{
		for (int idx = 0; idx < countries.size(); idx ++) 
		{
			if (countries.get(idx).Name.equals(mUserDetails.CountryName)) 
			{
				return idx;
			}
		}
		return 0;
	}
	
	private void loadEmailAddress(final String email) {
		mChangeEmail.setText(email);
	}

	/**
	 * Password fields are disabled while the server reports the account as Facebook-connected.
	 */
	private void bindFacebookControls(final boolean isFacebookConnected) {
		mOldPassword.setEnabled(!isFacebookConnected);
		mNewPassword1.setEnabled(!isFacebookConnected);
		mNewPassword2.setEnabled(!isFacebookConnected);
		mFacebookPanel.setLinked(isFacebookConnected);
		mFacebookPanel.setOnFacebookLinkingListener(new LinkToFacebookLayout.OnFacebookLinkingListener() {
			
			public void onLinking() {
				// Logging in only stores the token and marks the panel as linked; the server link
				// is sent on the next save by linkToFacebook.
				mFacebookUtil.loadGraphUser(EditSettingsActivity.this, new FacebookUtil.GraphUserListener() {
					public void graphUserLoaded(final Session session, final GraphUser graphUser) {
						mFacebookAccessToken = session.getAccessToken();
						mFacebookPanel.setLinked(true);
					}
				});
			}
			
			public void onUnlinking() {
				// A link the server already knows about is removed through
				// UnlinkFromFacebookActivity; a link that was only pending is dropped by clearing
				// the token.
				if (mUserDetails.IsFacebookConnected) 
				{
					Intent openUnlinkActivity = UnlinkFromFacebookActivity.createOpeningIntent(EditSettingsActivity.this);
					startActivity(openUnlinkActivity);
				} 
				else 
				{
					mFacebookAccessToken = null;
					mFacebookPanel.setLinked(false);
				}
			}

		});
	}

	/**
	 * Expects a month-year string: "04-1985" gives month 4 from characters 0 and 1, and year 1985
	 * from characters 3 to 6. The month number is used directly as the spinner position, so with
	 * the hint at position 0, month 4 selects position 4. The year is found by matching Id. A
	 * malformed value is only logged and leaves the spinners as they were.
	 */
	private void loadBirthDate(final String birthDate) {
		if (birthDate != null) {
			try {
				final int month = Integer.parseInt(birthDate.substring(0, 2));
				final int year = Integer.parseInt(birthDate.substring(3, 7));
				mBirthMonthSpinner.setSelection(month);
				for (LookupResponseItem item : mYears) {
					if (item.Id == year) {
						ArrayAdapter adapter = (ArrayAdapter) mBirthYearSpinner.getAdapter();
						int position = adapter.getPosition(item);
						mBirthYearSpinner.setSelection(position);
						break;
					}
				}
			} catch (Exception ex) {
				AutoTagLogger.e("Invalid date format");
			}
		}
	}
	
	/**
	 * Returns null when birth date is hidden or either spinner still shows its hint (Id -1);
	 * otherwise month 4 and year 1985 give "04-1985", the format loadBirthDate parses.
	 */
	private String getBirthDateAsString() {
		String birthDate = null; 
		if (mPackageConfiguration.showBirthDate()) 
		{
			final int month = ((LookupResponseItem)mBirthMonthSpinner.getSelectedItem()).Id;
			final int year = ((LookupResponseItem)mBirthYearSpinner.getSelectedItem()).Id;
			if (month == -1 || year == -1) {
				birthDate = null;
			} else {
				AutoTagLogger.d("Birth date:" + String.format("%02d-%d", month, year));
				birthDate = String.format("%02d-%d", month, year);
			}
		}
		return birthDate;
	}

	private void bindMonthsSpinner() {
		bindSpinnerWithHint(mBirthMonthSpinner, mMonths, R.string.birth_date_select_month, mBirthMonthValidation);
	}

	private void bindYearsSpinner() {
		bindSpinnerWithHint(mBirthYearSpinner, mYears, R.string.birth_date_select_year, mBirthYearValidation);
	}

	/**
	 * Inserts a hint item with Id -1 at index 0 of the caller's list, so calling this twice on one
	 * list would add two hints. Position 0 is drawn as grey hint text, touching the spinner hides
	 * its validation view, and the touch is not consumed, so the drop-down still opens.
	 */
	private void bindSpinnerWithHint(final Spinner target, final ArrayList<LookupResponseItem> data, final int hintResourceId,
			final View validationView) {
		if (data != null) {
			LookupResponseItem hintItem = new LookupResponseItem();
			hintItem.Id = -1;
			hintItem.Name = EditSettingsActivity.this.getString(hintResourceId);
			data.add(0, hintItem);
			ArrayAdapter<LookupResponseItem> spinnerArrayAdapter = new ArrayAdapter<LookupResponseItem>(
					EditSettingsActivity.this, R.layout.spinneritem_registration, data) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The hint item is shown as a hint rather than as text
					View v = super.getView(position, convertView, parent);
					if (position == 0) {
						((TextView) v.findViewById(android.R.id.text1)).setText("");
						((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(0).toString());
					}
					return v;
				}
			};
			target.setAdapter(spinnerArrayAdapter);
			target.setSelection(0);
			target.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					validationView.setVisibility(View.GONE);
					return false;
				}
			});
		}
	}

	/**
	 * Clears the spinner's error on the UI thread, then queues an error task if the hint (Id -1)
	 * is still selected; the selected item is read on the calling thread.
	 */
	private void validateRequiredSpinner(final List<Runnable> uiErrorTasks, Spinner targetSpinner, final EditText validationView) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				validationView.setError(null);
				validationView.setVisibility(View.GONE);
			}
		});
		if (((LookupResponseItem) targetSpinner.getSelectedItem()).Id == -1) {
			uiErrorTasks.add(new Runnable() {
				public void run() {
					validationView.setError(EditSettingsActivity.this.getString(R.string.error_field_required));
					validationView.setVisibility(View.VISIBLE);
					validationView.requestFocus();
				}
			});
		} else {
			this.runOnUiThread(new Runnable() {
				public void run() {
					validationView.setError(null);
					validationView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void settings2View() {
		mFacebookPanel.setVisibility(mPackageConfiguration.integrateWithFacebook() ? View.VISIBLE : View.GONE);
		mPhoneNumberLayout.setVisibility(mPackageConfiguration.showPhoneNumberOnRegistration() ? View.VISIBLE : View.GONE);
		// Caps phone input at the length given by the server configuration.
		mChangePhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mServerConfiguration.getPhoneNumberLength())});
		countrySpinner.setVisibility(this.showCountryPicker ? View.VISIBLE : View.GONE);
		mCountrySpinnerHeader.setVisibility(this.showCountryPicker ? View.VISIBLE : View.GONE);
		mBirthMonthSpinner.setVisibility(mPackageConfiguration.showBirthDate() ? View.VISIBLE : View.GONE);
		mBirthYearSpinner.setVisibility(mPackageConfiguration.showBirthDate() ? View.VISIBLE : View.GONE);
		mBirthDateHeader.setVisibility(mPackageConfiguration.showBirthDate() ? View.VISIBLE : View.GONE);
		mBirthHeaders.setVisibility(mPackageConfiguration.showBirthdate() ? View.VISIBLE : View.GONE);
		mBirthSpinners.setVisibility(mPackageConfiguration.showBirthdate() ? View.VISIBLE : View.GONE);
			
		// Confirm-deletes is a local preference kept in Settings, not in the server user record.
		Settings settings = new Settings();
		mConfirmDeletes.setChecked(settings.getConfirmDeletes());

	}	

	private void view2Settings() {
		Settings settings = new Settings();
		settings.setConfirmDeletes(mConfirmDeletes.isChecked());
	}

	@Override
	protected boolean showBackButtonInActionBar() {
		return true;
	}

	@Override
	protected boolean showRightButtonInActionBar() {
		return true;
	}
	
    /**
     * The debug section is hidden after the attempt, whether clearing succeeded or failed.
     */
    public void onClearImageCacheClick() {
    	try {
    		ImageCache.clearImages();
    		ToastNotification.showNotification(R.string.image_cache_is_cleared);
    	} catch (Exception ex) {
    		AutoTagLogger.w("Problem clearing image cache", ex);
    	}
    	mClearImageCacheView.setVisibility(View.GONE);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to mFacebookUtil after the base class handles it.
		mFacebookUtil.onActivityResult(this, requestCode, resultCode, data);
	}

}
