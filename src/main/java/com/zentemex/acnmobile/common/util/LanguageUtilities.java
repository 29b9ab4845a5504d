package com.zentemex.acnmobile.common.util;

import android.content.Context;
import android.content.res.Configuration;

import com.zentemex.acnmobile.common.shareddata.GlobalState;

import java.util.Locale;

/**
 * Applies the language chosen in the user session to the application
 * resources.
 */
public class LanguageUtilities {

	/**
	 * Set the locale matching the language tag of the user session
	 * 
	 * @param context
	 * @param globalState
	 */
	public static void setLanguageByTag(Context context, GlobalState globalState) {
		// The language name is taken from the global state
		String languageName = null;
		// Without a session the language falls back to English.
		if (globalState.getUserSession() != null) {
			languageName = globalState.getUserSession().getLanguage();
		}
		// Any unrecognised tag also falls back to English. Only the language part of each tag is
		// used, so the CA and US variants share the same resources.
		String languageCodeUsed = "en"; //By default English
		if (languageName == null) {
			languageCodeUsed = "en";
		} else if (languageName.equalsIgnoreCase("CA_EN")) {
			languageCodeUsed = "en";
		} else if (languageName.equalsIgnoreCase("CA_FR")) {
			languageCodeUsed = "fr";
		} else if (languageName.equalsIgnoreCase("US_ES")) {
			languageCodeUsed = "es";
		} else if (languageName.equalsIgnoreCase("US_EN")) {
			languageCodeUsed = "en";
		}

		Locale locale = new Locale(languageCodeUsed);
		// Also changes the JVM default locale, which affects string formatting everywhere in the
		// process, not only these resources.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// update the resources of the given context with the new locale
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}

}
