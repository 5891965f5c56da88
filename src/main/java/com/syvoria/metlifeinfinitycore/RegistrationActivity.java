/*
 * Runs the account sign-up screen: onCreate binds the form and starts loadSettingsAsync, which
 * loads server configuration and, when enabled, the country list in the background, then shapes
 * the form in adjustControls and fills the spinners. Submitting runs validateFormOnTheClient and,
 * if it passes, registerUser, which calls CachedData.registerUser off the UI thread and then opens
 * an activation, confirmation or main screen. A Facebook path fills the form from the graph user
 * and stores an access token in mFacebookSessionToken. That token changes validation,
 * registration, login and the next screen. mRegistrationId and the token survive activity
 * recreation through the saved-state bundle.
 */
package com.syvoria.metlifeinfinitycore;

import android.content.Context;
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

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.inject.Inject;
import com.syvoria.android.ToastNotification;
import com.syvoria.metlifeinfinitycore.background.ActivityAsyncTask;
import com.syvoria.metlifeinfinitycore.background.exception.BadApiResponseException;
import com.syvoria.metlifeinfinitycore.background.response.ConfigResponse;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;
import com.syvoria.metlifeinfinitycore.background.response.UserResponseSignUp;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;
import com.syvoria.metlifeinfinitycore.common.DateArraysHelper;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;
import com.syvoria.metlifeinfinitycore.control.FontCheckBox;
import com.syvoria.metlifeinfinitycore.control.ValidationBarLayout;
import com.syvoria.utilities.FacebookUtil;
import com.syvoria.utilities.IFacebookUtil;
import com.syvoria.utilities.ILocaleUtil;
import com.syvoria.utilities.NavigationUtil;
import com.syvoria.utilities.ValidationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Form views are bound once in onCreate; the injected configuration objects drive which views show
 * and how each field is validated.
 */
@SuppressWarnings("FieldCanBeLocal")
public class RegistrationActivity extends ActivityBase {
    /**
     * Keys for the saved-state bundle and the launch intent; the registration id and token go
     * through onSaveInstanceState, while the link-mode flag is only ever read from the intent.
     */
    private static final String EXTRA_REGISTRATION_ID = "registrationId";
    private static final String EXTRA_FACEBOOK_SESSION_TOKEN = "facebookSessionToken";
    private static final String INTENT_FACEBOOK_LINK_MODE = "FacebookLinkAccount";
    private Spinner mBirthMonthSpinner;

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mPasswordText;
    private EditText mRetypePasswordText;
    private EditText mEmailText;
    private EditText mPhoneNumber;

    private CheckBox mPolicyCheckbox;
    private CheckBox mOverAgeCheckbox;
    private FontCheckBox mContactCheckbox;

    private ScrollView mScroll;
    private ValidationBarLayout mValidationBar;

    @Inject
    IServerConfiguration mServerConfiguration;
    @Inject
    IFacebookUtil mFacebookUtil;
    @Inject
    IPackageConfiguration mPackageConfiguration;
    @Inject
    ILocaleUtil mLocaleUtil;

    private View mPhoneNumberLayout;
    private View mFacebookPanel;
    private EditText mBirthYearValidation;
    private EditText mBirthMonthValidation;
    private EditText mCountryValidation;
    private Spinner mBirthYearSpinner;
    private Spinner mCountrySpinner;

    //country picker needs config and countries list, it is initialized at loadSettingsAsync
    boolean showCountryPicker;
    /**
     * Filled only when the config enables the country picker, otherwise left null so
     * bindCountriesLookup binds nothing; bindSpinnerWithHint inserts its hint item directly into
     * this list.
     */
    private ArrayList<LookupResponseItem> mCountries;
    private boolean mFacebookLinkMode;
    /**
     * Non-null once a Facebook session is known; it skips password checks, is sent with the
     * registration, triggers an external login and routes success to the main screen instead of a
     * confirmation screen.
     */
    private String mFacebookSessionToken;
    private View mBirthHeaders;
    private View mBirthSpinners;
    private DateArraysHelper mDateArraysHelper;

    /**
     * Starts at 0 and is sent as the first argument to CachedData.registerUser; a successful call
     * replaces it with the id from the response.
     */
    private long mRegistrationId;

