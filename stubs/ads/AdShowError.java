// Stand-in for the Google Mobile Ads SDK's ad error, which no registry serves: why a full-screen
// ad could not be shown.
package ads;

public class AdShowError {
	private final String message;

	public AdShowError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
