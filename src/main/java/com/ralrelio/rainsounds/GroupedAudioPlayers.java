/*
 * Keeps an ordered list of sound players and drives them together. Each player is paired with a
 * 0–100 linear volume, an index and an intended playing flag, and start, pause, stop, reset and
 * the bulk volume changes walk that same list. Volumes stay on the linear scale and are converted
 * to a gain by toLogVolume only when sent to a player. On Android 8.0 and later, startAll takes a
 * partial wake lock and builds a repeating CountDownTimer that resumes playing players once per
 * interval set by setTimeoutMinutes; pauseAll, stopAll and resetAll release both. stopAll moves
 * the active entries to a parked list, and their players are released only on the next stopAll.
 */
package com.ralrelio.rainsounds;

import audio.PlayerHolder;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;

import java.util.ArrayList;

// Manages multiple audio player instances and controls their volume and periodic wake-up timer.
public class GroupedAudioPlayers {

    /**
     * One player slot. volume is kept on the linear 0–100 scale, because setVolume clamps it
     * there. playing records whether the slot should play; startAll and restoreAll compare it with
     * the holder's own isPlaying state.
     */
    public class PlayerEntry {
        public PlayerHolder player;
        public float volume;
        public int index;
        public boolean playing;

        protected PlayerEntry(PlayerHolder playerHolder, float vol, int idx, boolean isPlaying) {
            player = playerHolder;
            volume = vol;
            index = idx;
            playing = isPlaying;
        }
    }

    /**
     * Interval between periodic resumes. It stays 0, which means no timer is built, until
     * setTimeoutMinutes accepts a value.
     */
    private long timeoutMillis = 0L;
    /**
     * Active entries; this list is also the monitor that the bulk playback methods and setVolume
     * synchronize on.
     */
    private final ArrayList players = new ArrayList();
    /**
     * Entries moved out by stopAll; their players stay unreleased until the following stopAll
     * releases them.
     */
    private final ArrayList parkedPlayers = new ArrayList();

    /**
     * Acquired without a timeout in restartTimer and resumePlayers, and dropped through
     * releaseResources by pauseAll, stopAll and resetAll.
     */
    PowerManager.WakeLock wakeLock;

    CountDownTimer timer = null;

    GroupedAudioPlayers(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GroupedAudioPlayers::Wakelock");
    }

    // Maps a volume level of 0~100 to a logarithmic gain
    // Returns the actual volume applied, ranging from 0.0 to 1.0
    public static float toLogVolume(float vol) {
        if (vol < 0.0F) {
            vol = 0.0F;
        } else if (vol > 100.0F) {
            vol = 100.0F;
        }
        // With vol clamped: 0 gives 1 - log 100 / log 100 = 0, 90 gives 1 - log 10 / log 100 =
        // 0.5, and 99 gives 1 - 0 = 1. At 100, log(0) is negative infinity, so the result is
        // positive infinity and the check below returns 1.0.
        float actualVol = (1 - (float) Math.log(100 - vol) / (float) Math.log(100));
        if (actualVol < 0.0F) {
            return 0.0F;
        }
        if (actualVol > 1.0F) {
            return 1.0F;
        }
        return actualVol;
    }

    /**
     * Shared teardown: drops the wake lock if held and cancels the periodic timer, so a later
     * startAll begins a fresh one.
     */
    private void releaseResources() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs from the timer's tick while holding the players monitor: releases the wake lock, calls
     * resume on every holder that reports it is playing, then takes the lock again.
     */
    private void resumePlayers() {
        synchronized (players) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            for (int index = 0; players.size() > index; index++) {
                PlayerEntry entry = (PlayerEntry) players.get(index);
                if (entry == null) continue;
                PlayerHolder holder = entry.player;
                if (holder == null) continue;

                if (holder.isPlaying()) {
                    holder.resume();
                }
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }
    }

