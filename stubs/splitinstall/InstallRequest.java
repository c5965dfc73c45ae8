// Stand-in for Play Feature Delivery's install request, which no registry can run here.
package splitinstall;

import java.util.ArrayList;
import java.util.List;

public class InstallRequest {
	final List<String> moduleNames;

	InstallRequest(List<String> moduleNames) {
		this.moduleNames = moduleNames;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final List<String> moduleNames = new ArrayList<String>();

		public Builder addModule(String name) {
			moduleNames.add(name);
			return this;
		}

		public InstallRequest build() {
			return new InstallRequest(new ArrayList<String>(moduleNames));
		}
	}
}
