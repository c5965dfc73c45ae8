/*
 * Checks the mixing rules: the slider-to-gain curve, clamped relative volume changes, restarting a
 * stopped player, and how SoundRepository merges stored per-preset state over a preset's defaults.
 * The last test goes through the player screen to show that a slot whose sound has no resource
 * refuses to turn on. Stored keys have the form preset_Vol_slot, preset_Ply_slot and
 * preset_AddPos_slot, plus PlayerVolume for the master.
 */
package com.ralrelio.rainsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import audio.PlayerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MixRulesTest extends Screens {
	@Test
	public void logVolumeIsClampedToTheSliderRange() {
		// Values at or below 0 give 0 and values at or above 100 give 1. In between, the numbers
		// match 1 − ln(100 − v) / ln(100): at 90 that is 1 − ln 10 / ln 100 = 0.5.
		assertEquals(0f, GroupedAudioPlayers.toLogVolume(-5), 0);
		assertEquals(0f, GroupedAudioPlayers.toLogVolume(0), 0);
		assertEquals(1 - Math.log(50) / Math.log(100), GroupedAudioPlayers.toLogVolume(50), 1e-5);
		assertEquals(0.5f, GroupedAudioPlayers.toLogVolume(90), 1e-5);
		assertEquals(1f, GroupedAudioPlayers.toLogVolume(100), 0);
		assertEquals(1f, GroupedAudioPlayers.toLogVolume(150), 0);
	}

	@Test
	public void aStoppedPlayerPlaysAgain() {
		PlayerHolder holder = PlayerHolder.create(app(), R.raw.rain, false);
		// as on a device, a call in the wrong state puts the player in its error state
		shadowOf(mediaPlayers.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		holder.setLevel(50);
		holder.stop();
		holder.setLevel(50);
		assertTrue(mediaPlayers.get(0).isPlaying());
	}

	@Test
	public void relativeAdjustmentIsClampedAtEachStep() {
		GroupedAudioPlayers players = new GroupedAudioPlayers(app());
		players.addPlayer(null, 95, 0, true);
		players.addPlayer(null, 10, 1, true);
		// Each change is clamped to 0..100 as it is applied: 95 + 10 gives 100. Slot 1 goes from
		// 20 down to 0 and stays at 0 after a further −40, while slot 0 goes from 100 to 60.
		// Adjusting slot 2, which doesn't exist, changes nothing.
		players.adjustAllVolumes(10);
		assertEquals(100, players.getPlayer(0).volume, 0);
		assertEquals(20, players.getPlayer(1).volume, 0);
		players.adjustVolume(1, -30);
		players.adjustVolume(2, 5);
		players.adjustAllVolumes(-40);
		assertEquals(60, players.getPlayer(0).volume, 0);
		assertEquals(0, players.getPlayer(1).volume, 0);
		assertNull(players.getPlayer(2));
	}

	@Test
	public void presetParsingTakesTheStoredStateOverThePresetDefaults() {
		// The stored master volume is −20, and slot 2 of preset 1 is overridden to sound 7 at 33
		// and playing. The override to 99 for slot 3 does not take effect.
		prefs().edit().putInt("PlayerVolume", -20).putInt("1_Vol_2", 33).putBoolean("1_Ply_2", true).putInt("1_AddPos_2", 7).putInt("1_AddPos_3", 99).commit();
		SoundRepository mix = new SoundRepository(app());
		assertFalse(mix.loadPreset(34));
		assertTrue(mix.loadPreset(1));
		assertEquals(4, mix.getItemCount());
		SoundRepository.SoundItem master = mix.getItem(0), main = mix.getItem(1), stored = mix.getItem(2), preset = mix.getItem(3);
		// The negative master volume loads as 0.
		assertTrue(master.resourceId == R.raw.silence && master.volume == 0 && master.index == 1 && master.playing);
		assertTrue(main.resourceId == R.raw.thunder && main.volume == 100 && main.playing);
		// Sound 7 has no resource, so the slot keeps its stored state with resource 0.
		assertTrue(stored.index == 7 && stored.resourceId == 0 && stored.volume == 33 && stored.playing);
		assertTrue(preset.index == 3 && preset.resourceId == R.raw.ocean && preset.volume == 50 && !preset.playing);
		assertTrue(mix.hasSoundResource(1) && !mix.hasSoundResource(2) && mix.hasSoundResource(3));

		master.volume = 50;
		preset.volume = 70;
		// The effective volume is the item scaled by the master, 70 × 50 / 100 = 35. Index 4 is
		// outside the four items and gives 0.
		assertEquals(35, mix.getEffectiveVolume(3));
		assertEquals(0, mix.getEffectiveVolume(4));
		mix.saveItemVolume(3);
		mix.clearItems();
		mix.loadPreset(1);
		// saveItemVolume persists the 70, so reloading the preset reads it back over the default.
		assertEquals(70, mix.getItem(3).volume);
	}

	@Test
	public void anUnavailableSoundCannotBeSwitchedOn() {
		// Slot 2 of preset 1 is pointed at sound 7, which has no player.
		prefs().edit().putInt("1_AddPos_2", 7).commit();
		ImagesActivity p = PlayerToolsJobsTest.open(1);
		assertNull(service.audioPlayers.getPlayer(2).player);
		PlayerToolsJobsTest.row(p, R.id.soundrow2LL, R.id.soundButton).performClick();
		assertEquals(p.getString(R.string.player_unavailable), ShadowToast.getTextOfLatestToast());
		// The refusal also leaves the stored playing flag false and the service's player off.
		assertFalse(prefs().getBoolean("1_Ply_2", true));
		assertFalse(service.audioPlayers.getPlayer(2).playing);
	}
}
