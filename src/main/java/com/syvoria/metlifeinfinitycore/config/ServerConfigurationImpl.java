/*
 * Holds server-provided validation rules, upgrade flags, SMS and phone settings, Facebook settings
 * and registration flags, copied from CachedData.getConfig on the first initialize call. Getters
 * only return the copied fields, so before initialize they give null, false or 0. cleanConfig
 * clears just the initialized flag, and the old values stay readable until the next initialize
 * reloads them. As a Guice singleton, one instance and its state serve every class that injects
 * it.
 */
package com.syvoria.metlifeinfinitycore.config;

import com.google.inject.Singleton;
import com.syvoria.metlifeinfinitycore.background.response.ConfigResponse;
import com.syvoria.metlifeinfinitycore.background.response.FacebookSettings;
import com.syvoria.metlifeinfinitycore.cache.CachedData;
import com.syvoria.utilities.RegExpValidator;

@Singleton
public class ServerConfigurationImpl implements IServerConfiguration {
    private RegExpValidator mPasswordValidator;
    private RegExpValidator mEmailValidator;
    private String mEmailErrorMessage;
    private String mPasswordErrorMessage;
    private boolean mMustUpgrade;
    private boolean mShouldUpgrade;
    private int mSmsResendTimeoutInSeconds;
    private RegExpValidator mSmsValidator;
    private String mSmsValidatorErrorMessage;
    private int mPhoneNumberLength;
    private RegExpValidator mPhoneNumberValidator;
    private String mPhoneNumberValidationMessage;
    private FacebookSettings mFacebookSettings;
    private boolean mExtendedRegistrationFlow;
    private boolean mMarketingConsentRequired;

    private boolean isInitialized = false;

    @Override
    public void initialize() throws Exception {
        // Later calls do nothing until cleanConfig resets the flag, so a changed cached config is
        // picked up only after cleanConfig.
        if (!isInitialized) {
            ConfigResponse config = CachedData.getConfig();
            // Each rule string from the response is wrapped in a RegExpValidator once here, and
            // the getters hand out that same validator.
            mPasswordValidator = new RegExpValidator(config.getData().PasswordStrength);
            mEmailValidator = new RegExpValidator(config.getData().EmailValidator);
            mEmailErrorMessage = config.getData().EmailValidatorErrorMessage;
            mPasswordErrorMessage = config.getData().PasswordStrengthErrorMessage;
            // The two upgrade flags are copied independently; nothing here makes mustUpgrade imply
            // shouldUpgrade.
            mShouldUpgrade = config.getData().ShouldUpgrade;
            mMustUpgrade = config.getData().MustUpgrade;
            mSmsResendTimeoutInSeconds = config.getData().SmsResendTimeoutInSeconds;
            mSmsValidator = new RegExpValidator(config.getData().SmsValidator);
            mSmsValidatorErrorMessage = config.getData().SmsValidatorErrorMessage;
            mPhoneNumberLength = config.getData().PhoneNumberLength;
            mPhoneNumberValidator = new RegExpValidator(config.getData().PhoneNumberValidator);
            mPhoneNumberValidationMessage = config.getData().PhoneNumberValidatorErrorMessage;
            mFacebookSettings = config.getData().FacebookSettings;
            // The response field EnhancedRegistrationFlow is what getExtendedRegistrationFlow
            // returns.
            mExtendedRegistrationFlow = config.getData().EnhancedRegistrationFlow;
            mMarketingConsentRequired = config.getData().MarketingConsentRequired;
            // Set last, so if getConfig or a validator throws, the flag stays false and the next
            // call starts over, while fields already assigned keep their new values.
            isInitialized = true;
        }
    }

    @Override
    public void cleanConfig() {
        // Fields are not cleared, so getters keep returning the previous values until initialize
        // runs again.
        isInitialized = false;
    }

    @Override
    public RegExpValidator getEmailValidator() {
        return mEmailValidator;
    }

    @Override
    public RegExpValidator getPasswordValidator() {
        return mPasswordValidator;
    }

    @Override
    public String getEmailValidatorErrorMessage() {
        return mEmailErrorMessage;
    }

    @Override
    public String getPasswordValidatorErrorMessage() {
        return mPasswordErrorMessage;
    }

    @Override
    public boolean mustUpgrade() {
        return mMustUpgrade;
    }

    @Override
    public boolean shouldUpgrade() {
        return mShouldUpgrade;
    }

    @Override
    public int getSmsResendTimeoutInSeconds() {
        return mSmsResendTimeoutInSeconds;
    }

    @Override
    public RegExpValidator getSmsValidator() {
        return mSmsValidator;
    }

    @Override
    public String getSmsValidatorErrorMessage() {
        return mSmsValidatorErrorMessage;
    }

    @Override
    public int getPhoneNumberLength() {
        return mPhoneNumberLength;
    }

    @Override
    public RegExpValidator getPhoneNumberValidator() {
        return mPhoneNumberValidator;
    }

    @Override
    public String getPhoneNumberValidationMessage() {
        return mPhoneNumberValidationMessage;
    }

    @Override
    public FacebookSettings getFacebookSettings() {
        return mFacebookSettings;
    }

    @Override
    public boolean getExtendedRegistrationFlow() {
        return mExtendedRegistrationFlow;
    }

    @Override
    public boolean getMarketingConsentRequired() {
        return mMarketingConsentRequired;
    }
}
