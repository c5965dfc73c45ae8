// Stand-in for Firebase Analytics, which no registry serves: nothing is recorded or sent.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	/** The one analytics call the app makes; there is nowhere to record it. */
	public void a() {
	}
}
