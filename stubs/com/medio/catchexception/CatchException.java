// Stand-in for the com.medio utility library's crash reporter, which no registry serves: it
// writes the reports to the Android log.
package com.medio.catchexception;

import android.util.Log;

public class CatchException {
	private static final String TAG = "CatchException";

	public static void log(String message) {
		Log.w(TAG, message);
	}

	public static void logException(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
