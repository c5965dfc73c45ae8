// Stand-in for Play Feature Delivery's install manager factory, which no registry can run here.
package splitinstall;

import android.content.Context;

public class ModuleInstallerFactory {
	public static ModuleInstaller create(Context context) {
		return new ModuleInstaller(context);
	}
}
