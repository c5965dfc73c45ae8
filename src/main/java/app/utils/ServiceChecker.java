/*
 * Reports whether a service named MusicService at the root of the app's package appears among the
 * running services the system lists.
 */
package app.utils;

import android.app.ActivityManager;
import android.content.Context;

// Utility class
@SuppressWarnings("deprecation")
public abstract class ServiceChecker {
        
    public static boolean isMusicServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String className = context.getPackageName()
                + ".MusicService";

        // Integer.MAX_VALUE asks for every running service the system will list, so no limit cuts
        // the search short.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName()))
                return true;
        }
        return false;
    }
}
