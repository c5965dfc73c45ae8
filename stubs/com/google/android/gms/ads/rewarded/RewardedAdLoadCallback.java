// Stand-in for the Google Mobile Ads SDK's rewarded ad load callback, which no registry serves.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
	public void onAdFailedToLoad(LoadAdError error) {
	}

	public void onAdLoaded(RewardedAd ad) {
	}
}
