package audio;

import android.media.AudioManager;
import android.util.Log;

import com.ralrelio.rainsounds.ControlClientWrapper;

import java.lang.reflect.Method;

/**
 * Registers remote-control clients with AudioManager through reflection. If the class or the
 * methods cannot be resolved, supported stays false and registerClient does nothing.
 */
public abstract class RemoteControlHelper
{
    private static boolean supported = false;

    private static Method registerMethod = null;
    private static Method unregisterMethod = null;

    static {

        try
        {
            Class<?> audioManagerClass = AudioManager.class;

            // check if classes exist
            Class<?> remoteControlClientClass = ControlClientWrapper.getClientClass(RemoteControlHelper.class.getClassLoader());

            // populate methods
            registerMethod = audioManagerClass.getMethod("registerRemoteControlClient", new Class[] { remoteControlClientClass });
            unregisterMethod = AudioManager.class.getMethod("unregisterRemoteControlClient", new Class[] { remoteControlClientClass });

            supported = true;
        }
        catch (ClassNotFoundException e) {}
        catch (NoSuchMethodException e) {}
        catch (IllegalArgumentException e) {}
        catch (SecurityException e) {}
    }

    public static void registerClient(AudioManager audioManager, ControlClientWrapper remoteControlClient)
    {
        if (!supported) { return; }

        try
        {
            // Failures from the reflective call are logged, not rethrown.
            registerMethod.invoke(audioManager, remoteControlClient.getClientObject());
        }
        catch (Exception e)
        {
            Log.e("RemoteControlHelper", e.getMessage(), e );
        }
    }
}
