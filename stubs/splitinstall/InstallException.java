// Stand-in for Play Feature Delivery's install error, which no registry can run here: -6 = network
// error.
package splitinstall;

public class InstallException extends Exception {
	private final int errorCode;

	InstallException(int errorCode) {
		super("Install error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
