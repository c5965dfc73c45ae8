// Stand-in for the Google Mobile Ads SDK's native ad loader and its builder, which no registry
// serves. A load succeeds when the network check says connected and fails otherwise; the result
// comes on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.medio.myutilities.Utilities;

public class AdLoader {
	private final Context context;
	private final String adUnitId;
	private final NativeAd.OnNativeAdLoadedListener loadedListener;
	private final AdListener adListener;

	AdLoader(Builder builder) {
		context = builder.context;
		adUnitId = builder.adUnitId;
		loadedListener = builder.loadedListener;
		adListener = builder.adListener;
	}

	public void loadAd(AdRequest request) {
		final boolean online = Utilities.checkNetworkConnection(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (online) {
					if (loadedListener != null)
						loadedListener.onNativeAdLoaded(new NativeAd(adUnitId));
					if (adListener != null)
						adListener.onAdLoaded();
				} else
					if (adListener != null)
						adListener.onAdFailedToLoad(new LoadAdError(2, "No network connection"));
			}
		});
	}

	public static class Builder {
		final Context context;
		final String adUnitId;
		NativeAd.OnNativeAdLoadedListener loadedListener;
		AdListener adListener;

		public Builder(Context context, String adUnitId) {
			this.context = context;
			this.adUnitId = adUnitId;
		}

		public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
			loadedListener = listener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			adListener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
