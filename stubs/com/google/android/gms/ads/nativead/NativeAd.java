// Stand-in for the Google Mobile Ads SDK's native ad, which no registry serves: the stand-in's
// ads carry their ad unit id as headline and no body, call to action or icon.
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

	public void destroy() {
	}

	public String getBody() {
		return "";
	}

	public String getCallToAction() {
		return "";
	}

	public String getHeadline() {
		return headline;
	}

	public Image getIcon() {
		return null;
	}
}
