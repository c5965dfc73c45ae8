// Stand-in for the consent SDK's entry point and forms, which no registry serves: it has no forms
// to show, so a form that would be needed (consent REQUIRED; the privacy options form, always)
// ends at once with an error saying so, and one that is not needed ends without error; the
// result comes on the main looper.
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdRequester {

	public static class FormError {
		private final int errorCode;
		private final String message;

		FormError(int errorCode, String message) {
			this.errorCode = errorCode;
			this.message = message;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getMessage() {
			return message;
		}
	}

	public interface OnFormDismissedListener {
		void onFormDismissed(FormError error);
	}

	public static ConsentInfo getConsentInfo(Context context) {
		return new ConsentInfo(context);
	}

	public static void showFormIfRequired(Activity activity, OnFormDismissedListener listener) {
		boolean required = getConsentInfo(activity).getConsentStatus() == ConsentInfo.ConsentStatus.REQUIRED;
		dismiss(listener, required ? new FormError(3, "No consent form is available") : null);
	}

	public static void showPrivacyOptionsForm(Activity activity, OnFormDismissedListener listener) {
		dismiss(listener, new FormError(3, "No privacy options form is available"));
	}

	private static void dismiss(final OnFormDismissedListener listener, final FormError error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFormDismissed(error);
			}
		});
	}
}
