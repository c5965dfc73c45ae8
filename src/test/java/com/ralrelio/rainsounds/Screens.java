package com.ralrelio.rainsounds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import billing.PurchaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test helpers: start the screens as the launcher does and act on them as a user does. The pulse
 * animation is held (its frames would move the clock), and the first start waits a minute after
 * boot, as requestPlayback drops taps in the first seconds. Each test stays within the seconds
 * that BaseActivity.verifyAppIntegrity leaves after a resume.
 */
public abstract class Screens {
	@Before
	public void holdAnimations() {
		ShadowChoreographer.setPaused(true);
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
	}

	/** The MediaPlayers that the app has made, oldest first. */
	static final List<MediaPlayer> mediaPlayers = new ArrayList<>();

	/**
	 * Robolectric's media framework plays each raw sound of the app, as a day of audio: no test
	 * runs that long, and each loop of a looping player doubles its events in Robolectric.
	 */
	@Before
	public void playRawSounds() throws IllegalAccessException {
		mediaPlayers.clear();
		for (Field f : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(rawSource(f.getInt(null)), new ShadowMediaPlayer.MediaInfo(86_400_000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(player));
	}

	static DataSource rawSource(int rawId) {
		return DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + rawId);
	}

	/** Whether a MediaPlayer of the app really plays that raw sound. */
	static boolean plays(int rawId) {
		for (MediaPlayer m : mediaPlayers)
			if (rawSource(rawId).equals(shadowOf(m).getDataSource()) && m.isPlaying())
				return true;
		return false;
	}

	@After
	public void reset() {
		System.clearProperty("robolectric.areWindowsMarkedVisible");
		PurchaseHelper.setPurchased(false);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static MainActivity start() {
		if (SystemClock.elapsedRealtime() < 60_000)
			SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 60_000);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.getWindow().getDecorView().setFocusableInTouchMode(true);
		idle();
		return a;
	}

	/** Starts the Activity that the given one asked for last, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	static MusicService service;

	/**
	 * Starts the player that the given screen asked for, with the MusicService it starts and
	 * binds, as the system would; the service is kept in {@link #service}.
	 */
	static ImagesActivity player(Activity from) {
		ActivityController<ImagesActivity> c = Robolectric.buildActivity(ImagesActivity.class, shadowOf(from).getNextStartedActivity()).create();
		List<Intent> all = shadowOf(app()).getAllStartedServices();
		Intent started = all.get(all.size() - 1);
		service = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1).get();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), MusicService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		shadowOf(app()).setBindServiceCallsOnServiceConnectedDirectly(true);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(started, running.service, service.onBind(started));
		c.start().postCreate(null).resume().visible().topActivityResumed(true);
		idle();
		return c.get();
	}

	/** Runs the main looper's clock ms on, in steps of at most 100 ms, so that each tick and frame runs. */
	static void run(long ms) {
		for (; ms > 0; ms -= 100)
			ShadowLooper.idleMainLooper(Math.min(ms, 100), TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper a millisecond at a time, giving other threads a moment, until done. */
	static void until(BooleanSupplier done) {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(1_000_000);
			run(1);
		}
		assertTrue(done.getAsBoolean());
	}

	static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Presses back and returns the dialog it shows. */
	static Dialog back(Activity a) {
		a.onBackPressed();
		idle();
		return dialog();
	}
}
