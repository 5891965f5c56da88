package com.syvoria.metlifeinfinitycore.config;

import com.syvoria.metlifeinfinitycore.background.response.FacebookSettings;
import com.syvoria.utilities.RegExpValidator;

/**
 * Class provides access to server configuration
 */
public interface IServerConfiguration {
    /**
     * Method initializes server configuration
     */
    public void initialize() throws Exception;

    /**
     * Clean configuration so that it is initialized again
     */
    public void cleanConfig();

    /**
     * Call initialize() first. In ServerConfigurationImpl these getters return null, false or 0
     * until it succeeds.
     */
    RegExpValidator getEmailValidator();

    RegExpValidator getPasswordValidator();

    /**
     * The error messages pair with the validators above and come from the same server config.
     */
    String getEmailValidatorErrorMessage();

    String getPasswordValidatorErrorMessage();

    /*The method provides the value for mandatory upgrading*/
    boolean mustUpgrade();

    /*The method provides the value for optional upgrading*/
    boolean shouldUpgrade();

    /*The method provides the value for timer used to resend the request for Confirmation Code */
    int getSmsResendTimeoutInSeconds();

    /*The method provides the RegExpValidator for SMS validation. */
    RegExpValidator getSmsValidator();

    /*The method provides the ErrorMessage in case of failed SMS validation. */
    String getSmsValidatorErrorMessage();

    /*The method provides the length of Phone Number */
    int getPhoneNumberLength();

    /*The method provides the RegExpValidator for phone number to validate it. */
    RegExpValidator getPhoneNumberValidator();

    /*The method provides the ErrorMessage in case phone number is not valid*/
    String getPhoneNumberValidationMessage();

    /*The method provides the SocialMedia settings and configuration.*/
    FacebookSettings getFacebookSettings();

    /*The method provides the value of extended registration flow*/
    boolean getExtendedRegistrationFlow();

    /*The method provides the value of marketing consent requirement*/
    boolean getMarketingConsentRequired();
}
