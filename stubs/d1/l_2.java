// Stand-in for the Google Mobile Ads SDK's load error (obfuscated name kept as the code calls
// it), which no registry serves: why an ad did not load.
package d1;

public class l_2 {
	private final int code;
	private final String message;

	public l_2(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "LoadAdError{code=" + code + ", message=" + message + "}";
	}
}
