// Stand-in for Firebase Remote Config's settings, which no registry serves.
package config;

public class RemoteConfigSettings {
	final long fetchIntervalSeconds;

	RemoteConfigSettings(long fetchIntervalSeconds) {
		this.fetchIntervalSeconds = fetchIntervalSeconds;
	}

	public static class Builder {
		private long fetchIntervalSeconds;

		public Builder setFetchInterval(long seconds) {
			fetchIntervalSeconds = seconds;
			return this;
		}

		public RemoteConfigSettings build() {
			return new RemoteConfigSettings(fetchIntervalSeconds);
		}
	}
}
