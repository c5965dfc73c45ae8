// Stand-in for the Google Mobile Ads SDK's banner view, which no registry serves: an empty view
// whose load succeeds when the network check says connected and fails otherwise, reported on the
// main looper to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.medio.myutilities.Utilities;

public class AdView extends FrameLayout {
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean online = Utilities.checkNetworkConnection(getContext());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener == null)
					return;
				if (online)
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(new LoadAdError(2, "No network connection"));
			}
		});
	}

	/** Destroyed: no result reaches the listener any more. */
	public void destroy() {
		adListener = null;
	}

	/** The stand-in refreshes nothing, so there is nothing to pause. */
	public void pause() {
	}

	/** See pause(). */
	public void resume() {
	}
}
