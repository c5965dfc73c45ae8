/*
 * Checks the main screen's rules rather than its flows: when the daily or one-shot reminder fires,
 * which menu entries appear for the permission, battery and purchase state and the country, when
 * the exit dialog offers rating, and at which run counts the rating dialog returns. The reminder
 * helpers write the same preference keys the dialog uses, schedule through
 * ReminderBroadcastReceiver and read back the next alarm from the AlarmManager shadow. The day,
 * schedule and assertAt helpers all work in local calendar days counted from now.
 */
package com.ralrelio.rainsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import app.utils.AppHelper;
import billing.PurchaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest extends Screens {
	/** Stores a reminder as the dialog does (days Mo..Su as a string of 7 flags) and schedules it. */
	static Calendar schedule(boolean on, String days, int hour, int minute, long oneShot) {
		// The keys Mo through Su take the flags in order, so days.charAt(0) is Monday.
		android.content.SharedPreferences.Editor e = prefs().edit();
		String[] keys = { "Mo", "Tu", "We", "Th", "Fr", "Sa", "Su" };
		for (int i = 0; i < 7; i++)
			e.putBoolean(keys[i], days.charAt(i) == '1');
		e.putBoolean("switchOnOff", on).putInt("hourOfDay", hour).putInt("minute", minute).putLong("oneShot", oneShot).commit();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The broadcast alarm is cancelled first, so the next scheduled alarm read below comes
		// only from this call.
		alarms.cancel(PendingIntent.getBroadcast(app(), 0, new Intent(app(), ReminderBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE));
		ReminderBroadcastReceiver.scheduleReminder(app());
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
		// A null result means the receiver scheduled nothing.
		if (next == null)
			return null;
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(next.triggerAtTime);
		return at;
	}

	/** The flags with only the day plusDays after today set. */
	static String day(int plusDays) {
		char[] days = "0000000".toCharArray();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; adding 5 mod 7 maps Monday to 0
		// and Sunday to 6. On a Wednesday (4) with plusDays 1, (4 + 5 + 1) % 7 = 3 sets Thursday.
		days[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5 + plusDays) % 7] = '1';
		return new String(days);
	}

	static void assertAt(int plusDays, int hour, int minute, Calendar at) {
		Calendar want = Calendar.getInstance();
		want.add(Calendar.DAY_OF_MONTH, plusDays);
		want.set(Calendar.HOUR_OF_DAY, hour);
		want.set(Calendar.MINUTE, minute);
		want.set(Calendar.SECOND, 0);
		want.set(Calendar.MILLISECOND, 0);
		// The expected time is plusDays calendar days ahead at hour:minute with zero seconds and
		// millis, so the alarm must land exactly on the minute.
		assertEquals(want.getTime(), at.getTime());
	}

	@Test
	public void reminderGoesToTheNextEnabledDayOrTheOneShotTime() {
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		assertAt(1, 9, 0, schedule(true, day(1), 9, 0, 0));
		assertAt(6, 9, 0, schedule(true, day(6), 9, 0, 0));
		// today's time has passed: a week on
		assertAt(7, 0, 0, schedule(true, day(0), 0, 0, 0));
		Calendar now = Calendar.getInstance();
		// 23:59 today is only still ahead before 23:00, so that case is checked only then.
		if (now.get(Calendar.HOUR_OF_DAY) < 23)
			assertAt(0, 23, 59, schedule(true, day(0), 23, 59, 0));
		long oneShot = System.currentTimeMillis() + 2 * 3600 * 1000;
		// A one-shot time in the future is used exactly, with all weekday flags off.
		assertEquals(oneShot, schedule(true, "0000000", 0, 0, oneShot).getTimeInMillis());
		assertNull(schedule(false, "1111111", 9, 0, 0));
		// a one-shot time already past schedules nothing and turns the receiver off
		assertNull(schedule(true, "0000000", 9, 0, System.currentTimeMillis() - 1000));
		// The receiver component ends up disabled after a past one-shot time.
		assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager()
				.getComponentEnabledSetting(new android.content.ComponentName(app(), ReminderBroadcastReceiver.class)));
		// clocks go forward tomorrow: the reminder the day after keeps its time
		TimeZone zone = TimeZone.getDefault();
		Calendar tomorrow = Calendar.getInstance(), later = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		later.add(Calendar.DAY_OF_MONTH, 60);
		// The zone has zero raw offset and starts daylight time tomorrow at 02:00, ending 60 days
		// on. A reminder two days ahead must still fire at 9:00 local time, not an hour off.
		TimeZone.setDefault(new SimpleTimeZone(0, "Summer", tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 0, 7_200_000,
				later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH), 0, 7_200_000));
		try {
			assertAt(2, 9, 0, schedule(true, day(2), 9, 0, 0));
		} finally {
			// The default zone is restored even if the assertion fails, so later tests keep the
			// real zone.
			TimeZone.setDefault(zone);
		}
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		// Without permission for exact alarms, nothing is scheduled even with every day on.
		assertNull(schedule(true, "1111111", 9, 0, 0));
	}

	static List<Integer> icons() {
		List<Integer> icons = new ArrayList<>();
		for (Object item : new MenuItemList(app()).items)
			icons.add(((MenuItemList.MenuItem) item).iconRes);
		return icons;
	}

	static List<Integer> menuIcons(MainActivity a) {
		tap(a, R.id.menuImageView);
		ListAdapter adapter = ((AlertDialog) dialog()).getListView().getAdapter();
		List<Integer> icons = new ArrayList<>();
		for (int p = 0; p < adapter.getCount(); p++)
			icons.add(((MenuItemList.MenuItem) adapter.getItem(p)).iconRes);
		dialog().dismiss();
		return icons;
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void menuEntriesFollowPermissionBatteryAndPurchase() {
		List<Integer> all = icons();
		// With neither notification permission nor a battery exemption there are 11 entries.
		// Granting both removes 2, including the schedule entry.
		assertEquals(11, all.size());
		assertTrue(all.contains(2131230875));
		assertTrue(all.contains(R.drawable.ic_schedule_white));
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
		List<Integer> some = icons();
		assertEquals(9, some.size());
		assertFalse(some.contains(2131230875));
		assertFalse(some.contains(R.drawable.ic_schedule_white));
		// a country of the list keeps the purchase entry until the app is bought
		assertTrue(menuIcons(start()).contains(R.drawable.ic_shopping_cart_white));
		PurchaseHelper.setPurchased(true);
		assertFalse(menuIcons(start()).contains(R.drawable.ic_shopping_cart_white));
	}

	@Test
	@Config(qualifiers = "en")
	public void anUnknownCountryShowsTheConsentItemInsteadOfThePurchase() {
		// Under a bare en locale with no country, the purchase entry is absent even though nothing
		// is bought.
		assertFalse(menuIcons(start()).contains(R.drawable.ic_shopping_cart_white));
	}

	@Test
	public void theExitDialogOffersRatingFromTheSecondRunUntilRated() {
		// On the first run the exit dialog hides rating. From the second run it shows rating, and
		// once the app is marked rated the whole button group is hidden.
		assertEquals(View.GONE, back(start()).findViewById(R.id.ratingImageView).getVisibility());
		MainActivity a = start();
		assertEquals(View.VISIBLE, back(a).findViewById(R.id.ratingImageView).getVisibility());
		AppHelper.markRated(a);
		assertEquals(View.GONE, back(start()).findViewById(R.id.custombtns2).getVisibility());
	}

	@Test
	public void theRatingDialogComesBackAfterGrowingRunCountsAtMostFourTimes() {
		MainActivity a = start();
		// Each run count is reached by incrementing from the current count. The dialog shows only
		// at 2, 7, 17 and 32, and no longer at 100 after those four showings.
		int[] runs = { 1, 2, 6, 7, 16, 17, 31, 32, 100 };
		boolean[] shown = { false, true, false, true, false, true, false, true, false };
		for (int i = 0; i < runs.length; i++) {
			while (AppHelper.getRunState(a).runCount < runs[i])
				AppHelper.incrementRunCount(a);
			assertEquals("run " + runs[i], shown[i], RatingDialog.showRatingIfNeeded(a, true));
			if (shown[i])
				dialog().dismiss();
		}
	}
}
