// Stand-in for the Google Mobile Ads SDK's interstitial ad (load keeps its obfuscated name b),
// which no registry serves: a load succeeds when the network check says connected and fails
// otherwise, reported on the main looper; show() then runs the callback's onShown and
// onDismissed in order on the main looper, and fails once the ad has been shown.
package q1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdShowError;
import ads.FullScreenCallback;

import com.medio.myutilities.Utilities;

public class a_2 {
	private FullScreenCallback callback;
	private boolean shown;

	public static void b(Context context, String adUnitId, d1.g_2 request, final b_2 loadCallback) {
		final boolean online = Utilities.checkNetworkConnection(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (online)
					loadCallback.b(new a_2());
				else
					loadCallback.a(new d1.l_2(2, "No network connection"));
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
