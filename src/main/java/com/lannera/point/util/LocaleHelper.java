/*
 * Keeps the app's language code in the default shared preferences and pushes it into the JVM
 * default locale and into the resources of the given context and of its application context.
 */
package com.lannera.point.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's language: saved in the preferences (LANGUAGE) and applied to the context's resources.
 */
public class LocaleHelper {

	private static final String LANGUAGE = "LANGUAGE";

	/** Applies the saved language, or the default one when none is saved. */
	public static void onCreate(Context context, String defaultLanguage) {
		setLocale(context, PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE, defaultLanguage));
	}

	public static String getLanguage(Context context) {
		// Unlike onCreate, falls back to the language of the current default locale when nothing
		// is saved; after setLocale has run, that default already holds the saved language.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE, Locale.getDefault().getLanguage());
	}

	public static void setLocale(Context context, String language) {
		// commit writes synchronously, so the language is saved before the resources change.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE, language).commit();
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		// Works on a copy, so the resources' own configuration object is not changed in place
		// before updateConfiguration.
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		// The application context has its own resources; updating them too makes strings loaded
		// through it follow the new language. The check skips this second update when there is no
		// application context or when context already is it.
		if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
			Resources appResources = context.getApplicationContext().getResources();
			appResources.updateConfiguration(configuration, appResources.getDisplayMetrics());
		}
	}
}
