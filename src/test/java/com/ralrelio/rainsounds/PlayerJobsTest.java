/*
 * Drives the player screen and its MusicService through the user jobs: the mix a sound opens with,
 * next and previous by button, swipe and notification, pause, the sleep timer, the slideshow,
 * liking, back and home. open() starts the main screen, keeps it in the static main field and asks
 * it to open the player, so later steps can pass results back to it or change its track state.
 * Helpers read the shown picture by its source resource, count the visible sound rows out of five,
 * set a picker in minutes, and synthesize swipes and notification presses.
 */
package com.ralrelio.rainsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.LikesStore;

import billing.PurchaseHelper;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest extends Screens {
	/**
	 * Holds the main activity from the latest open(), so each test talks to the activity behind
	 * its current player.
	 */
	static MainActivity main;

	static ImagesActivity open(int type, int position) {
		main = start();
		main.openImagesActivity(type, position);
		return player(main);
	}

	static int picture(ImagesActivity p) {
		// The picture is identified by the resource the bitmap was decoded from.
		return shadowOf(((BitmapDrawable) ((ImageView) p.findViewById(R.id.photoView)).getDrawable()).getBitmap()).getCreatedFromResId();
	}

	static int rows(ImagesActivity p) {
		int n = 0;
		for (int id : new int[] {R.id.soundrow1LL, R.id.soundrow2LL, R.id.soundrow3LL, R.id.soundrow4LL, R.id.soundrow5LL})
			n += p.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		return n;
	}

	static void pick(ImagesActivity p, int id, int minutes) {
		tap(p, id);
		((NumberPicker) dialog().findViewById(R.id.np2)).setValue(minutes);
		dialog().findViewById(R.id.setButton).performClick();
		idle();
	}

	static void swipe(ImagesActivity p, float from, float to) {
		View v = p.findViewById(R.id.photoView);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, from + (to - from) * i / 2, 500, 0));
		idle();
	}

	/** Presses Next in the service's notification. */
	static void notificationNext() {
		// Action 1 of the foreground notification is Next. Its saved intent is fed straight to
		// onStartCommand, as the system would do on a press.
		PendingIntent next = shadowOf(service).getLastForegroundNotification().actions[1].actionIntent;
		service.onStartCommand(shadowOf(next).getSavedIntent(), 0, 2);
		idle();
	}

	@Test
	public void job13_playsTheMixOfTheSound() {
		// The master volume is 50 and slot 2 of sound 6 is stored as playing before the player
		// opens.
		prefs().edit().putInt("PlayerVolume", 50).putBoolean("6_Ply_2", true).commit();
		ImagesActivity p = open(0, 6);
		assertEquals(R.drawable.forest, picture(p));
		assertEquals(4, rows(p));
		assertTrue(((AddSoundToggleButton) p.findViewById(R.id.soundrow2LL).findViewById(R.id.soundButton)).isChecked());
		assertFalse(((AddSoundToggleButton) p.findViewById(R.id.soundrow3LL).findViewById(R.id.soundButton)).isChecked());
		assertEquals(6, service.getSavedPosition());
		float[] volumes = {50, 50, 30, 25, 20};
		assertEquals(volumes.length, service.audioPlayers.getPlayerCount());
		assertEquals(volumes.length, mediaPlayers.size());
		for (int i = 0; i < volumes.length; i++) {
			assertEquals(volumes[i], service.audioPlayers.getPlayer(i).volume, 0);
			MediaPlayer m = mediaPlayers.get(i);
			// Only the first three players play: the master, the main sound and slot 2, which was
			// switched on. Every player loops, and its left volume is the log-curved slider value.
			assertEquals(i < 3, m.isPlaying());
			assertTrue(m.isLooping());
			assertEquals(GroupedAudioPlayers.toLogVolume(volumes[i]), shadowOf(m).getLeftVolume(), 0);
		}
	}

	@Test
	public void job14_nextAndPreviousSkipDisabledSounds() {
		ImagesActivity p = open(0, 6);
		// Next from 6 lands on 8, so 7 is skipped as disabled.
		tap(p, R.id.btn_next);
		assertEquals(R.drawable.fire, picture(p));
		assertEquals(2, rows(p));
		assertEquals(8, service.getSavedPosition());
		assertTrue(plays(R.raw.fire));
		swipe(p, 100, 600);
		assertEquals(R.drawable.forest, picture(p));
		assertEquals(6, service.getSavedPosition());
		swipe(p, 600, 100);
		assertEquals(8, service.getSavedPosition());
		tap(p, R.id.btn_prev);
		assertEquals(6, service.getSavedPosition());

		open(0, 14);
		notificationNext();
		// Sound 15 is skipped until the app is bought and the main screen is told the module track
		// changed, after which Next from 14 reaches 15.
		assertNotEquals(15, service.getSavedPosition());
		PurchaseHelper.setPurchased(true);
		main.onTrackNameChanged("soundsmodule1");
		run(400);
		open(0, 14);
		notificationNext();
		assertEquals(15, service.getSavedPosition());
	}

	@Test
	public void job15_pauseAndResume() {
		ImagesActivity p = open(0, 6);
		tap(p, R.id.btn_play);
		assertTrue(p.findViewById(R.id.btn_play).isSelected());
		// Pausing releases every player rather than keeping them paused.
		assertEquals(0, service.audioPlayers.getPlayerCount());
		assertFalse(plays(R.raw.forest));
		tap(p, R.id.btn_play);
		assertFalse(p.findViewById(R.id.btn_play).isSelected());
		assertTrue(plays(R.raw.forest));
	}

	@Test
	public void job16_sleepTimer() {
		ImagesActivity p = open(0, 6);
		pick(p, R.id.timerToggleButton, 1);
		assertEquals(60, service.getTimerValue());
		run(2500);
		TextView label = p.findViewById(R.id.texttimer);
		// After 2.5 s of a 60 s timer the label shows 00:58. Tapping the toggle again cancels it
		// to 0.
		assertEquals("00:58", label.getText().toString());
		tap(p, R.id.timerToggleButton);
		assertEquals(0, service.getTimerValue());
		assertEquals("00:00", label.getText().toString());
		service.setTimerValue(1);
		// A 1 s timer expires within 1.3 s: players are released and the player finishes with
		// RESULT_OK and the master volume in its result.
		run(1300);
		assertEquals(0, service.audioPlayers.getPlayerCount());
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(shadowOf(p).getResultIntent().hasExtra("playerVolume"));
	}

	@Test
	public void job17_slideshowMovesToTheNextEnabledSound() {
		ImagesActivity p = open(0, 6);
		pick(p, R.id.slideshowButton, 1);
		assertEquals(60, service.getSlideshowValue());
		// With 1 s left the slideshow advances from 6 to the next enabled sound, 8, and shows its
		// picture and rows.
		service.setSlideshowValue(1);
		run(1300);
		assertEquals(8, service.getSavedPosition());
		assertEquals(R.drawable.fire, picture(p));
		assertEquals(2, rows(p));
	}

	@Test
	public void job18_favouriteButtonSavesLikes() {
		ImagesActivity p = open(0, 6);
		// The favourite button toggles sound 6 in the stored likes.
		tap(p, R.id.favoriteButton);
		assertTrue(p.findViewById(R.id.favoriteButton).isSelected());
		assertTrue(LikesStore.loadLikes(app()).contains(6));
		tap(p, R.id.favoriteButton);
		assertFalse(LikesStore.loadLikes(app()).contains(6));
	}

	@Test
	public void job23_backStopsTheServiceAndHandsTheVolumeBack() {
		prefs().edit().putInt("PlayerVolume", 40).commit();
		ImagesActivity p = open(0, 6);
		// Back stops MusicService and returns the stored master volume of 40 as the result. The
		// result is then delivered to the main activity so it handles it as it would on a device.
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(p.isFinishing());
		assertEquals(MusicService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		Intent result = shadowOf(p).getResultIntent();
		assertEquals(40, result.getIntExtra("playerVolume", -1));
		shadowOf(main).receiveResult(p.getIntent(), Activity.RESULT_OK, result);
	}

	@Test
	public void job24_homeButtonLeavesToTheHomeScreen() {
		ImagesActivity p = open(0, 6);
		tap(p, R.id.btn_cancel);
		// The home button starts an intent with the home category instead of just finishing.
		assertTrue(shadowOf(p).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
