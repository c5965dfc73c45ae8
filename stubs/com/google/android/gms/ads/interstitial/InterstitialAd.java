// Stand-in for the Google Mobile Ads SDK's interstitial ad, which no registry serves: a load
// succeeds when the network check says connected and fails otherwise, reported on the main
// looper; show() then runs the callback's onShown and onDismissed in order on the main looper,
// and fails once the ad has been shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdShowError;
import ads.FullScreenCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.medio.myutilities.Utilities;

public class InterstitialAd {
	private FullScreenCallback callback;
	private boolean shown;

	public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
		final boolean online = Utilities.checkNetworkConnection(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (online)
					loadCallback.onAdLoaded(new InterstitialAd());
				else
					loadCallback.onAdFailedToLoad(new LoadAdError(2, "No network connection"));
			}
		});
	}

	public void setFullScreenCallback(FullScreenCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		final boolean again = shown;
		shown = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null)
					return;
				if (again)
					callback.onShowFailed(new AdShowError("The ad has already been shown"));
				else {
					callback.onShown();
					callback.onDismissed();
				}
			}
		});
	}
}
