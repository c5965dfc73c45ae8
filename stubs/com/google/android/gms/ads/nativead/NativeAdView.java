// Stand-in for the Google Mobile Ads SDK's native ad layout, which no registry serves: a frame
// (inflatable from XML) that remembers which child shows which part of the ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
	private View headlineView, bodyView, callToActionView, iconView, priceView, starRatingView, storeView, advertiserView;
	private MediaView mediaView;
	private NativeAd nativeAd;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the ad, unlike the Google Mobile Ads SDK, whose setNativeAd registers the ad
	 * with this view so its asset views record clicks and impressions.
	 */
	public void setNativeAd(NativeAd ad) {
		nativeAd = ad;
	}

	public void setMediaView(MediaView view) {
		mediaView = view;
	}

	public MediaView getMediaView() {
		return mediaView;
	}

	public void setHeadlineView(View view) {
		headlineView = view;
	}

	public View getHeadlineView() {
		return headlineView;
	}

	public void setBodyView(View view) {
		bodyView = view;
	}

	public View getBodyView() {
		return bodyView;
	}

	public void setCallToActionView(View view) {
		callToActionView = view;
	}

	public View getCallToActionView() {
		return callToActionView;
	}

	public void setIconView(View view) {
		iconView = view;
	}

	public View getIconView() {
		return iconView;
	}

	public void setPriceView(View view) {
		priceView = view;
	}

	public void setStarRatingView(View view) {
		starRatingView = view;
	}

	public void setStoreView(View view) {
		storeView = view;
	}

	public void setAdvertiserView(View view) {
		advertiserView = view;
	}
}
