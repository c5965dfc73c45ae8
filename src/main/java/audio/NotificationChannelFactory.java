package audio;

import android.app.NotificationChannel;
import android.os.Build;

/**
 * NotificationChannel exists only from API 26. Below that create returns null, so callers keep
 * their SDK_INT >= O check. The channel still has to be registered with the NotificationManager.
 */
public abstract class NotificationChannelFactory
{
    public static NotificationChannel create(String id, CharSequence name, int importance)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            return new NotificationChannel(id, name, importance);
        }
        return null;
    }

}
