/*
 * Checks how SoundModuleActivity and MainActivity treat sounds shipped in modules. It covers which
 * module and which two-sound sub-range hold an index, and when such a sound counts as available
 * once its sub-range is marked installed and onTrackNameChanged names the module. The purchase
 * flag, no network, interstitial ads and a bought unlock each change that outcome. Most tests
 * start the main screen with MainScreenJobsTest.started and run the looper 400 ms after each
 * install step.
 */
package com.ralrelio.rainsounds;

import static app.utils.SoundModuleActivity.findRangeContaining;
import static app.utils.SoundModuleActivity.findSubRange;
import static com.ralrelio.rainsounds.MainScreenJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.utils.SoundModuleActivity;
import app.utils.SoundModuleActivity.SoundModuleRange;
import billing.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SoundModuleRulesTest extends Screens {
	/**
	 * Formats a range as "module start-end", for example "soundsmodule1 15-20".
	 */
	static String range(SoundModuleRange r) {
		return r.moduleName + " " + r.startIndex + "-" + r.endIndex;
	}

	@Test
	public void threeModulesOfSixSoundsUnlockTwoAtATime() {
		// Modules hold indices 15 to 32 in three blocks of six. findSubRange splits each block
		// into pairs from its start, so 18 falls in 17-18 and 32 in 31-32. Indices outside the
		// blocks, such as 14, 33 or 7, give null.
		assertNull(findRangeContaining(14));
		assertEquals("soundsmodule1 15-20", range(findRangeContaining(15)));
		assertEquals("soundsmodule2 21-26", range(findRangeContaining(26)));
		assertEquals("soundsmodule3 27-32", range(findRangeContaining(27)));
		assertNull(findRangeContaining(33));
		assertEquals("soundsmodule1 17-18", range(findSubRange(18)));
		assertEquals("soundsmodule2 21-22", range(findSubRange(21)));
		assertEquals("soundsmodule3 31-32", range(findSubRange(32)));
		assertNull(findSubRange(7));
		// Changing a returned range's startIndex must not reach the next lookup, which still gives
		// 15.
		findRangeContaining(15).startIndex = 0;
		assertEquals(15, findRangeContaining(15).startIndex);
	}

	@Test
	public void aModuleSoundIsAvailableOnceItsModuleIsInAndItIsUnlockedOrBought() throws Exception {
		MainActivity a = started();
		// Indices outside the modules, such as -1, 3 and 33, are available at once.
		assertTrue(a.isAvailable(-1) && a.isAvailable(3) && a.isAvailable(33));
		SoundModuleActivity.markRangeInstalled(a, findSubRange(15));
		// Marking the sub-range is not enough by itself. Only after onTrackNameChanged names the
		// module and the looper runs is 15 available, along with 16 from the same pair.
		assertFalse(a.isAvailable(15));
		a.onTrackNameChanged("soundsmodule1");
		run(400);
		assertTrue(a.isAvailable(15) && a.isAvailable(16));
		assertFalse(a.isAvailable(17) || a.isAvailable(21));
		assertFalse(SoundModuleActivity.areAllSubsetsEnabled(a));
		// The purchase makes 17 available from the module already in, but not 21 from
		// soundsmodule2. areAllSubsetsEnabled turns true only once every range is marked.
		PurchaseHelper.setPurchased(true);
		assertTrue(a.isAvailable(17));
		assertFalse(a.isAvailable(21));
		for (SoundModuleRange r : SoundModuleActivity.moduleRanges)
			SoundModuleActivity.markRangeInstalled(a, r);
		assertTrue(SoundModuleActivity.areAllSubsetsEnabled(a));
	}

	@Test
	public void offlineTheModuleInstallFailsWithItsMessage() throws Exception {
		// Offline, the soundsmodule2 install must end with the network_error toast, and 21 stays
		// unavailable.
		offline();
		MainActivity a = started();
		SoundModuleActivity.markRangeInstalled(a, findSubRange(21));
		a.onTrackNameChanged("soundsmodule2");
		run(400);
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isAvailable(21));
	}

	@Test
	public void switchedToInterstitialsTheShownAdUnlocksWithoutThePrompt() throws Exception {
		MainActivity a = started();
		// With rewarded ads switched to interstitials and no info shown first, the loaded ad
		// unlocks the pair 29-30 of soundsmodule3 without the prompt, but not 31.
		a.rewardedToInterstitial = true;
		a.showInfoBeforeInterstitial = false;
		a.loadRewardedAd();
		run(50);
		assertNotNull(a.rewardedInterstitialAd);
		a.showInstallPrompt("soundsmodule3", 29);
		run(400);
		assertTrue(SoundModuleActivity.isSubsetEnabled(a, 30));
		assertFalse(SoundModuleActivity.isSubsetEnabled(a, 31));
		assertTrue(a.isAvailable(29));
	}

	@Test
	public void boughtALockedSoundInstallsItsModuleWithoutThePrompt() throws Exception {
		// With the app bought, unlocking 21 frees all of soundsmodule2, 21 to 26. The selection
		// dialog stays the latest one, and 27 of the next module stays locked.
		PurchaseHelper.setPurchased(true);
		MainActivity a = started();
		MainScreenJobsTest.tap(a, R.id.selectionImageView);
		assertTrue(MainScreenJobsTest.locked(a, 21));
		MainScreenJobsTest.unlock(a, 21);
		run(400);
		assertEquals(a.selectionDialog, dialog());
		assertFalse(MainScreenJobsTest.locked(a, 21) || MainScreenJobsTest.locked(a, 26));
		assertTrue(MainScreenJobsTest.locked(a, 27));
	}
}
