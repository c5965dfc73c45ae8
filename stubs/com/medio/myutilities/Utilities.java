// Stand-in for the com.medio utility library's helpers, which no registry serves: network check,
// debug flag, language choice, activity restart, vibration, status bar and battery settings,
// done with the platform's own services.
package com.medio.myutilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

public class Utilities {
	private static final long VIBRATION_MS = 40;

	public static class LocaleHolder {
		public String lang;
		public String country;

		LocaleHolder(String lang, String country) {
			this.lang = lang;
			this.country = country;
		}
	}

	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
		return (info != null) && info.isConnected();
	}

	public static boolean isDebugable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Looks the language (with the country first, then without) up in the list, selects the entry
	 * found and returns its language and country; a language the list lacks is returned as given.
	 */
	public static LocaleHolder checkAndPrepareLanguage(Context context, LanguagesBase languages, String lang, String country) {
		int found = -1;
		for (int i = 0; i < languages.langList.size(); i++) {
			Locale locale = languages.langList.get(i).langListLocale;
			if (locale.getLanguage().equals(lang)) {
				if (locale.getCountry().equals(country)) {
					found = i;
					break;
				}
				if (found == -1)
					found = i;
			}
		}
		if (found == -1)
			return new LocaleHolder(lang, country);
		languages.selectedItem = found;
		Locale locale = languages.langList.get(found).langListLocale;
		return new LocaleHolder(locale.getLanguage(), locale.getCountry());
	}

	/** Recreates the activity, or with wholeApp starts the app anew from its launch screen. */
	public static void restart(Activity activity, boolean wholeApp) {
		if (wholeApp) {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);
				activity.finish();
				return;
			}
		}
		activity.recreate();
	}

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if ((vibrator != null) && vibrator.hasVibrator())
			vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
	}

	/** Lets the content reach under a transparent status bar. */
	public static void setStatusbarTransparent(Activity activity) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		View decor = window.getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/** true while the system may restrict the app to save battery. */
	public static boolean checkIfBatteryOptimizationsIsOn(Context context) {
		if (Build.VERSION.SDK_INT < 23)
			return false;
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return (power != null) && !power.isIgnoringBatteryOptimizations(context.getPackageName());
	}
}
