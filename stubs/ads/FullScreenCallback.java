// Stand-in for the Google Mobile Ads SDK's full-screen content callback, which no registry serves.
package ads;

public abstract class FullScreenCallback {
	public void onShowFailed(AdShowError error) {
	}

	public void onDismissed() {
	}

	public void onShown() {
	}
}