    private void restartTimer() {
        // The wake lock and timer are set up only from Android 8.0 on; on earlier versions
        // startAll just restarts the players.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            // Any earlier timer is cancelled first, so repeated startAll calls do not stack
            // timers.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timeoutMillis > 0) {
                // A total of Long.MAX_VALUE makes the countdown effectively endless, so onTick
                // fires every timeoutMillis; onFinish starts it again if it ever ends.
                timer = new CountDownTimer(Long.MAX_VALUE, timeoutMillis) {
                    @Override
                    public void onFinish() {
                        this.start();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Elapsed time since start. Ticks that arrive before one full interval are
                        // skipped, so with 20 minutes the first resume comes after 1,200,000 ms.
                        long elapsed = Long.MAX_VALUE - millisUntilFinished;
                        if (elapsed >= timeoutMillis) {
                            resumePlayers();
                        }
                    }
                }.start();
            }
        }
    }

    // Add a sound module player to the audio adjustment system, keeping track of their volume, index, and current status.
    public void addPlayer(PlayerHolder player, float vol, int index, boolean isActive) {
        synchronized (players) {
            players.add(new PlayerEntry(player, vol, index, isActive));
        }
    }

    /**
     * Returns null for an index at or past the end.
     */
    public PlayerEntry getPlayer(int index) {
        if (index < players.size()) {
            return (PlayerEntry) players.get(index);
        } else {
            return null;
        }
    }

    /**
     * Returns the highest volume, truncated to int, among players currently playing, and falls
     * back to the highest among idle players if that is 0. For example, playing at 0 and 30.7 with
     * idle at 80 gives 30, while playing only at 0 with idle at 80 gives 80.
     */
    public int getMaxVolume() {
        int maxActive = 0;
        int maxInactive = 0;
        int count = players.size();
        for (int index = 0; count > index; index++) {
            PlayerEntry entry = (PlayerEntry) players.get(index);
            if (entry.player == null) continue;

            int vol = (int) entry.volume;

            if (entry.player.isPlaying()) {
                maxActive = Math.max(maxActive, vol);
            } else {
                maxInactive = Math.max(maxInactive, vol);
            }
        }
        if (maxActive == 0) {
            maxActive = maxInactive;
        }
        return maxActive;
    }

    public void pauseAll() {
        synchronized (players) {
            int count = players.size();
            for (int index = 0; count > index; index++) {
                PlayerEntry entry = (PlayerEntry) players.get(index);
                if (entry == null) continue;

                PlayerHolder player = entry.player;
                if (player == null) continue;

                if (player.isPlaying()) {
                    player.pause();
                }
            }
        }
        releaseResources();
    }

    /**
     * Releases the players parked by the previous stop, then parks the current entries after
     * passing isSuspended to each, and empties the active list.
     */
    public void stopAll(boolean isSuspended) {
        int count = parkedPlayers.size();
        for (int index = 0; count > index; index++) {
            PlayerEntry entry = (PlayerEntry) parkedPlayers.get(index);

            if (entry.player != null) {
                entry.player.release();
            }
        }
        parkedPlayers.clear();
        synchronized (players) {
            parkedPlayers.addAll(players);
            count = players.size();
            for (int index = 0; count > index; index++) {
                PlayerEntry playerEntry = (PlayerEntry) players.get(index);

                PlayerHolder playerHolder = playerEntry.player;
                if (playerHolder != null) {
                    playerHolder.setSuspended(isSuspended);
                }
            }
            players.clear();
        }
        releaseResources();
    }

    /**
     * Values of 15 minutes or less are ignored and keep the previous interval; 20 gives 20 * 1000
     * * 60 = 1,200,000 ms. A new interval takes effect only when the next startAll rebuilds the
     * timer.
     */
    public void setTimeoutMinutes(long minutes) {
        if (minutes > 15L) {
            this.timeoutMillis = minutes * 1000 * 60;
        }
    }

    /**
     * Clamps vol into 0–100, stores that linear value on the entry and sends the log-mapped gain
     * to the player; an index at or past the end is ignored.
     */
    public void setVolume(int index, float vol) {
        synchronized (players) {
            if (index < players.size()) {
                if (vol < 0.0F) {
                    vol = 0.0F;
                } else if (vol > 100.0F) {
                    vol = 100.0F;
                }
                ((PlayerEntry) players.get(index)).volume = vol;

                float actualVol = toLogVolume(vol);
                PlayerHolder holder = ((PlayerEntry) players.get(index)).player;
                if (holder != null) {
                    holder.setVolume(actualVol);
                }
            }
        }
    }

    public int getPlayerCount() {
        return players.size();
    }

    /**
     * The wake lock is dropped here and taken again by restartTimer on Android 8.0 and later. Only
     * entries flagged playing whose holder is not already playing get setLevel, with the volume
     * truncated, so 42.9 becomes 42.
     */
    public void startAll() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        synchronized (players) {
            int count = players.size();

            for (int idx = 0; count > idx; idx++) {

                PlayerEntry entry = (PlayerEntry) players.get(idx);
                if (entry == null) continue;

                PlayerHolder holder = entry.player;
                if (holder == null) continue;
                if (entry.playing) {
                    if (holder.isPlaying()) continue;
                    int vol = (int) entry.volume;
                    holder.setLevel(vol);
                }
            }
        }
        restartTimer();
    }

    /**
     * Stops every holder that is playing, whatever its playing flag, then releases the wake lock
     * and timer.
     */
    public void resetAll() {
        synchronized (players) {
            for (int index = 0; index < players.size(); index++) {
                PlayerEntry entry = (PlayerEntry) players.get(index);
                if (entry == null) continue;

                PlayerHolder player = entry.player;
                if (player == null) continue;
                if (player.isPlaying()) {
                    player.stop();
                }
            }
        }
        releaseResources();
    }

    /**
     * Stops holders that are playing although their entry is not flagged playing; the wake lock
     * and timer are left as they are.
     */
    public void restoreAll() {
        synchronized (players) {
            for (int index = 0; index < players.size(); index++) {
                PlayerEntry entry = (PlayerEntry) players.get(index);
                if (entry == null) continue;

                PlayerHolder player = entry.player;
                if (player == null) continue;
                if (!entry.playing && player.isPlaying()) {
                    player.stop();
                }
            }
        }
    }

    public void adjustAllVolumes(float volumeDelta) {
        int playerCount = this.players.size();
        for (int index = 0; playerCount > index; index++) {
            adjustVolume(index, volumeDelta);
        }
    }

    /**
     * Adds voldiff to the stored linear volume and lets setVolume clamp the sum, so 95 + 10
     * becomes 100 and 5 - 10 becomes 0.
     */
    public void adjustVolume(int index, float voldiff) {
        if (index < players.size()) {
            PlayerEntry entry = (PlayerEntry) players.get(index);

            float vol = entry.volume;

            setVolume(index, vol + voldiff);
        }
    }
}
