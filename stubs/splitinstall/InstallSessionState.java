// Stand-in for Play Feature Delivery's install session state, which no registry can run here:
// status 1 = pending, 2 = downloading, 5 = installed.
package splitinstall;

public class InstallSessionState {
	private final int sessionId;
	private final int status;
	private final long bytesDownloaded;
	private final long totalBytesToDownload;

	InstallSessionState(int sessionId, int status, long bytesDownloaded, long totalBytesToDownload) {
		this.sessionId = sessionId;
		this.status = status;
		this.bytesDownloaded = bytesDownloaded;
		this.totalBytesToDownload = totalBytesToDownload;
	}

	public int sessionId() {
		return sessionId;
	}

	public int status() {
		return status;
	}

	public long bytesDownloaded() {
		return bytesDownloaded;
	}

	public long totalBytesToDownload() {
		return totalBytesToDownload;
	}
}
