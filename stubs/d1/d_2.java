// Stand-in for the Google Mobile Ads SDK's ad listener (obfuscated names kept as the code calls
// them), which no registry serves: f = failed to load, k = loaded.
package d1;

public abstract class d_2 {
	public void f(l_2 error) {
	}

	public void k() {
	}
}
