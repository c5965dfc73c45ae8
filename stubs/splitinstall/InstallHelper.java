// Stand-in for Play Feature Delivery's split helper, which no registry can run here.
package splitinstall;

import android.content.Context;

public class InstallHelper {
	/** The stand-in installs no split files, so the app info has nothing new to take in. */
	public static void updateAppInfo(Context context) {
	}
}
