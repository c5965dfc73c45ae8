/*
 * Drives the main screen through its user-facing jobs under Robolectric: first start, liking
 * sounds, opening the player from a thumbnail or the play icon, unlocking locked sounds with a
 * rewarded ad, every menu entry, and the language picker. Each test starts from the state kept in
 * the Screens base, which supplies start, run, until, dialog, player, service, prefs and app. The
 * started helper saves likes before the activity is created, so the screen reads them on its first
 * start. The row, tap, click and pick helpers bring a view on screen, click it and give the
 * resulting work a short run before the test checks anything.
 */
package com.ralrelio.rainsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ads.AdRequester;

import app.utils.SoundModuleActivity;
import audio.LikesStore;

import com.airbnb.lottie.LottieAnimationView;
import com.medio.locale.LocaleManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The en-rUS qualifier gives the screen a country, which the purchase menu entry depends on, and
 * an English locale for the string checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class MainScreenJobsTest extends Screens {
	/**
	 * Starts the main screen with these sounds liked and waits for its ads and remote config (none
	 * once bought, or while consent is required).
	 */
	static MainActivity started(Integer... likes) throws Exception {
		// The likes are written before start() so the activity finds them when it builds its play
		// icon and selection.
		LikesStore.saveLikes(app(), new ArrayList<>(Arrays.asList(likes)));
		// Touch mode is set before the activity exists so its views are created already in that
		// mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity a = start();
		// The wait ends on any of three outcomes: the remote config has arrived, the app is
		// bought, or consent forbids ad requests and nothing will arrive.
		until(() -> a.remoteConfig != null || a.isPurchased() || !AdRequester.getConsentInfo(a).canRequestAds());
		run(300);
		return a;
	}

	static void click(View v) {
		// Each click is followed by run(20), so tests never check state before the click's posted
		// work has been given time.
		v.performClick();
		run(20);
	}

	static int playIcon(MainActivity a) {
		// The play button's icon is identified by the drawable resource it was inflated from,
		// which tells the enabled and disabled icons apart.
		return shadowOf(a.findViewById(R.id.playButton).getBackground()).getCreatedFromResId();
	}

	/** The selection dialog's row of the sound, scrolled onto the screen. */
	static View row(MainActivity a, int sound) {
		ListView list = a.selectionDialog.findViewById(R.id.list_theme);
		// Sounds above 7 sit one row earlier than their number, after the header rows. For
		// example, with one header, sound 9 is at position 1 + 8 = 9 and sound 3 is at 1 + 3 = 4.
		int p = list.getHeaderViewsCount() + (sound > 7 ? sound - 1 : sound);
		list.setSelection(p);
		run(20);
		// ListView keeps only the visible rows as children, so the child index is the list
		// position minus the first visible position.
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	static void tap(View row, int id) {
		click(row.findViewById(id));
	}

	static void tap(MainActivity a, int id) {
		click(a.findViewById(id));
	}

	@Test
	public void job1StartShowsTheScreenCountsTheRunAndStartsConsentAdsAndConfig() throws Exception {
		MainActivity a = started(2, 5);
		assertNotNull(((ImageView) a.findViewById(R.id.iv_imAcc)).getDrawable());
		assertNotNull(((ImageView) a.findViewById(R.id.imageView1)).getDrawable());
		assertEquals(R.drawable.ic_play_white, playIcon(a));
		// The first start counts one run in the preferences.
		assertEquals(1, prefs().getInt("runCnt", 0));
		assertTrue(a.showBannerAds);
		assertTrue(a.showTransInterstitial);
		assertNotNull(a.interstitialAd);
		assertNotNull(a.rewardedAd);
		// consent still required: the ad SDK and its remote config do not start
		app().getSharedPreferences("ads_consent", 0).edit().putString("consent_status", "REQUIRED").commit();
		MainActivity b = start();
		// The real sleep lets background threads run before the looper is advanced; only then
		// would a wrongly started config or ad have shown up.
		Thread.sleep(300);
		run(300);
		assertNull(b.remoteConfig);
		assertNull(b.interstitialAd);
	}

	@Test
	public void job2LikesAreSavedAndBecomeTheSelection() throws Exception {
		MainActivity a = started();
		assertEquals(R.drawable.ic_play_white_disabled, playIcon(a));
		tap(a, R.id.selectionImageView);
		assertEquals(33, ((ListView) a.selectionDialog.findViewById(R.id.list_theme)).getAdapter().getCount() - 1);
		assertNotNull(((ImageView) row(a, 9).findViewById(R.id.imageview_theme)).getDrawable());
		// The like button toggles: sound 0 is liked and then unliked by the fourth tap, leaving 2
		// and 9 in the order they were liked.
		tap(row(a, 0), R.id.btn_like);
		tap(row(a, 2), R.id.btn_like);
		tap(row(a, 9), R.id.btn_like);
		tap(row(a, 0), R.id.btn_like);
		assertEquals(Arrays.asList(2, 9), LikesStore.loadLikes(a));
		a.selectionDialog.cancel();
		run(20);
		// Once likes exist, closing the dialog switches the play icon from its disabled form to
		// the enabled one.
		assertEquals(R.drawable.ic_play_white, playIcon(a));
	}

	@Test
	public void job3ATappedThumbnailOpensThePlayerAtItsSound() throws Exception {
		MainActivity a = started();
		tap(a, R.id.selectionImageView);
		tap(row(a, 3), R.id.imageview_theme);
		// A thumbnail tap closes the dialog and clears the activity's reference to it before the
		// player opens.
		assertNull(a.selectionDialog);
		player(a);
		run(20);
		assertEquals(3, service.getSavedPosition());
	}

	@Test
	public void job4ThePlayIconOpensTheLikedMixOrAsksForLikesFirst() throws Exception {
		MainActivity a = started();
		// With no likes, the play icon only shows a toast and starts no activity.
		tap(a, R.id.playButton);
		assertEquals(a.getString(R.string.select_sounds_first), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		a = started(5, 2);
		tap(a, R.id.playButton);
		Intent intent = shadowOf(a).peekNextStartedActivity();
		// Type 99 in the extra marks the liked mix rather than a single sound.
		assertEquals(99, intent.getByteExtra("type", (byte) 0));
		player(a);
		run(20);
		// The player opens at sound 2 although 5 was liked first.
		assertEquals(2, service.getSavedPosition());
	}

	static void unlock(MainActivity a, int sound) throws InterruptedException {
		LottieAnimationView anim = row(a, sound).findViewById(R.id.install_anim);
		// The tap waits until the lock animation has loaded its composition, and the following 500
		// ms give the unlock dialog time to appear.
		until(() -> anim.getComposition() != null);
		tap(row(a, sound), R.id.overlay_lock);
		run(500);
	}

	static boolean locked(MainActivity a, int sound) {
		return row(a, sound).findViewById(R.id.overlay_lock).getVisibility() == View.VISIBLE;
	}

	@Test
	public void job5ALockedSoundUnlocksItsSubRangeThroughTheRewardedAd() throws Exception {
		MainActivity a = started();
		tap(a, R.id.selectionImageView);
		assertTrue(locked(a, 15));
		unlock(a, 15);
		tap(dialog().findViewById(R.id.btn_cancel), R.id.btn_cancel);
		assertTrue(locked(a, 15));
		unlock(a, 15);
		tap(dialog().findViewById(R.id.ok_button), R.id.ok_button);
		run(400);
		assertFalse(locked(a, 15));
		assertFalse(locked(a, 16));
		assertTrue(locked(a, 17));
		assertTrue(SoundModuleActivity.isSubsetEnabled(a, 16));
		assertFalse(SoundModuleActivity.isSubsetEnabled(a, 17));
	}

	@Test
	public void job5WithoutALoadedAdTheUnlockSaysSo() throws Exception {
		// Without network no rewarded ad loads, so confirming the unlock shows the no-ad toast and
		// leaves the subset off.
		offline();
		MainActivity a = started();
		tap(a, R.id.selectionImageView);
		unlock(a, 20);
		tap(dialog().findViewById(R.id.ok_button), R.id.ok_button);
		assertEquals(a.getString(R.string.no_ad_available), ShadowToast.getTextOfLatestToast());
		assertFalse(SoundModuleActivity.isSubsetEnabled(a, 20));
	}

	/** Picks the menu entry with this icon and returns the Activity it started, if any. */
	static Intent pick(MainActivity a, int icon) {
		tap(a, R.id.menuImageView);
		ListView list = ((AlertDialog) dialog()).getListView();
		// Every entry whose icon matches is clicked. If none matches nothing happens, and the
		// method returns null unless an earlier action left a started activity.
		for (int p = 0; p < list.getCount(); p++)
			if (((MenuItemList.MenuItem) list.getAdapter().getItem(p)).iconRes == icon)
				list.performItemClick(null, p, p);
		run(20);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void job6EveryMenuItemDoesItsOwnAction() throws Exception {
		// A store activity that handles market: VIEW intents is registered so the rate and like
		// entries resolve to it instead of failing.
		ComponentName store = new ComponentName("com.android.vending", "Store");
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		pm.addActivityIfNotPresent(store);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		pm.addIntentFilterForActivity(store, market);
		// With consent required, started() returns without waiting for ads or config.
		app().getSharedPreferences("ads_consent", 0).edit().putString("consent_status", "REQUIRED").commit();
		MainActivity a = started();
		a.openOptionsMenu();
		run(20);
		assertTrue(((AlertDialog) dialog()).getListView().getAdapter() instanceof MenuItemAdapter);
		dialog().dismiss();
		assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pick(a, R.drawable.ic_schedule_white).getAction());
		// The notification entry opens the permission explanation dialog instead of an activity.
		assertNull(pick(a, R.drawable.ic_baseline_notification_important_24));
		assertEquals(a.getString(R.string.perm_request_text), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		dialog().dismiss();
		assertNull(pick(a, R.drawable.ic_shopping_cart_white));
		// Without a billing connection the purchase entry ends in a toast and the app stays
		// unbought.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase exception"));
		assertFalse(a.isPurchased());
		// The thumbs-up entry opens the store without marking the app rated, while the star entry
		// does both.
		assertEquals("market", pick(a, R.drawable.ic_thumb_up_white).getData().getScheme());
		assertFalse(prefs().getBoolean("rated", false));
		assertEquals("market", pick(a, R.drawable.ic_star_white).getData().getScheme());
		assertTrue(prefs().getBoolean("rated", false));
		// The mail entry's data carries the feedback address.
		assertTrue(pick(a, R.drawable.ic_alternate_email_white).getDataString().contains("feedback@example.com"));
		Intent share = pick(a, R.drawable.ic_share_white);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share chooser wraps a text intent whose text ends with the store id of this package.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + a.getPackageName()));
		assertNull(pick(a, R.drawable.ic_info_outline_white));
		assertEquals(a.getString(R.string.credits), ((TextView) dialog().findViewById(R.id.credits)).getText().toString());
		dialog().findViewById(R.id.ok_button).performClick();
		pick(a, R.drawable.ic_security_white);
		AlertDialog terms = (AlertDialog) dialog();
		assertEquals(View.VISIBLE, terms.findViewById(R.id.privacy_text).getVisibility());
		assertFalse(BaseActivity.isNonPersonalizedAds(a));
		// Flipping the switch in the terms dialog turns on non-personalized ads, and the license
		// text opens a second dialog above it.
		click(terms.findViewById(R.id.licenseSwitchAppearance));
		assertTrue(BaseActivity.isNonPersonalizedAds(a));
		click(terms.findViewById(R.id.license_text));
		assertEquals(a.getString(R.string.licenses_text), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
		dialog().dismiss();
		click(terms.getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(terms.isShowing());
		// The notification permission is granted so that the alarm entry opens the reminder dialog
		// directly.
		shadowOf(app()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		pick(a, R.drawable.ic_menu_alarm_white);
		assertTrue(dialog() instanceof ReminderDialog);
	}

	/**
	 * Chooses German in the language picker, answers with the button given and returns the kept
	 * language. Frames run on their own while it restarts, as the restart waits for a drawn window.
	 */
	static String language(MainActivity a, int button) {
		pick(a, R.drawable.ic_location_search_white);
		AlertDialog picker = (AlertDialog) dialog();
		// Position 2 in the picker is German, as the method's own comment states.
		picker.getListView().performItemClick(null, 2, 2);
		// Frames are paused only for the negative button, which does not restart. For the other
		// buttons they run, so the restart that waits for a drawn window can proceed, and they are
		// paused again afterwards.
		ShadowChoreographer.setPaused(button == AlertDialog.BUTTON_NEGATIVE);
		picker.getButton(button).performClick();
		run(20);
		ShadowChoreographer.setPaused(true);
		return app().getSharedPreferences("LocaleManager", 0).getString("language", null);
	}

	@Test
	public void job6TheLanguagePickerKeepsTheChoiceOrTheSystemsAndRestarts() throws Exception {
		MainActivity a = started();
		// Cancelling keeps no language and does not restart. Confirming stores "de" with country
		// DE and restarts. The neutral button, for the system language, clears the stored language
		// and restarts as well.
		assertNull(language(a, AlertDialog.BUTTON_NEGATIVE));
		assertFalse(a.isDestroyed());
		assertEquals("de", language(a, AlertDialog.BUTTON_POSITIVE));
		assertEquals("DE", LocaleManager.getCountry(a));
		assertTrue(a.isDestroyed());
		a = start();
		assertNull(language(a, AlertDialog.BUTTON_NEUTRAL));
		assertTrue(a.isDestroyed());
	}
}
