// Stand-in for the in-app purchase library's purchase state, which no registry serves: with no app
// store the app stays unpaid. Only a test's own call to setPurchased changes that; there is no
// licence key.
package billing;

import android.content.Context;

public class PurchaseHelper {
	private static boolean purchased = false;

	public PurchaseHelper(Context context) {
	}

	/** For tests only: the purchase that a test's own call makes. */
	public static void setPurchased(boolean value) {
		purchased = value;
	}

	public boolean isPurchased() {
		return purchased;
	}

	/** No key is made: there is no store to check one against. */
	public String getLicenseKey() {
		return null;
	}
}
