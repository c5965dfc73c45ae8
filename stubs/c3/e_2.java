// Stand-in for the toast-styling library (obfuscated names kept as the code calls them), which no
// registry serves: each builder returns a plain Toast of the text; b and e take the length, k and
// g are short.
package c3;

import android.content.Context;
import android.widget.Toast;

public class e_2 {
	public static Toast b(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast e(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast k(Context context, String text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static Toast g(Context context, String text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}
