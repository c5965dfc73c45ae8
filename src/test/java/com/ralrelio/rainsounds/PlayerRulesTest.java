/*
 * Checks the player's navigation, volume and timer rules, partly through the player screen and
 * partly on a MusicService built alone through applyState. The service receives the current
 * position and a list of 34 flags, where 1 marks an enabled sound. alone() builds such a service;
 * seconds() advances the main looper one second at a time and returns the latest broadcast the
 * service sent; action() delivers notification-style commands.
 */
package com.ralrelio.rainsounds;

import static com.ralrelio.rainsounds.PlayerJobsTest.open;
import static com.ralrelio.rainsounds.PlayerJobsTest.picture;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import audio.LikesStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest extends Screens {
	static MusicService alone(int position, Integer... enabled) {
		// The list has one flag per sound, 34 in all, with only the given positions set to 1.
		ArrayList<Integer> list = new ArrayList<>(Collections.nCopies(34, 0));
		for (int i : enabled)
			list.set(i, 1);
		MusicService s = Robolectric.buildService(MusicService.class).create().get();
		s.applyState(position, list, null);
		return s;
	}

	static Intent seconds(int n) {
		for (; n > 0; n--)
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// Only the newest broadcast is returned, so callers see the state after the last second.
		return sent.get(sent.size() - 1);
	}

	static void action(MusicService s, String action) {
		s.onStartCommand(new Intent(app(), MusicService.class).setAction(action), 0, 2);
	}

	@Test
	public void playerSkipsUnlikedSoundsAndWrapsAround() {
		LikesStore.saveLikes(app(), new ArrayList<>(List.of(2, 5, 33)));
		ImagesActivity p = open(99, 5);
		// Pairs of button and expected position: with likes 2, 5 and 33 opened at 5, previous goes
		// to 2 and then wraps to 33, and next wraps to 2 and then 5.
		int[] steps = {R.id.btn_prev, 2, R.id.btn_prev, 33, R.id.btn_next, 2, R.id.btn_next, 5};
		for (int i = 0; i < steps.length; i += 2) {
			tap(p, steps[i]);
			assertEquals(steps[i + 1], service.getSavedPosition());
		}
		// The service's own next and previous also move the shown picture.
		action(service, "next");
		run(200);
		assertEquals(R.drawable.garden, picture(p));
		action(service, "previous");
		run(200);
		assertEquals(R.drawable.birds, picture(p));
		// nothing liked: the player stays at the sound it was opened at
		LikesStore.saveLikes(app(), new ArrayList<>());
		assertEquals(R.drawable.birds, picture(open(99, 5)));
	}

	@Test
	public void serviceSkipsDisabledSoundsAndWrapsAround() {
		MusicService s = alone(33, 2, 33);
		s.setSlideshowValue(60);
		// A 60 s slideshow shows 00:01 after 59 seconds while still at 33. On the 60th second it
		// broadcasts next and wraps to 2, the other enabled sound.
		assertEquals("00:01", seconds(59).getStringExtra("slideshowTimerTxt"));
		assertEquals(33, s.getSavedPosition());
		assertTrue(seconds(1).getBooleanExtra("next", false));
		assertEquals(2, s.getSavedPosition());
		action(s, "previous");
		assertEquals(33, s.getSavedPosition());
		// With all 34 enabled, next from 33 wraps to 0.
		s.applyState(33, new ArrayList<>(Collections.nCopies(34, 1)), null);
		action(s, "next");
		assertEquals(0, s.getSavedPosition());
		// With only sound 0 enabled, next stays at 0.
		s.applyState(0, new ArrayList<>(List.of(1, 0)), null);
		action(s, "next");
		assertEquals(0, s.getSavedPosition());
	}

	@Test
	public void effectiveVolumeIsTheItemScaledByTheMaster() {
		prefs().edit().putInt("PlayerVolume", 33).putInt("6_Vol_2", 80).commit();
		MusicService s = alone(6, 6);
		// The item volume is scaled by the master: 80 × 33 / 100 = 26.4 gives 26 for slot 2. A
		// negative master brings every player to 0.
		float[] volumes = {33, 33, 26, 16, 13};
		for (int i = 0; i < volumes.length; i++)
			assertEquals(volumes[i], s.audioPlayers.getPlayer(i).volume, 0);
		prefs().edit().putInt("PlayerVolume", -60).commit();
		s.applyState(6, new ArrayList<>(List.of(1)), null);
		for (int i = 0; i < volumes.length; i++)
			assertEquals(0, s.audioPlayers.getPlayer(i).volume, 0);
	}

	@Test
	public void timerTextCountsDownToTheStop() {
		assertEquals("00:00", MusicService.formatTime(0));
		assertEquals("59:59", MusicService.formatTime(3599));
		// Hours appear only from one hour up, so 5400 s is 1:30:00 and 3599 s is 59:59.
		assertEquals("1:30:00", MusicService.formatTime(5400));
		MusicService s = alone(6, 6);
		s.setTimerValue(5400);
		assertEquals("1:29:59", seconds(1).getStringExtra("timerTxt"));
		Intent last = seconds(5398);
		assertEquals("00:01", last.getStringExtra("timerTxt"));
		// One second before the end all five players still exist. The final tick broadcasts
		// forceStop, releases them and resets the timer to 0.
		assertEquals(5, s.audioPlayers.getPlayerCount());
		assertTrue(seconds(1).getBooleanExtra("forceStop", false));
		assertEquals(0, s.audioPlayers.getPlayerCount());
		assertEquals(0, s.getTimerValue());
	}
}
