/*
 * Configuration payload holding feature flags, SMS and phone settings, validator strings each
 * paired with an error message, and upgrade flags.
 */
package com.syvoria.metlifeinfinitycore.background.response;

public class ConfigResponseData {
	public FacebookSettings FacebookSettings;
	public boolean CountryEnabled;
	public boolean EnhancedRegistrationFlow;
	public boolean SmsEnabled;
	public int SmsResendTimeoutInSeconds;
	public int PhoneNumberLength;
	/**
	 * Each validator arrives as a string, with a matching ErrorMessage field right after it.
	 */
	public String PhoneNumberValidator;
	public String PhoneNumberValidatorErrorMessage;
	public String SmsValidator;
	public String SmsValidatorErrorMessage;
	public String EmailValidator;
	public String EmailValidatorErrorMessage;
	public String PasswordStrength;
	public String PasswordStrengthErrorMessage;
	public boolean MustUpgrade;
	public boolean ShouldUpgrade;
	public boolean MarketingConsentRequired;
}
