/*
 * Returns a new VolumeShaper configuration builder. VolumeShaper needs API 26, so callers must
 * check the SDK level first.
 */
package audio;

import android.media.VolumeShaper;

public abstract class VolumeShapers
{
    public static VolumeShaper.Configuration.Builder newBuilder()
    {
        return new VolumeShaper.Configuration.Builder();
    }

}
