package com.syvoria.utilities;

import java.util.Locale;

public interface ILocaleUtil {

	void setDefaultLocaleAndResources(LocaleExt locale);

	Locale getLocale();
	
	String getServiceApiLanguageNegotiation();
	
	boolean getRefreshDatabaseFlag();

	void setRefreshDatabaseFlag(boolean flag);

	void setLocaleChangedFlag(boolean flag);

	void resetLocaleSettings();
	
	String decorateUrlWithLanguageNegotiation(String sourceUrl);

    /* If the locale changed flag is set, the locale settings are reset and the app restarts */
    void refreshLocale();
}
