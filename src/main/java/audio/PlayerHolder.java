/*
 * Gives callers one handle per sound resource over a SoundPlayer, plus static helpers that read a
 * resource's length through MediaMetadataRetriever. Transport calls are gated on the backend's
 * playing flag: pause and stop act only while playing, and setLevel starts only while not playing.
 * resume restarts, with a short fade, only what is playing. The shared fadeDuration, in ms, also
 * drives SoundPlayer's fade-in ramp and its delayed release.
 */
package audio;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.medio.catchexception.CatchException;

import java.io.IOException;

/**
 * Wraps exactly one backend per id: a SoundPlayer, or a fadeSoundPlayer when fadePlayer is true.
 * Every method null-checks both, so if construction fails, every call on the holder does nothing
 * and isPlaying() returns false.
 */
public class PlayerHolder
{
    private SoundPlayer fadeSoundPlayer = null;
    private SoundPlayer soundPlayer = null;
    /**
     * Static and mutable, so a change affects every player created or released after it, not only
     * this holder's.
     */
    public static int fadeDuration = 700;
    private Context context;

    private PlayerHolder(Context context, int id, boolean fadePlayer)
    {
        this.context = context;
        // A failure in the plain path is not caught and propagates out of create; only the fade
        // path logs it and leaves the holder empty.
        if(!fadePlayer)
        {
            soundPlayer = new SoundPlayer(this.context, id);
        }
        else
        {
            try {
                fadeSoundPlayer = new SoundPlayer(this.context, id);
            } catch (Exception e) {
                CatchException.logException(e);
            }
        }
    }

    public static PlayerHolder create(Context context, int id, boolean fadePlayer)
    {
        return new PlayerHolder(context, id, fadePlayer);
    }

    public static int readDuration(Context context, int resId)
    {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try
        {
            // Reads the resource's duration metadata in ms; on a null value or any exception the
            // result stays 0.
            Uri uri = buildResourceUri(context.getApplicationContext(), resId);
            retriever.setDataSource(context.getApplicationContext(), uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if(time != null) {
                duration = Integer.parseInt(time);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Released in finally so the retriever's native resources are freed on the failure
            // path too.
            try
            {
                retriever.release();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return duration;
    }

    private static Uri buildResourceUri(Context context, int resId)
    {
        Resources resources = context.getResources();

        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(resources.getResourceTypeName(resId))
                .appendPath(String.format("%s:%s", resources.getResourcePackageName(resId), resources.getResourceEntryName(resId)))
                .build();
    }

    public void release()
    {
        if(soundPlayer != null)
        {
            soundPlayer.release(true);
            soundPlayer = null;
        }
        if(fadeSoundPlayer != null)
        {
            fadeSoundPlayer.release(true);
            fadeSoundPlayer = null;
        }
    }

    public boolean isPlaying()
    {
        boolean playing = false;

        if(soundPlayer != null)
            playing = soundPlayer.isPlaying();

        // The holder counts as playing if either backend is playing.
        if(fadeSoundPlayer != null)
            playing |= fadeSoundPlayer.isPlaying();

        return playing;
    }

    public void pause()
    {
        if(fadeSoundPlayer != null && fadeSoundPlayer.isPlaying())
            fadeSoundPlayer.pause();

        if(soundPlayer != null && soundPlayer.isPlaying())
            soundPlayer.pause();
    }

    public void setSuspended(boolean suspended)
    {
        // Delegates to SoundPlayer.release: true releases at once, false fades out first. Either
        // way the backend drops its MediaPlayer, so later calls on this holder do nothing.
        if(soundPlayer != null)
            soundPlayer.release(suspended);

        if(fadeSoundPlayer != null)
            fadeSoundPlayer.release(suspended);
    }

    public void resume()
    {
        if(fadeSoundPlayer != null && fadeSoundPlayer.isPlaying())
            fadeSoundPlayer.fadeIn();

        if(soundPlayer != null && soundPlayer.isPlaying())
            soundPlayer.fadeIn();
    }

    public void setVolume(float volume)
    {
        if(soundPlayer != null)
            soundPlayer.setVolume(volume);

        if(fadeSoundPlayer != null)
            fadeSoundPlayer.setVolume(volume);
    }

    public void setLevel(int level)
    {
        // The level is converted to a volume inside playAtLevel. A player that is already playing
        // keeps its current volume and is not restarted.
        if(fadeSoundPlayer != null && !fadeSoundPlayer.isPlaying())
            fadeSoundPlayer.playAtLevel(level);

        if(soundPlayer != null && !soundPlayer.isPlaying())
            soundPlayer.playAtLevel(level);
    }

    public void stop()
    {
        if(fadeSoundPlayer != null && fadeSoundPlayer.isPlaying())
            fadeSoundPlayer.stop();

        if(soundPlayer != null && soundPlayer.isPlaying())
            soundPlayer.stop();
    }
}
