/*
 * Per-package settings: server URL bases for normal and debug use, switches for GA, SMS and
 * Facebook, supported locales, user age limits, which registration fields and contact agreements
 * to show, and a contact email.
 */
package com.syvoria.metlifeinfinitycore.config;

public interface IPackageConfiguration {
    String getServerUrlBase();

    String getDebugServerUrlBase();

    boolean isGAEnable();

    String[] getSupportedLocales();

    int getMinimumUserAge();

    int getMaximumUserAge();

    Boolean showBirthdate();

    Boolean showContactAgreementMetLifeHongKong();

    Boolean showContactAgreementMetLife();

    Boolean showContactAgreementMetLifeChina();

    Boolean showPhoneNumberOnRegistration();

    boolean showBirthDate();

    boolean isSmsEnabled();

    boolean integrateWithFacebook();

    String gotContactUsEmail();
}
