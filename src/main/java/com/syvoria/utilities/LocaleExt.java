/*
 * Holder for one supported-locale entry: the locale compared with the current one, the locale
 * actually applied, and the language code sent to the service API. Its values are set only by the
 * constructor.
 */
package com.syvoria.utilities;

import java.util.Locale;

public class LocaleExt {

	private Locale mTargetLocale;
	
	private Locale mMatchLocale;
	
	private String mServiceApiLanguageNegotiation;

	public Locale getTargetLocale() {
		return mTargetLocale;
	}
	public Locale getMatchLocale() {
		return mMatchLocale;
	}
	public String getServiceApiLanguageNegotiation() {
		return mServiceApiLanguageNegotiation;
	}
	
	public LocaleExt(Locale matchLocale, Locale targetLocale, String languageNegotiation)
	{
		mTargetLocale = targetLocale;
		mMatchLocale = matchLocale;
		mServiceApiLanguageNegotiation = languageNegotiation;
	}
}
