// Stand-in for an outside startup check, which no registry serves. Nothing in the program shows
// what it verifies or reads a result, so this stand-in grants nothing and checks nothing.
package startup.checks;

import android.app.Activity;

public class StartupCheck {
	public static void run(Activity activity) {
	}
}
