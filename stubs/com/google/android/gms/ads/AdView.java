// Stand-in for the Google Mobile Ads SDK's banner view, which no registry serves: an empty view
// whose load (b) succeeds when the network check says connected and fails otherwise, reported on
// the main looper to its listener. a = destroy, c = pause, d = resume.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.medio.myutilities.Utilities;

public class AdView extends FrameLayout {
	private d1.h_2 adSize;
	private String adUnitId;
	private d1.d_2 adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(d1.h_2 adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(d1.d_2 listener) {
		adListener = listener;
	}

	public void b(d1.g_2 request) {
		final boolean online = Utilities.checkNetworkConnection(getContext());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener == null)
					return;
				if (online)
					adListener.k();
				else
					adListener.f(new d1.l_2(2, "No network connection"));
			}
		});
	}

	/** Destroyed: no result reaches the listener any more. */
	public void a() {
		adListener = null;
	}

	/** Pause: the stand-in refreshes nothing, so there is nothing to pause. */
	public void c() {
	}

	/** Resume: see c(). */
	public void d() {
	}
}
