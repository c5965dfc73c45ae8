// Stand-in for the in-app purchase library's store client, which no registry serves: there is no
// app store to connect to, so it stays disconnected, finds no purchases, and a purchase fails
// with an exception that says so; the app stays unpaid.
package billing;

import android.app.Activity;

public class BillingManager {
	private static final int DISCONNECTED = 0;
	private static final int CLOSED = 3;
	private int connectionState = DISCONNECTED;

	public BillingManager(Activity activity, String licenseKey) {
	}

	/** The app's one in-app product: the full version. */
	public static String getProductId() {
		return "full_version";
	}

	public int getConnectionState() {
		return connectionState;
	}

	/** There is no store to ask, so no purchase is found. */
	public void queryPurchases() {
	}

	public void purchase(String productId, String productType) {
		throw new IllegalStateException("No app store: " + productId + " can't be bought here");
	}

	public void release() {
		connectionState = CLOSED;
	}
}
