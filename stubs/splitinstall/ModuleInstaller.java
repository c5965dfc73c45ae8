// Stand-in for Play Feature Delivery's install manager (the Play Store side), which no registry
// can run here: the modules' content ships in the app, so an install only records the module as
// installed (preferences file "splitinstall", string set "installed"). startInstall fails with
// error -6 when the network check says offline; otherwise it returns the new session id and then
// reports PENDING (1), DOWNLOADING (2, all bytes) and INSTALLED (5), STEP_MS apart on the main
// looper, to the registered listeners. It never asks for a confirmation.
package splitinstall;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModuleInstaller {
	private static final long STEP_MS = 100;
	private static int lastSessionId = 0;
	private final Context context;
	private final List<InstallStateListener<InstallSessionState>> listeners = new ArrayList<InstallStateListener<InstallSessionState>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	ModuleInstaller(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences("splitinstall", Context.MODE_PRIVATE);
	}

	public Set<String> getInstalledModules() {
		return new HashSet<String>(preferences().getStringSet("installed", new HashSet<String>()));
	}

	public Task<Integer> startInstall(final InstallRequest request) {
		if (!Utilities.checkNetworkConnection(context))
			return Tasks.forException(new InstallException(-6));
		final int sessionId = ++lastSessionId;
		post(1, new InstallSessionState(sessionId, 1, 0, 1));
		post(2, new InstallSessionState(sessionId, 2, 1, 1));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Set<String> installed = getInstalledModules();
				installed.addAll(request.moduleNames);
				preferences().edit().putStringSet("installed", installed).commit();
				deliver(new InstallSessionState(sessionId, 5, 1, 1));
			}
		}, 3 * STEP_MS);
		return Tasks.forResult(sessionId);
	}

	private void post(int step, final InstallSessionState state) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				deliver(state);
			}
		}, step * STEP_MS);
	}

	private void deliver(InstallSessionState state) {
		for (InstallStateListener<InstallSessionState> listener : new ArrayList<InstallStateListener<InstallSessionState>>(listeners))
			listener.onStateUpdate(state);
	}

	public void registerListener(InstallStateListener<InstallSessionState> listener) {
		listeners.add(listener);
	}

	public void unregisterListener(InstallStateListener<InstallSessionState> listener) {
		listeners.remove(listener);
	}

	/** Never needed: the stand-in asks for no confirmation, so there is no dialog to start. */
	public boolean startConfirmationDialog(InstallSessionState state, Activity activity, int requestCode) throws IntentSender.SendIntentException {
		return false;
	}
}
