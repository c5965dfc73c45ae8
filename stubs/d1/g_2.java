// Stand-in for the Google Mobile Ads SDK's ad request and its builder (obfuscated names kept as
// the code calls them), which no registry serves: b = add network extras, g = build.
package d1;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
	final Map<String, Bundle> networkExtras;

	g_2(Map<String, Bundle> networkExtras) {
		this.networkExtras = networkExtras;
	}

	public static class a_2 {
		private final Map<String, Bundle> networkExtras = new HashMap<String, Bundle>();

		public a_2 b(Class<?> adapter, Bundle extras) {
			networkExtras.put(adapter.getName(), extras);
			return this;
		}

		public g_2 g() {
			return new g_2(new HashMap<String, Bundle>(networkExtras));
		}
	}
}
