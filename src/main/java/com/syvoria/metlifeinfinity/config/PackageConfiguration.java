/*
 * Supplies package-level settings by reading string, integer, boolean and string-array resources
 * through an injected Context, with one flag fixed in code instead of read from a resource. Each
 * getter reads its resource on every call, so no value is cached here. The Context must be
 * injected before any getter runs.
 */
package com.syvoria.metlifeinfinity.config;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvoria.metlifeinfinity.R;
import com.syvoria.metlifeinfinitycore.config.IPackageConfiguration;

/**
 * Guice keeps a single instance, so every injected IPackageConfiguration shares this object and
 * its Context.
 */
@Singleton
public class PackageConfiguration implements IPackageConfiguration {
    /**
     * Field-injected by Guice; it stays null until injection, so a getter called on an instance
     * built by hand throws NullPointerException.
     */
    @Inject
    private Context mContext;

    @Override
    public String getServerUrlBase() {
        return mContext.getResources().getString(R.string.server_url_base);
    }

    @Override
    public String getDebugServerUrlBase() {
        return mContext.getResources().getString(R.string.debug_server_url_base);
    }

    @Override
    public int getMinimumUserAge() {
        return mContext.getResources().getInteger(R.integer.registration_minimum_user_age);
    }

    @Override
    public int getMaximumUserAge() {
        return mContext.getResources().getInteger(R.integer.registration_maximum_user_age);
    }

    @Override
    public Boolean showPhoneNumberOnRegistration() {
        // The Boolean getters autobox a primitive resource value, so they do not return null.
        return mContext.getResources().getBoolean(R.bool.registration_show_phone_number);
    }

    @Override
    public Boolean showBirthdate() {
        return mContext.getResources().getBoolean(R.bool.registration_show_birth_date);
    }

    @Override
    public Boolean showContactAgreementMetLife() {
        return mContext.getResources().getBoolean(R.bool.registration_show_contact_agreement_metlife);
    }

    @Override
    public Boolean showContactAgreementMetLifeChina() {
        return mContext.getResources().getBoolean(R.bool.registration_show_contact_agreement_metlife_china);
    }

    @Override
    public Boolean showContactAgreementMetLifeHongKong() {
            return mContext.getResources().getBoolean(R.bool.registration_show_contact_agreement_metlife_hongkong);
    }

    @Override
    public String gotContactUsEmail() {
        return mContext.getResources().getString(R.string.contact_us_email);
    }

    @Override
    public String[] getSupportedLocales() {
        return mContext.getResources().getStringArray(R.array.supported_locales);
    }

    @Override
    public boolean isSmsEnabled() {
        return mContext.getResources().getBoolean(R.bool.sms_activation_enabled);
    }

    /**
     * Returns a fixed true, unlike the other flags, which come from resources.
     */
    @Override
    public boolean isGAEnable() {
        return true;
    }

    @Override
    public boolean integrateWithFacebook() {
        return mContext.getResources().getBoolean(R.bool.integrate_with_facebook);
    }

    /**
     * Reads the same registration_show_birth_date resource as showBirthdate but returns a
     * primitive instead of a Boolean.
     */
    @Override
    public boolean showBirthDate() {
        return mContext.getResources().getBoolean(R.bool.registration_show_birth_date);
    }
}
