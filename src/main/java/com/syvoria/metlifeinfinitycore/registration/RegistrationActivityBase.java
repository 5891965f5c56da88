/*
 * Builds the shared registration form for subclasses. Building happens in a fixed order: controls
 * are looked up from the layout, and then config and the country lookup are loaded in the
 * background. Only after that load are field visibility, the phone length limit and the spinners
 * set up. On submit, each client-side check queues a Runnable that sets a field error, and the
 * queued errors are posted to the UI thread together. Subclasses supply submit() and
 * registerUser() and can read the validated fields, showCountryPicker and allowContact.
 */
package com.syvoria.metlifeinfinitycore.registration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.inject.Inject;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.SplashActivity;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.response.ConfigResponse;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.DateArraysHelper;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.FontCheckBox;
import com.syvoria.metlifeinfinitycore.control.ValidationBarLayout;
import com.syvoria.utilities.ILocaleUtil;
import com.syvoria.utilities.NavigationUtil;
import com.syvoria.utilities.ValidationUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class RegistrationActivityBase extends ActivityBase {
	protected View mPhoneNumberLayout;
	protected EditText mFirstName;
	protected EditText mLastName;
	protected Spinner mBirthMonthSpinner;
	protected Spinner mBirthYearSpinner;
	protected EditText mPhoneNumber;
	protected EditText mEmailText;
	protected EditText mPasswordText;
	protected EditText mRetypePasswordText;
	protected CheckBox mOverAgeCheckbox;
	protected FontCheckBox mContactCheckbox;
	protected View submitButton;
	protected Spinner mCountrySpinner;

	/**
	 * These EditTexts only carry the error icon and focus for spinners, which cannot show an error
	 * themselves.
	 */
	protected EditText mBirthMonthValidation;
	protected EditText mBirthYearValidation;
	protected EditText mCountryValidation;
	protected ScrollView mScroll;
	protected ValidationBarLayout mValidationBar;

	private static final String EXTRA_REGISTRATION_ID = "registrationId";

	/**
	 * Written to the saved-state bundle and read back on restore, so it survives activity
	 * recreation; nothing in this class assigns it otherwise.
	 */
	protected long mRegistrationId;
	/**
	 * Set on the background thread by loadSettingsAsync and read later in onPostExecute and during
	 * validation.
	 */
	protected boolean showCountryPicker;
	/**
	 * Stays null when the country picker is disabled or loading failed; bindSpinnerWithHint then
	 * leaves the country spinner without an adapter.
	 */
	private ArrayList<LookupResponseItem> mCountries;
	protected DateArraysHelper mDateArraysHelper;
	protected boolean allowContact;
	
	
	@Inject IServerConfiguration mServerConfiguration;
	@Inject IPackageConfiguration mPackageConfiguration;
	@Inject ILocaleUtil mLocaleUtil;

	/**
	 * Collection of {@link Runnable} objects that will be executed on UI Thread
	 * each carrying an error message to show under corresponding form field and
	 * set focus on it.
	 */
	protected final List<Runnable> uiErrorTasks = new ArrayList<Runnable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must exist before loadSettingsAsync, because adjustControls uses it to fill
		// the birth date spinners when the task finishes.
		mDateArraysHelper = new DateArraysHelper(mPackageConfiguration,
				mLocaleUtil);
		injectControls();
		// Runs after injectControls because both the background step and onPostExecute touch the
		// view fields found there.
		loadSettingsAsync();
		setOnClickListeners();
	}

	protected void injectControls() {
		setContentView(R.layout.activity_registration);

		mScroll = (ScrollView) findViewById(R.id.main_scroll);
		mValidationBar = (ValidationBarLayout) findViewById(R.id.validation_bar_layout);
		mFirstName = (EditText) findViewById(R.id.first_name_text);
		mLastName = (EditText) findViewById(R.id.last_name_text);
		mBirthMonthSpinner = (Spinner) findViewById(R.id.birth_month_spinner);
		mBirthYearSpinner = (Spinner) findViewById(R.id.birth_year_spinner);
		mPhoneNumberLayout = findViewById(R.id.phone_number_layout);
		mPhoneNumber = (EditText) findViewById(R.id.phone_number_text);
		mEmailText = (EditText) findViewById(R.id.email_text);
		mPasswordText = (EditText) findViewById(R.id.password_text);
		mRetypePasswordText = (EditText) findViewById(R.id.retype_password_text);
		mCountrySpinner = (Spinner) findViewById(R.id.country_spinner);
		mOverAgeCheckbox = (CheckBox) findViewById(R.id.over_age_checkbox);
		mContactCheckbox = (FontCheckBox) findViewById(R.id.contact_checkbox_metlife);

		mBirthMonthValidation = (EditText) findViewById(R.id.birth_month_validation);
		mBirthYearValidation = (EditText) findViewById(R.id.birth_year_validation);

		mCountryValidation = (EditText) findViewById(R.id.country_validation);

		submitButton = findViewById(R.id.submit_button);
	}

	/**
	 * Called only from onPostExecute, so showCountryPicker and the server configuration already
	 * hold their loaded values.
	 */
	private void adjustControls() {
		mOverAgeCheckbox.setText(String.format(
				getString(R.string.over_age_agreement),
				mPackageConfiguration.getMinimumUserAge()));
		mCountrySpinner.setVisibility(showCountryPicker ? View.VISIBLE
				: View.GONE);
		mPhoneNumberLayout
				.setVisibility(mPackageConfiguration
						.showPhoneNumberOnRegistration().booleanValue() ? View.VISIBLE
						: View.GONE);
		// Caps typed input at the server-provided phone length, so a longer number cannot be
		// entered at all.
		mPhoneNumber.setFilters(new InputFilter.LengthFilter[] { new InputFilter.LengthFilter(
				mServerConfiguration.getPhoneNumberLength()) });
		mEmailText.setHint(mPackageConfiguration.isSmsEnabled() ? R.string.main_communication
				: R.string.email_address);
		bindMonthsSpinner();
		bindYearsSpinner();

	}

	private void bindMonthsSpinner() {
		ArrayList<LookupResponseItem> months = mDateArraysHelper
				.createMonthsArray();
		bindSpinnerWithHint(mBirthMonthSpinner, months,
				R.string.birth_date_select_month, mBirthMonthValidation);
	}

	private void bindYearsSpinner() {
		ArrayList<LookupResponseItem> years = mDateArraysHelper
				.createYearsArray(getContext());
		bindSpinnerWithHint(mBirthYearSpinner, years,
				R.string.birth_date_select_year, mBirthYearValidation);
	}

	/**
	 * Set OnClickListeners for views in RegistrationActivity screen
	 */
	private void setOnClickListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Private method to load config response and countries lookup data
	 */
	private void loadSettingsAsync() {
		// A failure in the background step is shown as a toast and not rethrown, so onPostExecute
		// still runs. If any step failed, showCountryPicker is set to false and mCountries
		// stays null, so the country spinner is hidden and left unbound.
		new ActivityAsyncTask<Void, Void, Void>(this) {
			@Override
			protected Void doInBackground(Void arg0) throws Exception {
				try {
					ConfigResponse config = CachedData.getConfig();
					showCountryPicker = config.getData().CountryEnabled;
					// The server configuration is initialized here, before onPostExecute reads its
					// extended-flow and marketing-consent flags.
					mServerConfiguration.initialize();
					if (showCountryPicker) {
						mCountries = CachedData.getCountries();
					}
				} catch (final Exception ex) {
					showCountryPicker = false;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastNotification.alertException(
									RegistrationActivityBase.this, ex);
						}
					});
				}
				// This listener is attached whether or not the try block failed.
				mOverAgeCheckbox.setOnClickListener(clearCheckBoxErrorOnClick);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The contact checkbox appears only when the extended registration flow is off and
				// marketing consent is required; in every other combination it is hidden.
				mContactCheckbox
						.setVisibility(!mServerConfiguration
								.getExtendedRegistrationFlow()
								&& mServerConfiguration
										.getMarketingConsentRequired() ? View.VISIBLE
								: View.GONE);
				adjustControls();
				bindCountriesLookup();
			}
		}.execute();
	}

	/**
	 * Clears the error that validateRequiredCheckbox puts on the over-age checkbox as soon as the
	 * user taps it.
	 */
	View.OnClickListener clearCheckBoxErrorOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((CheckBox) view).setError(null);
		}
	};

	private void bindCountriesLookup() {
		bindSpinnerWithHint(mCountrySpinner, mCountries,
				R.string.select_country, mCountryValidation);
	}

	/**
	 * Method to bind a spinner to lookup data with a hint item on top
	 * 
	 * @param target
	 *            - Spinner to bind
	 * @param data
	 *            - array with data
	 * @param hintResourceId
	 *            - string resource shown as hint in the first item
	 * @param validationView
	 *            - if the view is specified, the validationView will be hidden
	 *            on spinner touch
	 */
	private void bindSpinnerWithHint(Spinner target,
			ArrayList<LookupResponseItem> data, int hintResourceId,
			final View validationView) {
		// With null data the spinner gets no adapter, so its getSelectedItem() returns null
		// afterwards.
		if (data != null) {
			LookupResponseItem hintItem = new LookupResponseItem();
			// Id -1 marks the hint entry, and validateRequiredSpinner treats that Id as "nothing
			// chosen".
			hintItem.Id = -1;
			hintItem.Name = getString(hintResourceId);
			// The hint is inserted into the list passed in, so binding the same list twice would
			// add a second hint.
			data.add(0, hintItem);
			ArrayAdapter<LookupResponseItem> spinnerArrayAdapter = new ArrayAdapter<LookupResponseItem>(
					this, R.layout.spinneritem_registration, data) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					// Only the closed spinner view is changed, because getDropDownView is not
					// overridden. Row 0 shows its name as grey hint text instead of a real value,
					// while the dropdown list still shows it as an ordinary row.
					if (position == 0) {
						((TextView) v.findViewById(android.R.id.text1))
								.setText("");
						((TextView) v.findViewById(android.R.id.text1))
								.setHint(getItem(0).toString());
					}
					return v;
				}
			};
			target.setAdapter(spinnerArrayAdapter);
			// A size of 2 means the hint plus one real item: for a single country, index 1 is
			// selected and the spinner is locked. An empty data list gives size 1, so the hint
			// stays selected and the spinner stays enabled.
			target.setSelection((data.size() == 2) ? 1 : 0);
			target.setEnabled(!(data.size() == 2));
			if (validationView != null) {
				target.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						validationView.setVisibility(View.GONE);
						// Returning false lets the touch reach the spinner, so the dropdown still
						// opens after the error view is hidden.
						return false;
					}
				});
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(EXTRA_REGISTRATION_ID, mRegistrationId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
			mRegistrationId = savedInstanceState
					.getLong(EXTRA_REGISTRATION_ID);
	}

	/**
	 * Show error message in UI
	 */
	protected void onException(Exception ex) {
		showErrorBar(ex.getMessage());
	}

	protected void showErrorBar(String error) {
		mValidationBar.setText(error);
		mValidationBar.show();
		// Scrolls to the top so the bar is visible even when submit was tapped far down the form.
		mScroll.fullScroll(ScrollView.FOCUS_UP);
	}

	protected void hideErrorBar() {
		mValidationBar.hide();
	}

	/**
	 * Perform submit button action
	 */
	protected abstract void submit();

	/**
	 * Navigate to Splash screen
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, SplashActivity.class);
		// CLEAR_TOP drops any activities that sit above an existing splash instance on the back
		// stack, and finish() removes this screen too.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		NavigationUtil.navigateToActivity(this, intent);
		finish();
	}

	/**
	 * Format the birth date entered
	 * 
	 * @return String representation of birth date
	 */
	protected String getBirthDateAsString() {
		// Assumes validation already passed; with the hint selected the Id is -1. Example:
		// selected Ids 3 and 1990 give "03-1990", because month is zero-padded to two digits.
		int month = ((LookupResponseItem) mBirthMonthSpinner.getSelectedItem()).Id;
		int year = ((LookupResponseItem) mBirthYearSpinner.getSelectedItem()).Id;
		AutoTagLogger.d("Birth date:" + String.format("%02d-%d", month, year));
		return String.format("%02d-%d", month, year);
	}

	/**
	 * Will display error messages for fields failed to validate. Call this from
	 * the click event for submit button.
	 * 
	 * @return <code>true</code> if validation succeeded for all fields
	 */
	protected boolean validateFormOnTheClient() {
		// Every check only adds Runnables to uiErrorTasks; no error is applied until the whole
		// list is posted at the end.
		boolean success = false;
		ValidationUtil.validateRequiredField(uiErrorTasks, mEmailText);
		// An empty email skips the format check. Its else branch clears the error immediately,
		// while the required-field error queued above is applied later, so it is not lost.
		if (!mEmailText.getText().toString().equals("")
				&& !mServerConfiguration.getEmailValidator().isValid(
						mEmailText.getText().toString())) {
			uiErrorTasks.add(new Runnable() {
				@Override
				public void run() {
					mEmailText
							.setError(mServerConfiguration
									.getEmailValidatorErrorMessage());
				}
			});
		} else {
			mEmailText.setError(null);
		}

		// The phone number is optional: an empty field passes, and only non-empty text is checked
		// against the server validator.
		if (!mPhoneNumber.getText().toString().equals("")
				&& !mServerConfiguration.getPhoneNumberValidator().isValid(
						mPhoneNumber.getText().toString())) {
			uiErrorTasks.add(new Runnable() {
				@Override
				public void run() {
					mPhoneNumber.setError(mServerConfiguration
							.getPhoneNumberValidationMessage());
				}
			});
		} else {
			mPhoneNumber.setError(null);
		}

		ValidationUtil.validateRequiredField(uiErrorTasks, mLastName);
		ValidationUtil.validateRequiredField(uiErrorTasks, mFirstName);
		validateRequiredSpinner(uiErrorTasks, mBirthMonthSpinner,
				mBirthMonthValidation);
		validateRequiredSpinner(uiErrorTasks, mBirthYearSpinner,
				mBirthYearValidation);
		validateRequiredCheckbox(uiErrorTasks, mOverAgeCheckbox, String.format(
				getString(R.string.over_age_disagreed),
				mPackageConfiguration.getMinimumUserAge()));
		// When the picker is hidden the country spinner may have no adapter, and casting its null
		// selected item would fail, so the check is skipped.
		if (showCountryPicker)
			validateRequiredSpinner(uiErrorTasks, mCountrySpinner,
					mCountryValidation);

		if (!uiErrorTasks.isEmpty()) {
			showErrorBar(getString(R.string.registration_cannot_be_completed));
			// A new Handler here is bound to the UI thread's looper, because this runs from the
			// submit click.
			Handler uiHandler = new Handler();
			for (Runnable r : uiErrorTasks) {
				// Tasks with the same delay run in list order, so a later task that requests focus
				// takes it from an earlier one.
				uiHandler.postDelayed(r, 500);
			}
			// Clearing the list after posting lets the next submit start empty; the posted
			// Runnables are already held by the handler.
			uiErrorTasks.clear();
		} else {
			hideErrorBar();
			success = true;
		}

		return success;
	}

	protected void validateRequiredCheckbox(List<Runnable> uiErrorTasks,
			final CheckBox checkBox, final String validationMessage) {
		// Any old error is cleared at once, and a new one is set only when the queued task runs.
		checkBox.setError(null);
		if (!checkBox.isChecked()) {
			uiErrorTasks.add(new Runnable() {
				@Override
				public void run() {
					checkBox.setError(validationMessage);
				}
			});
		} else {
			checkBox.setError(null);
		}
	}

	private void validateRequiredSpinner(List<Runnable> uiErrorTasks,
			Spinner targetSpinner, final EditText validationView) {
		// The carrier view is hidden first, so a spinner that now passes shows no stale error.
		validationView.setError(null);
		validationView.setVisibility(View.GONE);
		// Id -1 is the hint row that bindSpinnerWithHint inserts at index 0.
		if (((LookupResponseItem) targetSpinner.getSelectedItem()).Id == -1) {
			uiErrorTasks.add(new Runnable() {
				@Override
				public void run() {
					validationView
							.setError(getString(R.string.error_field_required));
					validationView.setVisibility(View.VISIBLE);
					// Focus moves to the carrier EditText, which brings the failing spinner's
					// error into view.
					validationView.requestFocus();
				}
			});
		} else {
			validationView.setError(null);
			validationView.setVisibility(View.GONE);
		}
	}

	/**
	 * Performs user registration.
	 */
	protected abstract void registerUser();

}
