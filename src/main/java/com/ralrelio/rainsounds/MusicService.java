package com.ralrelio.rainsounds;

import audio.NotificationChannelFactory;
import audio.PlayerHolder;

import app.utils.SoundModuleActivity;
import splitinstall.ModuleInstallerFactory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays the mix of the current sound in the foreground, also while the player screen is away.
 * ImagesActivity starts it, binds it and hands it the position, the volume list and its
 * VolumeController. It runs the sleep timer and the slideshow, and tells the screen what changed
 * through the broadcast com.ralrelio.naturesound.broadcast, sent to this package only.
 */
public class MusicService extends Service {
	private static final String BROADCAST_ACTION = "com.ralrelio.naturesound.broadcast";
	private static final String CHANNEL_ID = "RainSoundPlayer";
	private static final int NOTIFICATION_ID = 14121974;

	private final IBinder binder = new LocalBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());

	// Entry i plays item i of the mix; rawIds[i] is the raw resource its player was made for.
	GroupedAudioPlayers audioPlayers;
	private int[] rawIds = new int[0];
	private SoundRepository mix;

	private int position = -1;
	private ArrayList enabledFlags = null;
	private VolumeController volumeController = null;
	// The purchase state that the screen hands over when it starts the service.
	private boolean premium = false;

	// Seconds left until the sleep timer stops playback, 0 when it is off.
	private int timer = 0;
	// Seconds between two slideshow steps (0 when it is off), and the seconds left to the next one.
	private int slideshowTimer = 0;
	private int slideshowLeft = 0;

	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	/**
	 * Runs once a second on the main looper while the sleep timer or the slideshow is on.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (timer > 0) {
				timer--;
				if (timer == 0) {
					// The screen stops and closes on forceStop; the service stops itself too, as
					// the screen may not be listening.
					sendUpdate("forceStop");
					stop();
					return;
				}
			}
			String event = null;
			if (slideshowTimer > 0) {
				slideshowLeft--;
				if (slideshowLeft <= 0) {
					slideshowLeft = slideshowTimer;
					if (moveToNextSound(1)) {
						event = "next";
					}
				}
			}
			sendUpdate(event);
			scheduleTick();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		audioPlayers = new GroupedAudioPlayers(this);
		mix = new SoundRepository(this);
	}

	/**
	 * Each start, also from the notification's buttons, shows the notification again. The
	 * buttons start the service with the action "previous" or "next".
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(NOTIFICATION_ID, buildNotification());
		String action = intent != null ? intent.getAction() : null;
		if (intent != null && intent.hasExtra("isPremiumPurchased")) {
			premium = intent.getBooleanExtra("isPremiumPurchased", false);
		}
		if ("previous".equals(action) || "next".equals(action)) {
			if (moveToNextSound("next".equals(action) ? 1 : -1)) {
				sendUpdate(action);
			}
		}
		// Without the screen's state a restarted service would have nothing to play.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The VolumeController belongs to the screen, so it is not kept once the screen has gone.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		volumeController = null;
		return false;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		audioPlayers.stopAll(true);
		super.onDestroy();
	}

	/**
	 * The position the service plays, or -1 when it has been given none yet.
	 */
	public int getSavedPosition() {
		return position;
	}

	/**
	 * Plays the mix of position. enabledFlags holds one value per sound, 0 for a sound the slideshow
	 * skips. A service that already plays that position goes on playing and only takes up the
	 * changes.
	 */
	public void applyState(int position, ArrayList enabledFlags, VolumeController volumeController) {
		this.enabledFlags = enabledFlags;
		this.volumeController = volumeController;
		if (position != this.position) {
			slideshowLeft = slideshowTimer;
		}
		this.position = position;
		loadMix(true);
	}

	/**
	 * Takes up the mix saved for position: a sound changed at a place replaces its player, and
	 * sounds switched on or off start or pause.
	 */
	public void setPositionIndex(int position) {
		this.position = position;
		loadMix(true);
	}

	/**
	 * setPositionIndex has loaded the position; the slideshow counts its full time again from
	 * here.
	 */
	public void restartSlideshowCountdown() {
		slideshowLeft = slideshowTimer;
	}

	/**
	 * volume is the item's effective volume, 0-100. The master (item 0) scales the others, so they
	 * are set again from the VolumeController.
	 */
	public void setSoundVolume(int index, int volume) {
		audioPlayers.setVolume(index, volume);
		if (index == 0 && volumeController != null && volumeController.getSoundCount() == audioPlayers.getPlayerCount()) {
			for (int i = 1; i < audioPlayers.getPlayerCount(); i++) {
				audioPlayers.setVolume(i, volumeController.getEffectiveVolume(i));
			}
		}
	}

	/**
	 * seconds until playback stops; 0 turns the sleep timer off.
	 */
	public void setTimerValue(int seconds) {
		timer = seconds > 0 ? seconds : 0;
		scheduleTick();
	}

	/**
	 * Seconds left on the sleep timer, 0 when it is off.
	 */
	public int getTimerValue() {
		return timer;
	}

	/**
	 * Counts again from a full second and sends the timer state at once.
	 */
	public void refreshTimer() {
		scheduleTick();
		sendUpdate(null);
	}

	/**
	 * Every seconds seconds the service moves to the next sound that enabledFlags enables; 0 turns
	 * the slideshow off.
	 */
	public void setSlideshowValue(int seconds) {
		slideshowTimer = seconds > 0 ? seconds : 0;
		slideshowLeft = slideshowTimer;
		scheduleTick();
	}

	public int getSlideshowValue() {
		return slideshowTimer;
	}

	/**
	 * Stops playback, both timers and the service itself.
	 */
	public void stop() {
		handler.removeCallbacks(tick);
		timer = 0;
		slideshowTimer = 0;
		audioPlayers.stopAll(true);
		rawIds = new int[0];
		ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
		stopSelf();
	}

	/**
	 * 90 gives "01:30", 5400 gives "1:30:00".
	 */
	public static String formatTime(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
	}

	private void scheduleTick() {
		handler.removeCallbacks(tick);
		if (timer > 0 || slideshowTimer > 0) {
			handler.postDelayed(tick, 1000);
		}
	}

	/**
	 * Every update carries the position and both timers; event, if any, is sent as true
	 * (previous, next or forceStop).
	 */
	private void sendUpdate(String event) {
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.setPackage(getPackageName());
		intent.putExtra("mPos", position);
		intent.putExtra("timer", timer);
		intent.putExtra("timerTxt", formatTime(timer));
		intent.putExtra("slideshowTimerTxt", formatTime(slideshowTimer > 0 ? slideshowLeft : 0));
		if (event != null) {
			intent.putExtra(event, true);
		}
		sendBroadcast(intent);
	}

	/**
	 * Moves by step (1 or -1) to the next sound that enabledFlags enables and the screen would not
	 * show locked, wrapping around, and plays it. Returns false when there is no such sound.
	 */
	private boolean moveToNextSound(int step) {
		if (enabledFlags == null || position < 0) {
			return false;
		}
		int count = enabledFlags.size();
		int next = position;
		for (int tries = 1; tries < count; tries++) {
			next = (next + step + count) % count;
			if ((Integer) enabledFlags.get(next) != 0 && isUnlocked(next)) {
				position = next;
				slideshowLeft = slideshowTimer;
				// The screen's VolumeController still holds the old sound, so the saved volumes
				// are used.
				loadMix(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * The rule of SoundModuleActivity.isAvailable: a sound of a sub-range plays once its module is
	 * installed and it is bought or its sub-range is unlocked.
	 */
	private boolean isUnlocked(int index) {
		SoundModuleActivity.SoundModuleRange range = SoundModuleActivity.findSubRange(index);
		return range == null || ModuleInstallerFactory.create(this).getInstalledModules().contains(range.moduleName)
				&& (premium || SoundModuleActivity.isSubsetEnabled(this, index));
	}

	/**
	 * Loads the mix of position from SoundRepository and brings the players in line with it.
	 * Players whose sound stays keep playing. live takes the volumes from the screen's
	 * VolumeController, which then shows the same mix.
	 */
	private void loadMix(boolean live) {
		mix.clearItems();
		mix.loadPreset(position);
		int count = mix.getItemCount();
		if (audioPlayers.getPlayerCount() != count) {
			// Another number of items: the old players fade out and every item gets a new one.
			audioPlayers.stopAll(false);
			rawIds = new int[count];
			for (int i = 0; i < count; i++) {
				audioPlayers.addPlayer(null, 0, i, false);
			}
		}
		boolean useController = live && volumeController != null && volumeController.getSoundCount() == count;
		for (int i = 0; i < count; i++) {
			SoundRepository.SoundItem item = mix.getItem(i);
			GroupedAudioPlayers.PlayerEntry entry = audioPlayers.getPlayer(i);
			if (rawIds[i] != item.resourceId) {
				// Another sound at this place: the old player fades out. A sound without audio
				// (resource id 0) gets no player.
				if (entry.player != null) {
					entry.player.setSuspended(false);
				}
				entry.player = item.resourceId != 0 ? PlayerHolder.create(this, item.resourceId, false) : null;
				rawIds[i] = item.resourceId;
			}
			entry.playing = item.playing;
			if (!item.playing && entry.player != null && entry.player.isPlaying()) {
				entry.player.pause();
			}
			audioPlayers.setVolume(i, useController ? volumeController.getEffectiveVolume(i) : mix.getEffectiveVolume(i));
		}
		// Starts the items that play and are not playing yet.
		audioPlayers.startAll();
	}

	private Notification buildNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
				// Low importance: no sound for a notification that stays while the mix plays.
				NotificationChannel channel = NotificationChannelFactory.create(CHANNEL_ID, "PlayerNotify", NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(channel);
			}
		}
		// The launcher intent brings the app's task back as it was, the player on top.
		Intent openIntent = new Intent(this, MainActivity.class)
				.setAction(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setContentTitle(getString(R.string.app_name))
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.addAction(android.R.drawable.ic_media_previous, "Previous", getActionIntent("previous"))
				.addAction(android.R.drawable.ic_media_next, "Next", getActionIntent("next"))
				.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
						.setShowActionsInCompactView(0, 1)
						.setShowCancelButton(false))
				.build();
	}

	private PendingIntent getActionIntent(String action) {
		Intent intent = new Intent(this, MusicService.class).setAction(action);
		return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}
