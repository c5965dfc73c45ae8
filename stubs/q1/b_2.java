// Stand-in for the Google Mobile Ads SDK's interstitial load callback (obfuscated names kept as
// the code calls them), which no registry serves: a = failed to load, b = loaded.
package q1;

public abstract class b_2 {
	public void a(d1.l_2 error) {
	}

	public void b(a_2 ad) {
	}
}
