// Stand-in for the Google Mobile Ads SDK's ad request and its builder, which no registry serves.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
	final Map<String, Bundle> networkExtras;

	AdRequest(Map<String, Bundle> networkExtras) {
		this.networkExtras = networkExtras;
	}

	public static class Builder {
		private final Map<String, Bundle> networkExtras = new HashMap<String, Bundle>();

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
			networkExtras.put(adapter.getName(), extras);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new HashMap<String, Bundle>(networkExtras));
		}
	}
}
