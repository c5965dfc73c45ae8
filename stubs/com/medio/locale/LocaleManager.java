// Stand-in for the com.medio utility library's locale manager, which no registry serves: the
// chosen language and country are kept in preferences (none kept = the system's) and applied to
// the resources' configuration.
package com.medio.locale;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleManager {
	private static final String PREFERENCES = "LocaleManager";
	private static final String LANGUAGE = "language";
	private static final String COUNTRY = "country";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static Locale systemLocale() {
		return Resources.getSystem().getConfiguration().getLocales().get(0);
	}

	public static String getLanguage(Context context) {
		return preferences(context).getString(LANGUAGE, systemLocale().getLanguage());
	}

	public static String getCountry(Context context) {
		return preferences(context).getString(COUNTRY, systemLocale().getCountry());
	}

	public static String getSystemCountry(Context context) {
		return systemLocale().getCountry();
	}

	public static void setCountry(Context context, String country) {
		preferences(context).edit().putString(COUNTRY, country).commit();
	}

	public static void setNewLocale(Context context, String language) {
		preferences(context).edit().putString(LANGUAGE, language).commit();
		updateConfig(context, language);
	}

	/** Forgets the chosen language and country, so the system's apply again. */
	public static void setSystemLanguage(Context context) {
		preferences(context).edit().remove(LANGUAGE).remove(COUNTRY).commit();
		updateConfig(context, getLanguage(context));
	}

	/** Applies the language, with the kept country, to the context's resources and returns it. */
	public static Context updateConfig(Context context, String language) {
		Configuration config = new Configuration(context.getResources().getConfiguration());
		updateConfig(context, config, language);
		return context;
	}

	/** Applies the kept language to a configuration that the system has just changed. */
	public static void updateConfig(Context context, Configuration newConfig) {
		updateConfig(context, newConfig, getLanguage(context));
	}

	private static void updateConfig(Context context, Configuration config, String language) {
		Locale locale = new Locale(language, getCountry(context));
		Locale.setDefault(locale);
		config.setLocale(locale);
		Resources resources = context.getResources();
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/** Sets the layout direction (right to left for Arabic, Persian, Hebrew) of the language. */
	public static void setLayoutDirection(Activity activity, String language) {
		Resources resources = activity.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLayoutDirection(new Locale(language));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
