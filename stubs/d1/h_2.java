// Stand-in for the Google Mobile Ads SDK's banner sizes (obfuscated names kept as the code calls
// them), which no registry serves: o = banner 320x50, i = smart banner (full width, automatic
// height), j = full banner 468x60, l = leaderboard 728x90, a(context, width) = adaptive size.
package d1;

import android.content.Context;

public class h_2 {
	public static final h_2 o = new h_2(320, 50);
	public static final h_2 i = new h_2(-1, -2);
	public static final h_2 j = new h_2(468, 60);
	public static final h_2 l = new h_2(728, 90);

	final int widthDp;
	final int heightDp;

	h_2(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	/** The anchored adaptive banner: the given width with the standard banner height. */
	public static h_2 a(Context context, int widthDp) {
		return new h_2(widthDp, o.heightDp);
	}
}
