/*
 * Plays one audio resource in a loop through a MediaPlayer held by the inner PlayerWrapper. On API
 * 26 and above, a VolumeShaper gives a linear 0-to-1 ramp over PlayerHolder.fadeDuration. The ramp
 * plays forward on start and is reversed on pause, stop and delayed release. The outer class keeps
 * the volume and the wrapper reference. Once release runs, player is null, every public method
 * does nothing and isPlaying returns false.
 */
package audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.VolumeShaper;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.ralrelio.rainsounds.GroupedAudioPlayers;
import com.medio.catchexception.CatchException;

public class SoundPlayer
{
    /**
     * Shared with the inner wrapper, which reads it on start and writes it in setVolume, so a
     * volume set while stopped is used on the next start.
     */
    private float volume = 1.0f;
    private int duration = 0;
    /**
     * Must be set before the wrapper is built, since PlayerWrapper's constructor reads it through
     * the enclosing instance.
     */
    private Context context;
    private PlayerWrapper player;

    class PlayerWrapper
    {
        private MediaPlayer mediaPlayer;
        /**
         * Logical state kept here, not MediaPlayer.isPlaying(). It turns true on start even if no
         * MediaPlayer could be made, and false on pause and stop.
         */
        private boolean playing = false;
        private VolumeShaper shaper = null;

        public PlayerWrapper(int id)
        {
            mediaPlayer = createPlayer(context, id);

            if(mediaPlayer != null)
            {
                // ...and prepare for playback
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // The curve runs from (0,0) to (1,1) with linear interpolation, so volume
                    // rises from silence to full over fadeDuration; with the default 700 ms it is
                    // at half volume at 350 ms.
                    VolumeShaper.Configuration config = VolumeShapers.newBuilder().setDuration(PlayerHolder.fadeDuration).setCurve(new float[] {0.f, 1.f}, new float[] {0.f, 1.f} ).setInterpolatorType(VolumeShaper.Configuration.INTERPOLATOR_TYPE_LINEAR).build();
                    shaper = mediaPlayer.createVolumeShaper(config);
                }
                mediaPlayer.setVolume(volume, volume);
                // Looping means a started sound plays until it is paused, stopped or released.
                mediaPlayer.setLooping(true);
            }
        }

        private MediaPlayer createPlayer(Context context, int id)
        {
            MediaPlayer mediaPlayer = null;

            // On API 24 and above, a fresh audio session id with media-usage attributes is tried
            // first. An error id or a failed create falls through to the plain MediaPlayer.create
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int mediaPlayerAudioSessionId = am.generateAudioSessionId();

                if (mediaPlayerAudioSessionId != AudioManager.ERROR)
                {
                    final AudioAttributes audioAttr = new AudioAttributes.Builder().
                            setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
                    try
                    {
                        mediaPlayer = MediaPlayer.create(context, id, audioAttr, mediaPlayerAudioSessionId);
                    }
                    catch (Exception e)
                    {
                        CatchException.logException(e);
                    }
                }
            }

            if(mediaPlayer == null)
                mediaPlayer = MediaPlayer.create(context, id);

            if (mediaPlayer != null)
            {
                mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);   // keep the CPU awake during playback
            }
            else
            {
                // Both paths failed, so null is returned and every wrapper method then skips the
                // player.
                CatchException.log("createMediaPlayer() MediaPlayer=null");
            }

            return mediaPlayer;
        }

        public boolean isPlaying()
        {
            return playing;
        }
        public void pause(boolean dummy)
        {
            if(shaper != null)
                shaper.apply(VolumeShaper.Operation.REVERSE);

            if(mediaPlayer != null)
                mediaPlayer.pause();

            playing = false;
        }
        public void start()
        {
            // A player that is already running is left alone, so repeated start calls do not
            // re-trigger the ramp.
            if (mediaPlayer != null && !mediaPlayer.isPlaying())
            {
                mediaPlayer.setVolume(volume, volume);
                mediaPlayer.start();
                if(shaper != null)
                    shaper.apply(VolumeShaper.Operation.PLAY);
            }

            playing = true;
        }
        public void release(boolean immediate)
        {
            if(mediaPlayer != null)
            {
                // Before API 26 there is no shaper to fade with, so release is always immediate
                // there.
                if(immediate || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    if(mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                else // fade out, then release after the fade duration
                {
                    // The chained next player and the completion listener are detached, so neither
                    // runs from a player that is being released.
                    mediaPlayer.setNextMediaPlayer(null);
                    mediaPlayer.setOnCompletionListener(null);

                    if(shaper != null)
                        shaper.apply(VolumeShaper.Operation.REVERSE);

                    // The local copy is captured because mediaPlayer is nulled below. new
                    // Handler() binds to the calling thread's Looper, so this must run on a thread
                    // that has one.
                    final MediaPlayer fadingPlayer = mediaPlayer;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fadingPlayer != null) {
                                if (fadingPlayer.isPlaying()) {
                                    fadingPlayer.stop();
                                }
                                fadingPlayer.reset();
                                fadingPlayer.release();
                            }
                        }
                    }, PlayerHolder.fadeDuration);
                }
                // Cleared at once in both branches, so later calls on this wrapper no longer touch
                // the released player.
                mediaPlayer = null;
                shaper = null;
            }
        }
        public void setVolume(float vol)
        {
            if(mediaPlayer != null)
                 mediaPlayer.setVolume(vol, vol);

            volume = vol;
        }
        public void stop(boolean dummy)
        {
            if(shaper != null)
                shaper.apply(VolumeShaper.Operation.REVERSE);

            if(mediaPlayer != null)
            {
                mediaPlayer.stop();
                // A stopped player must be prepared again before the next start().
                try {
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    // A failed prepare is only logged; playing is still cleared below.
                    CatchException.logException(e);
                }
            }

            playing = false;
        }
    }

    public SoundPlayer(Context context, int id)
    {
        this.context = context;

        // The duration is read with a separate MediaMetadataRetriever; a read failure leaves it at
        // 0 without stopping construction.
        duration = PlayerHolder.readDuration(context, id);
        player = new PlayerWrapper(id);
    }

    public boolean isPlaying()
    {
        if(player != null)
            return player.isPlaying();
        else
            return false;
    }

    public void pause()
    {
        if(player != null)
            player.pause(false);
    }

    public synchronized boolean playAtLevel(int level)
    {
        // The level is mapped to a volume by GroupedAudioPlayers.toLogVolume before start uses it;
        // the method always returns true.
        volume = GroupedAudioPlayers.toLogVolume(level);

        if(player != null)
            player.start();

        return true;
    }

    public void release(boolean immediate)
    {
        if(player != null)
            player.release(immediate);
        // Nulling player makes release final, since no method builds a new wrapper.
        player = null;
    }

    public void fadeIn()
    {
        if(player != null && player.isPlaying())
        {
            // Ramps out and pauses now; the delayed task below ramps back in.
            player.pause(true);

            // restart after a short delay unless the player was released or restarted meanwhile
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    if(player != null && !player.isPlaying())
                    {
                        player.start();
                    }
                }
            }, 350);
        }
    }

    public void setVolume(float volume)
    {
        if(player != null)
            player.setVolume(volume);

        this.volume = volume;
    }

    public void stop()
    {
        if(player != null)
            player.stop(false);
    }
}
