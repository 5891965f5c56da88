/*
 * Applies and tracks the app locale. Supported entries are strings of three pipe-separated parts:
 * a match locale, a target locale and a server language code, with each locale written "language"
 * or "language-COUNTRY". resetLocaleSettings maps the current resources locale to the first
 * matching entry, or to the first entry overall. It then sets the target as the JVM default and on
 * the resources, and stores the code for decorateUrlWithLanguageNegotiation. The flags and code
 * are static, so every instance shares them.
 */
package com.syvoria.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.SplashActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Singleton
public class LocaleUtil implements ILocaleUtil {

	@Inject
	Context context;

    private static String sLanguageNegotiation;

    private static boolean sLocaleChangedFlag;

	private static boolean sRefreshDatabaseFlag;

	@Override
	public void setDefaultLocaleAndResources(LocaleExt locale){
		// The JVM default drives the static formatting helpers below, while the resources
		// configuration drives resource lookup.
		Locale.setDefault(locale.getTargetLocale());
		
		Configuration config = new Configuration();
		config.locale = locale.getTargetLocale();
		context.getResources().updateConfiguration(
				config, 
				context.getResources().getDisplayMetrics());

		sLanguageNegotiation = locale.getServiceApiLanguageNegotiation();
	}

	@Override
	public String getServiceApiLanguageNegotiation() {
		return sLanguageNegotiation;
	}

	@Override
	public Locale getLocale() {
		return context.getResources().getConfiguration().locale;
	}

	/**
	 * True only when the default language is zh or ja.
	 */
	public static boolean lastNameFirst() {
		return Locale.getDefault().getLanguage().toLowerCase().equals("zh")
				|| Locale.getDefault().getLanguage().toLowerCase().equals("ja");
	}

	public static SimpleDateFormat getDateFormat(Context context) {
		SimpleDateFormat df;
		// Japanese puts the localized year, month and day strings as quoted literals after each
		// number; other languages get an abbreviated weekday, day, abbreviated month and year.
		if (Locale.getDefault().getLanguage().toLowerCase().equals("ja")) {
			String pattern = String.format("y'%1$s' M'%2$s' d'%3$s', E", context.getString(R.string.year), context.getString(R.string.month),
					context.getString(R.string.day));
			df = new SimpleDateFormat(pattern);

		} else {
			df = new SimpleDateFormat("EEE, d MMM y");
		}
		return df;
	}

	/**
	 * Formats date into the date format currently set for the application
	 *
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT);
		// Widens a two-digit year to four digits, e.g. the pattern M/d/yy becomes M/d/yyyy.
		String shortYearWithFullYearPattern = sdf.toLocalizedPattern().replace("yy", "yyyy");
		SimpleDateFormat targetFormatter = new SimpleDateFormat(shortYearWithFullYearPattern);
		
		return targetFormatter.format(date);
	}

	public static String formatFullDate(Date date) {
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		String shortYearWithFullYearPattern = sdf.toLocalizedPattern().replace("yy", "yyyy");
		SimpleDateFormat targetFormatter = new SimpleDateFormat(shortYearWithFullYearPattern);

		return targetFormatter.format(date);
	}
	
	@Override
	public void resetLocaleSettings(){
		Context context = MetlifeApplication.getInstance().getApplicationContext();

		Locale currentLocale = getLocale();

        LocaleExt targetExtLocale = convertLocaleToLocaleExt(context, currentLocale);

        if(targetExtLocale != null) {
            setDefaultLocaleAndResources(targetExtLocale);
        }
        else {
            fallbackToDefaultLocale();
        }


    }

    private void fallbackToDefaultLocale() {
        String defaultLocale = MetlifeApplication.getInstance().getPackageConfiguration().getSupportedLocales()[0];

        LocaleExt locale = createLocaleExtFromString(defaultLocale);
        setDefaultLocaleAndResources(locale);
    }

    @Override
	public String decorateUrlWithLanguageNegotiation(String sourceUrl) {
		// Before any locale has been applied, the static code is null and is written as the text
		// null.
		return String.format("%s?lang=%s", sourceUrl, sLanguageNegotiation);
	}

    private LocaleExt createLocaleExtFromString(String languageString){
        // The pipe is escaped because split takes a regex. At least three parts are needed, or
        // indexing throws; "en-GB|en-GB|en" gives match en_GB, target en_GB and code en.
        String[] extLocales =  languageString.split("\\|");
        Locale matchLocale = createLocaleFromString(extLocales[0]);
        Locale targetLocale = createLocaleFromString(extLocales[1]);
        String resultServerNegotiation = extLocales[2];

        return new LocaleExt(matchLocale, targetLocale, resultServerNegotiation);
    }

    private Locale createLocaleFromString(String extLocale){
        // Parts after the second hyphen-separated piece are ignored: "pt-BR" gives language pt
        // with country BR, and "de" gives a language only.
        String[] localeMatchSplitted = extLocale.split("-");

        String matchLanguage =  localeMatchSplitted[0];
        String matchCountry = null;
        if(localeMatchSplitted.length > 1) matchCountry = localeMatchSplitted[1];

        return matchCountry == null ? new Locale(matchLanguage) : new Locale(matchLanguage, matchCountry);
    }

    private LocaleExt convertLocaleToLocaleExt(Context context, Locale currentLocale) {
        LocaleExt translatedLocale = null;

        String[] supportedLocales = MetlifeApplication.getInstance().getPackageConfiguration().getSupportedLocales();

        for(int count = 0; count < supportedLocales.length; count++){
            LocaleExt matchedLocale = createLocaleExtFromString(supportedLocales[count]);
            // An entry whose match locale has a country must equal the current locale exactly,
            // while a language-only entry matches any country. The first match in list order wins,
            // so with "en|en-US|en" listed before "en-GB|en-GB|en", a current en_GB picks the
            // first.
            if (matchedLocale.getMatchLocale().getCountry() != null && !matchedLocale.getMatchLocale().getCountry().equals("")){
                if(matchedLocale.getMatchLocale().equals(currentLocale)){
                    translatedLocale = matchedLocale;
                    break;
                }
            } else {
                if(matchedLocale.getMatchLocale().getLanguage().equals(currentLocale.getLanguage())){
                    translatedLocale = matchedLocale;
                    break;
                }
            }
        }

        return translatedLocale;
    }

    @Override
    public void setLocaleChangedFlag(boolean isChanged) {
        sLocaleChangedFlag = isChanged;
    }

	@Override
	public void setRefreshDatabaseFlag(boolean isNeeded) {
		sRefreshDatabaseFlag = isNeeded;
	}

	@Override
	public boolean getRefreshDatabaseFlag() {
		return sRefreshDatabaseFlag;
	}

	@Override
	public void refreshLocale() {

        // The flag is cleared before resetting, so a second call does not restart the app again.
        if(sLocaleChangedFlag) {
            setLocaleChangedFlag(false);

            resetLocaleSettings();

            restartApp();
        }
	}

    private void restartApp() {
        // Restarts through the splash screen's intent, started from the injected context.
        Intent launchIntent = SplashActivity.createRestartIntent(MetlifeApplication.getInstance().getApplicationContext());

        context.startActivity(launchIntent);
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    public static boolean isRTL(Locale locale) {
        // The display name is rendered in the default display language, so the test follows the
        // script of that name; an empty display name makes charAt throw.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }
}
