// Stand-in for the Google Mobile Ads SDK's native ad, which no registry serves: the stand-in's
// ads carry their ad unit id as headline and no body, call to action or icon. a = destroy,
// b = body, c = call to action, d = headline, e = icon.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
	private final String headline;

	public NativeAd(String headline) {
		this.headline = headline;
	}

	public interface OnNativeAdLoadedListener {
		void onNativeAdLoaded(NativeAd ad);
	}

	public abstract static class Image {
		public abstract Drawable getDrawable();
	}

	public void a() {
	}

	public String b() {
		return "";
	}

	public String c() {
		return "";
	}

	public String d() {
		return headline;
	}

	public Image e() {
		return null;
	}
}
