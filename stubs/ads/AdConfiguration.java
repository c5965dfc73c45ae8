// Stand-in for the consent SDK's request parameters, which no registry serves.
package ads;

public class AdConfiguration {
	final boolean underAgeOfConsent;

	AdConfiguration(boolean underAgeOfConsent) {
		this.underAgeOfConsent = underAgeOfConsent;
	}

	public static class Builder {
		private boolean underAgeOfConsent;

		public Builder setUnderAgeOfConsent(boolean value) {
			underAgeOfConsent = value;
			return this;
		}

		public AdConfiguration build() {
			return new AdConfiguration(underAgeOfConsent);
		}
	}
}
