// Stand-in for the consent SDK's consent information, which no registry serves: the status comes
// from the stored preference "consent_status" (NOT_REQUIRED or REQUIRED) of the preferences file
// "ads_consent", NOT_REQUIRED when none is stored. An update succeeds when the network check says
// connected and fails otherwise, reported on the main looper.
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.medio.myutilities.Utilities;

public class ConsentInfo {
	private static final String PREFERENCES = "ads_consent";
	private static final String STATUS = "consent_status";

	public enum ConsentStatus { NOT_REQUIRED, REQUIRED }

	public interface OnUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnUpdateFailureListener {
		void onConsentInfoUpdateFailure(AdRequester.FormError error);
	}

	private final Context context;

	ConsentInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public void requestUpdate(Activity activity, AdConfiguration configuration, final OnUpdateSuccessListener success, final OnUpdateFailureListener failure) {
		final boolean online = Utilities.checkNetworkConnection(activity);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (online)
					success.onConsentInfoUpdateSuccess();
				else
					failure.onConsentInfoUpdateFailure(new AdRequester.FormError(2, "No network connection"));
			}
		});
	}

	public ConsentStatus getConsentStatus() {
		return ConsentStatus.valueOf(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(STATUS, ConsentStatus.NOT_REQUIRED.name()));
	}

	public boolean canRequestAds() {
		return getConsentStatus() != ConsentStatus.REQUIRED;
	}
}