    public RegistrationActivity() {
    }


    /**
     * Link-mode launch: the flag makes adjustControls hide the Facebook panel and start loading
     * the graph user straight away, and the supplied token becomes mFacebookSessionToken in
     * onCreate.
     */
    public static Intent createFacebookLinkIntent(Context context, String facebookAccessToken) {
        Intent result = new Intent(context, RegistrationActivity.class);
        result.putExtra(INTENT_FACEBOOK_LINK_MODE, true);
        result.putExtra(EXTRA_FACEBOOK_SESSION_TOKEN, facebookAccessToken);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFacebookLinkMode = getIntent().getBooleanExtra(INTENT_FACEBOOK_LINK_MODE, false);
        // On recreation the saved token wins over the intent extra, because graphUserLoaded may
        // have replaced it after launch; the registration id is only restored here and otherwise
        // stays 0.
        if (savedInstanceState != null) {
            mRegistrationId = savedInstanceState.getLong(EXTRA_REGISTRATION_ID, 0);
            mFacebookSessionToken = savedInstanceState.getString(EXTRA_FACEBOOK_SESSION_TOKEN, null);
        } else {
            mFacebookSessionToken = getIntent().getStringExtra(EXTRA_FACEBOOK_SESSION_TOKEN);
        }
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
        mPolicyCheckbox = (CheckBox) findViewById(R.id.policy_checkbox);
        mOverAgeCheckbox = (CheckBox) findViewById(R.id.over_age_checkbox);
        mContactCheckbox = (FontCheckBox) findViewById(R.id.contact_checkbox_metlife);
        mBirthMonthValidation = (EditText) findViewById(R.id.birth_month_validation);
        mBirthYearValidation = (EditText) findViewById(R.id.birth_year_validation);
        mCountryValidation = (EditText) findViewById(R.id.country_validation);
        mFacebookPanel = findViewById(R.id.facebook_panel);
        mBirthHeaders = findViewById(R.id.birthdate_headers_registration);
        mBirthSpinners = findViewById(R.id.birthdate_spinners_registration);
        // Supplies the month and year lookup lists and the first year, which onFacebookSignUp uses
        // to turn a birthday into spinner positions.
        mDateArraysHelper = new DateArraysHelper(mPackageConfiguration, mLocaleUtil);

        View submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });


        // Started last, after every view field is assigned, because its onPostExecute calls
        // adjustControls and the bind methods, which touch those views.
        loadSettingsAsync();
    }

    /**
     * Runs on the UI thread after settings load, so it can read showCountryPicker and the
     * initialized server configuration. The contact checkbox appears only when the extended flow
     * is off and marketing consent is required; registerUser reads its visibility to decide
     * whether the box counts. The phone field is capped at the server's phone length. Birth
     * spinners are bound before link mode starts the Facebook load, so the birthday selection in
     * graphUserLoaded has items to select.
     */
    private void adjustControls() {
        mContactCheckbox.setVisibility(!mServerConfiguration.getExtendedRegistrationFlow()
                && mServerConfiguration.getMarketingConsentRequired() ? View.VISIBLE : View.GONE);
        mOverAgeCheckbox.setText(String.format(getString(R.string.over_age_agreement), mPackageConfiguration.getMinimumUserAge()));
        mCountrySpinner.setVisibility(showCountryPicker ? View.VISIBLE : View.GONE);
        mPhoneNumberLayout.setVisibility(mPackageConfiguration.showPhoneNumberOnRegistration() ? View.VISIBLE : View.GONE);
        mBirthHeaders.setVisibility(mPackageConfiguration.showBirthdate() ? View.VISIBLE : View.GONE);
        mBirthSpinners.setVisibility(mPackageConfiguration.showBirthdate() ? View.VISIBLE : View.GONE);
        mPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mServerConfiguration.getPhoneNumberLength())});
        mEmailText.setHint(mPackageConfiguration.isSmsEnabled() ? R.string.main_communication : R.string.email_address);
        mFacebookPanel.setVisibility(mPackageConfiguration.integrateWithFacebook() && !mFacebookLinkMode ? View.VISIBLE : View.GONE);
        mBirthMonthSpinner.setVisibility(mPackageConfiguration.showBirthDate() ? View.VISIBLE : View.GONE);
        mBirthYearSpinner.setVisibility(!mPackageConfiguration.showBirthDate() ? View.GONE : View.VISIBLE);
        // validateRequiredCheckbox leaves an error on an unchecked box; this shared listener
        // clears it as soon as the user taps the box.
        View.OnClickListener clearCheckBoxErrorOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckBox) view).setError(null);
            }
        };
        mPolicyCheckbox.setOnClickListener(clearCheckBoxErrorOnClick);
        mOverAgeCheckbox.setOnClickListener(clearCheckBoxErrorOnClick);

        if (mPackageConfiguration.showBirthDate()) {
            bindMonthsSpinner();
            bindYearsSpinner();
        }
        if (mFacebookLinkMode) {
            onFacebookSignUp(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id returned by a completed registration and any Facebook token, so a recreated
        // screen resumes with them.
        outState.putLong(EXTRA_REGISTRATION_ID, mRegistrationId);
        outState.putString(EXTRA_FACEBOOK_SESSION_TOKEN, mFacebookSessionToken);
    }

    private void submit() {
        // Registration is sent only when every client-side check passes; otherwise the error bar
        // and field errors are shown and nothing goes to the server.
        if (validateFormOnTheClient()) {
            registerUser();
        }
    }

    /**
     * Chooses the next screen after sign-up. With SMS enabled and a non-empty phone, the
     * activation screen gets email, password, phone and the id as text. Otherwise, for example
     * with phone "", the confirmation screen shows the email currently in the field.
     */
    private void goToAccountRegisteredActivity(Long registrationId, String email, String password, String phone) {
        Intent confirmationIntent;
        if (mPackageConfiguration.isSmsEnabled() && phone != null && !phone.isEmpty()) {
            confirmationIntent = ActivateAccountActivity.createOpeningIntent(this, email,
                    password, phone, registrationId.toString());
        } else {
            confirmationIntent = UserActionConfirmationActivity.createOpeningIntent(getContext(), R.string.registration_email_sent,
                    mEmailText.getText().toString(), true);
        }
        startActivity(confirmationIntent);
    }

    private void registerUser() {
        // Background task whose result is the new registration id; any exception it throws is
        // routed to onException instead of onPostExecute.
        new ActivityAsyncTask<Void, Void, Long>(this) {
            @Override
            protected Long doInBackground(Void aVoid) throws Exception {
                UserResponseSignUp signUpResponse = null;
                // A hidden contact checkbox counts as consent given, so allowContact is false only
                // when the box is shown and unchecked.
                boolean allowContact = true;
                if (mContactCheckbox.getVisibility() == View.VISIBLE) {
                    allowContact = mContactCheckbox.isChecked();
                }

                // -1 is sent when the picker is off; with the picker on, validation has already
                // rejected the hint item, whose Id is also -1. The same country id fills two
                // arguments of registerUser.
                int countryId = -1;
                if (showCountryPicker) {
                    countryId = ((LookupResponseItem) mCountrySpinner.getSelectedItem()).Id;
                }

                // The first attempt reuses mRegistrationId. If the server answers with a
                // NotFoundException error name, the call is repeated with id 0; any other API
                // error is rethrown and reaches onException.
                try {
                    signUpResponse = CachedData.registerUser(mRegistrationId,
                            mEmailText.getText().toString(),
                            mPasswordText.getText().toString(),
                            mFirstName.getText().toString(),
                            mLastName.getText().toString(),
                            allowContact,
                            mPhoneNumber.getText().toString(),
                            countryId,
                            countryId,
                            getBirthDateAsString(),
                            mFacebookSessionToken);
                    if (mFacebookSessionToken != null) {
                        // After a registration that carries a Facebook token, the external login
                        // runs in the same background step, before goToMainActivity opens the main
                        // screen.
                        CachedData.loginExternalUser(mFacebookSessionToken, RegistrationActivity.this.mActivityTimer);
                    }
                } catch (BadApiResponseException badex) {
                    if (badex.getErrorName().equals("NotFoundException")) {
                        signUpResponse = CachedData.registerUser(0L,
                                mEmailText.getText().toString(),
                                mPasswordText.getText().toString(),
                                mFirstName.getText().toString(),
                                mLastName.getText().toString(),
                                allowContact,
                                mPhoneNumber.getText().toString(),
                                countryId,
                                countryId,
                                getBirthDateAsString(),
                                mFacebookSessionToken);
                        if (mFacebookSessionToken != null) {
                            CachedData.loginExternalUser(mFacebookSessionToken, RegistrationActivity.this.mActivityTimer);
                        }
                    } else {
                        throw badex;
                    }
                }
                // The returned id is what onPostExecute stores in mRegistrationId and passes on to
                // the activation screen.
                return signUpResponse.getData().Id;
            }

            @Override
            protected void onException(Exception ex) {
                // Server and network failures reuse the validation bar, which also scrolls the
                // form to the top.
                showErrorBar(ex.getMessage());
            }

            @Override
            protected void onPostExecute(Long registrationId) {
                super.onPostExecute(registrationId);
                // Field values are read before the password fields are cleared, because the SMS
                // activation screen needs the password that was typed.
                String phone = mPhoneNumber.getText().toString();
                String email = mEmailText.getText().toString();
                String password = mPasswordText.getText().toString();
                mPasswordText.setText("");
                mRetypePasswordText.setText("");
                // Keeps the id so a later registration from this screen, or from a recreated one,
                // starts from it rather than from 0.
                mRegistrationId = registrationId;
                if (mFacebookSessionToken != null) {
                    goToMainActivity();
                } else {
                    goToAccountRegisteredActivity(registrationId, email, password, phone);
                }
            }
        }.execute();
    }

    private void goToMainActivity() {
        Intent openMainActivity = MainActivity.createSpreadTheWordIntent(this);
        startActivity(openMainActivity);
    }

    /**
     * Returns null when the birthdate is hidden. Otherwise it formats the selected Ids as
     * two-digit month and year: month Id 3 and year Id 1985 give "03-1985". Validation has already
     * ruled out the hint item, whose Id is -1.
     */
    private String getBirthDateAsString() {
        String birthDate = null;
        if (mPackageConfiguration.showBirthdate()) {
            int month = ((LookupResponseItem) mBirthMonthSpinner.getSelectedItem()).Id;
            int year = ((LookupResponseItem) mBirthYearSpinner.getSelectedItem()).Id;
            AutoTagLogger.d("Birth date:" + String.format("%02d-%d", month, year));
            birthDate = String.format("%02d-%d", month, year);
        }
        return birthDate;
    }


    /**
     * Loads settings before the form is shaped: it initializes the server configuration, reads
     * CountryEnabled and fetches countries only when that flag is set.
     */
    private void loadSettingsAsync() {
        new ActivityAsyncTask<Void, Void, Void>(this) {
            @Override
            protected Void doInBackground(Void aVoid) throws Exception {
                try {
                    mServerConfiguration.initialize();
                    ConfigResponse config = CachedData.getConfig();
                    showCountryPicker = config.getData().CountryEnabled;
                    if (showCountryPicker) {
                        mCountries = CachedData.getCountries();
                    }
                } catch (final Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastNotification.alertException(RegistrationActivity.this, ex);
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                adjustControls();
                bindCountriesLookup();
            }
        }.execute();
    }

    /**
     * Fills the month spinner with a leading "select month" hint; the hidden validation field
     * receives its error.
     */
    private void bindMonthsSpinner() {
        ArrayList<LookupResponseItem> months = mDateArraysHelper.createMonthsArray();
        bindSpinnerWithHint(mBirthMonthSpinner, months, R.string.birth_date_select_month, mBirthMonthValidation);
    }


    /**
     * Same pattern for years; onFacebookSignUp assumes this list starts at
     * mDateArraysHelper.getFirstYear after the hint item.
     */
    private void bindYearsSpinner() {
        ArrayList<LookupResponseItem> years = mDateArraysHelper.createYearsArray(this);
        bindSpinnerWithHint(mBirthYearSpinner, years, R.string.birth_date_select_year, mBirthYearValidation);
    }

    /**
     * With the picker off, mCountries is null and the spinner is left without an adapter.
     */
    private void bindCountriesLookup() {
        bindSpinnerWithHint(mCountrySpinner, mCountries, R.string.select_country, mCountryValidation);
    }

    /**
     * A null list leaves the spinner untouched. Otherwise a hint item with Id -1 is inserted at
     * position 0 of the passed list, which validateRequiredSpinner treats as "nothing chosen".
     * With exactly one real entry (size 2 after the insert), that entry is preselected and the
     * spinner disabled, so the user cannot fall back to the hint.
     */
    private void bindSpinnerWithHint(Spinner target, ArrayList<LookupResponseItem> data, int hintResourceId, final View validationView) {
        if (data != null) {
            LookupResponseItem hintItem = new LookupResponseItem();
            hintItem.Id = -1;
            hintItem.Name = getString(hintResourceId);
            data.add(0, hintItem);
            ArrayAdapter<LookupResponseItem> spinnerArrayAdapter = new ArrayAdapter<LookupResponseItem>(this,
                    R.layout.spinneritem_registration, data) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // The closed spinner shows the hint item as grey hint text with empty text.
                    if (position == 0) {
                        ((TextView) v.findViewById(android.R.id.text1)).setText("");
                        ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(0).toString());
                    }
                    return v;
                }
            };
            target.setAdapter(spinnerArrayAdapter);
            target.setSelection(data.size() == 2 ? 1 : 0);
            target.setEnabled(data.size() == 2 ? false : true);
            if (validationView != null) {
                // Any touch hides the inline error field; returning false lets the spinner still
                // handle the touch and open normally.
                target.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        validationView.setVisibility(View.GONE);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Fields that pass have their errors cleared at once. Each failing field queues a Runnable
     * that sets its error later. The form is valid only when no Runnable was queued.
     */
    protected boolean validateFormOnTheClient() {
        boolean valid = true;

        final List<Runnable> uiErrorTasks = new ArrayList<Runnable>();

        // Password fields are checked only without a Facebook token; on the Facebook path they are
        // disabled and may be empty.
        if (mFacebookSessionToken == null) {
            ValidationUtil.validateRequiredField(uiErrorTasks, mRetypePasswordText);

            // An empty retype field is left to the required-field check, so the mismatch error
            // appears only when both fields have text and differ.
            if (!mRetypePasswordText.getText().toString().equals("") &&
                    !mRetypePasswordText.getText().toString().equals(mPasswordText.getText().toString())) {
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
            // The server-supplied password validator runs only on non-empty input, so an empty
            // password gets only the required-field error.
            if (!mPasswordText.getText().toString().equals("") &&
                    !mServerConfiguration.getPasswordValidator().isValid(mPasswordText.getText().toString())) {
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

        ValidationUtil.validateRequiredField(uiErrorTasks, mEmailText);
        if (!mEmailText.getText().toString().equals("") &&
                !mServerConfiguration.getEmailValidator().isValid(mEmailText.getText().toString())) {
            uiErrorTasks.add(new Runnable() {
                @Override
                public void run() {
                    mEmailText.setError(mServerConfiguration.getEmailValidatorErrorMessage());
                }
            });
        } else {
            mEmailText.setError(null);
        }

        // The phone number is optional: it is checked against the server's validator only when
        // something was typed.
        if (!mPhoneNumber.getText().toString().equals("") &&
                !mServerConfiguration.getPhoneNumberValidator().isValid(mPhoneNumber.getText().toString())) {
            uiErrorTasks.add(new Runnable() {
                @Override
                public void run() {
                    mPhoneNumber.setError(mServerConfiguration.getPhoneNumberValidationMessage());
                }
            });
        } else {
            mPhoneNumber.setError(null);
        }
        ValidationUtil.validateRequiredField(uiErrorTasks, mLastName);
        ValidationUtil.validateRequiredField(uiErrorTasks, mFirstName);
        if (mPackageConfiguration.showBirthdate()) {
            validateRequiredSpinner(uiErrorTasks, mBirthMonthSpinner, mBirthMonthValidation);
            validateRequiredSpinner(uiErrorTasks, mBirthYearSpinner, mBirthYearValidation);
        }
        // The policy box is required only while visible; the over-age box is always required, and
        // its message includes the configured minimum age.
        if (mPolicyCheckbox.getVisibility() == View.VISIBLE) {
            validateRequiredCheckbox(uiErrorTasks, mPolicyCheckbox, getString(R.string.privacy_policy_disagreed));
        }
        validateRequiredCheckbox(uiErrorTasks, mOverAgeCheckbox, String.format(getString(R.string.over_age_disagreed),
                mPackageConfiguration.getMinimumUserAge()));
        if (showCountryPicker) {
            validateRequiredSpinner(uiErrorTasks, mCountrySpinner, mCountryValidation);
        }


        // On failure the summary bar is shown and the form scrolled to the top, and each queued
        // error is posted 500 ms later on the UI thread. On success any earlier bar is hidden.
        if (!uiErrorTasks.isEmpty()) {
            showErrorBar(getString(R.string.registration_cannot_be_completed));
            Handler handler = new Handler();
            for (Runnable uiErrorTask : uiErrorTasks) {
                handler.postDelayed(uiErrorTask, 500);
            }
            valid = false;
        } else {
            hideErrorBar();
        }
        return valid;
    }


    private void hideErrorBar() {
        mValidationBar.hide();
    }

    private void showErrorBar(String error) {
        mValidationBar.setText(error);
        mValidationBar.show();
        mScroll.fullScroll(View.FOCUS_UP);
    }

    private void validateRequiredCheckbox(List<Runnable> uiErrorTasks, final CheckBox checkBox, final String validationMessage) {
        // Clears any earlier error before checking, so re-validating a box that is now checked
        // leaves no stale error.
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

    /**
     * The hidden EditText serves as the spinner's error anchor. It is reset on every pass and
     * shown, with an error and focus, only when the selection is still the hint item with Id -1.
     */
    private void validateRequiredSpinner(List<Runnable> uiErrorTasks, final Spinner targetSpinner, final EditText validationView) {
        validationView.setError(null);
        validationView.setVisibility(View.GONE);
        if (((LookupResponseItem) targetSpinner.getSelectedItem()).Id == -1) {
            uiErrorTasks.add(
                    new Runnable() {
                        @Override
                        public void run() {
                            validationView.setError(getString(R.string.error_field_required));
                            validationView.setVisibility(View.VISIBLE);
                            validationView.requestFocus();
                        }
                    });
        } else {
            validationView.setError(null);
            validationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NavigationUtil.navigateToActivity(this, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook helper so a login started from loadGraphUser can
        // complete.
        mFacebookUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Called with a null view from adjustControls in link mode. It fills the names and email from
     * the graph user and disables both password fields, which validation skips once a token is
     * set.
     */
    public void onFacebookSignUp(View view) {
        mFacebookUtil.loadGraphUser(this, new FacebookUtil.GraphUserListener() {
            @Override
            public void graphUserLoaded(Session session, GraphUser graphUser) {
                mFirstName.setText(graphUser.getFirstName());
                mLastName.setText(graphUser.getLastName());
                mEmailText.setText(String.valueOf(graphUser.getProperty("email")));
                mPasswordText.setEnabled(false);
                mRetypePasswordText.setEnabled(false);

                try {
                    if (graphUser.getBirthday() != null) {

                        // Birthdays are parsed as MM/dd/yyyy. Calendar.MONTH is zero-based and the
                        // +1 steps past the hint item, so "07/15/1990" gives month 6 and position
                        // 7. The year position is year minus the first year plus one: 1990 with a
                        // first year of 1950 gives 41.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        if (mPackageConfiguration.showBirthDate()) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(sdf.parse(graphUser.getBirthday()));
                            int month = cal.get(Calendar.MONTH);
                            mBirthMonthSpinner.setSelection(month + 1);
                            int year = cal.get(Calendar.YEAR);
                            mBirthYearSpinner.setSelection(year - mDateArraysHelper.getFirstYear() + 1);
                        }
                    }

                    // A ParseException jumps past this line, so the token is stored only when the
                    // birthday is missing or parses.
                    mFacebookSessionToken = session.getAccessToken();

                } catch (ParseException e) {
                    AutoTagLogger.e(e);
                }
            }
        });
    }
}
