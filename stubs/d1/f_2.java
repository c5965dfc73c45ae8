// Stand-in for the Google Mobile Ads SDK's native ad loader and its builder (obfuscated names kept
// as the code calls them), which no registry serves: a = load (loader) / build (builder), b = on
// native ad loaded, c = ad listener. A load succeeds when the network check says connected and
// fails otherwise; the result comes on the main looper.
package d1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.medio.myutilities.Utilities;

public class f_2 {
	private final Context context;
	private final String adUnitId;
	private final NativeAd.OnNativeAdLoadedListener loadedListener;
	private final d_2 adListener;

	f_2(a_2 builder) {
		context = builder.context;
		adUnitId = builder.adUnitId;
		loadedListener = builder.loadedListener;
		adListener = builder.adListener;
	}

	public void a(g_2 request) {
		final boolean online = Utilities.checkNetworkConnection(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (online) {
					if (loadedListener != null)
						loadedListener.onNativeAdLoaded(new NativeAd(adUnitId));
					if (adListener != null)
						adListener.k();
				} else
					if (adListener != null)
						adListener.f(new l_2(2, "No network connection"));
			}
		});
	}

	public static class a_2 {
		final Context context;
		final String adUnitId;
		NativeAd.OnNativeAdLoadedListener loadedListener;
		d_2 adListener;

		public a_2(Context context, String adUnitId) {
			this.context = context;
			this.adUnitId = adUnitId;
		}

		public a_2 b(NativeAd.OnNativeAdLoadedListener listener) {
			loadedListener = listener;
			return this;
		}

		public a_2 c(d_2 listener) {
			adListener = listener;
			return this;
		}

		public f_2 a() {
			return new f_2(this);
		}
	}
}
