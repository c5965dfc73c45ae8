// Stand-in for the Google Mobile Ads SDK's rewarded ad load callback (obfuscated names kept as the
// code calls them), which no registry serves: a = failed to load, b = loaded.
package x1;

public abstract class d_2 {
	public void a(d1.l_2 error) {
	}

	public void b(c_2 ad) {
	}
}
