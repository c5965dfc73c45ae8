// Stand-in for Play Feature Delivery's install state listener, which no registry can run here
// (the served library needs the Play Store).
package splitinstall;

public interface InstallStateListener<T> {
	void onStateUpdate(T state);
}
