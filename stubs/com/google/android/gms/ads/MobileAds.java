// Stand-in for the Google Mobile Ads SDK's entry point, which no registry serves: initialisation
// has nothing to set up and reports completion on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
	private static float appVolume = 1.0f;

	public interface OnInitializationCompleteListener {
		void onInitializationComplete(boolean initialized);
	}

	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationComplete(true);
			}
		});
	}

	public static void setAppVolume(float volume) {
		appVolume = volume;
	}
}
