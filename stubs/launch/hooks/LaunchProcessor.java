// Stand-in for an outside launch hook, which no registry serves. Nothing in the program shows what
// it verifies or reads a result, so this stand-in grants nothing and checks nothing.
package launch.hooks;

import android.app.Activity;

public class LaunchProcessor {
	public static void process(Activity activity) {
	}
}
