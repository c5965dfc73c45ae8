/*
 * Drives the main screen and the player through their dialogs and panels, and checks what lands
 * outside them: alarms, preferences, the reminder receiver's enabled state, notifications, toasts,
 * the system volume and started activities. The static helpers here open and fill the reminder
 * dialog, register a store app for market links and open the player offline; start, tap, dialog,
 * idle and prefs are inherited from Screens. Each test first sets the outside state, such as
 * permissions, exact-alarm rights or stored prefs, then acts through the views as a user would.
 */
package com.ralrelio.rainsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import app.utils.AppHelper;

import com.shawnlin.numberpicker.NumberPicker;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenDialogJobsTest extends Screens {
	/**
	 * Index i is Calendar.DAY_OF_WEEK - 1, so Sunday is 0 and Saturday 6.
	 */
	static final int[] DAYS = {R.id.day_sun, R.id.day_mon, R.id.day_tue, R.id.day_wed, R.id.day_thu, R.id.day_fri, R.id.day_sat};

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	static int receiverState() {
		// The tests read the receiver's enabled setting to see whether the reminder is switched
		// on.
		return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), ReminderBroadcastReceiver.class));
	}

	/** Opens the reminder dialog, sets the switch, the chosen days (Calendar index - 1) and the time. */
	static void reminder(MainActivity a, boolean on, int hour, int minute, int... days) {
		tap(a, R.id.scheduleImageView);
		Dialog d = dialog();
		// A click toggles, so the switch is clicked only when its state differs from on; each day
		// button below is handled the same way.
		if (((CompoundButton) d.findViewById(R.id.switchOnOff)).isChecked() != on)
			click(d, R.id.switchOnOff);
		for (int i = 0; i < 7; i++) {
			boolean want = false;
			// A day is wanted when it appears in days; a day listed twice changes nothing.
			for (int day : days) want |= day == i;
			if (d.findViewById(DAYS[i]).isSelected() != want) click(d, DAYS[i]);
		}
		click(d, R.id.textTime);
		// The time text opens a second dialog whose two pickers take the hour and then the minute.
		Dialog picker = dialog();
		((NumberPicker) picker.findViewById(R.id.np1)).setValue(hour);
		((NumberPicker) picker.findViewById(R.id.np2)).setValue(minute);
		click(picker, R.id.setButton);
		// The chosen time shows as two-digit hours and minutes: 7 and 45 give "07:45".
		assertEquals(String.format("%02d:%02d", hour, minute), ((TextView) d.findViewById(R.id.textTime)).getText().toString());
		click(d, R.id.imageButtonConfirm);
		// Confirm closes the dialog in every case, also when scheduling is refused.
		assertFalse(d.isShowing());
	}

	/** The store app, as the outside world that answers the market links. */
	static void store(String url) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.android.vending";
		ri.activityInfo.name = "Store";
		// Registers an activity for ACTION_VIEW of exactly this URL, so the app finds something to
		// open that link with.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), ri);
	}

	/** The player at the first sound, opened offline (no interstitial wait) from the main screen. */
	static ImagesActivity offlinePlayer() {
		offline();
		MainActivity a = start();
		tap(a, R.id.stopButtonImageView);
		return player(a);
	}

	static Intent started(MainActivity a) {
		// Each call takes the next started activity off the queue, so two calls see two different
		// starts.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void job7_reminderDialogSchedulesTheNextChosenDayAndSwitchesOff() {
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// Without exact-alarm rights, confirming only shows the permission toast: nothing is
		// stored under switchOnOff and no alarm clock is set.
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		MainActivity a = start();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// The days two and four after today are chosen, so the next one is two days ahead. On a
		// Friday (index 5) they are Sunday (0) and Tuesday (2), and Sunday comes first.
		reminder(a, true, 7, 45, (today + 2) % 7, (today + 4) % 7);
		assertEquals(a.getString(R.string.reminder_permission_title), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("switchOnOff"));
		assertNull(alarms().getNextAlarmClock());

		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		reminder(a, true, 7, 45, (today + 2) % 7, (today + 4) % 7);
		assertEquals(a.getString(R.string.reminder_ajusted), ShadowToast.getTextOfLatestToast());
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_YEAR, 2);
		at.set(Calendar.HOUR_OF_DAY, 7);
		at.set(Calendar.MINUTE, 45);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// Seconds and milliseconds are zeroed, as the reminder fires at the start of the minute.
		assertEquals(at.getTimeInMillis(), alarms().getNextAlarmClock().getTriggerTime());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		assertEquals(7, prefs().getInt("hourOfDay", 0));
		assertEquals(45, prefs().getInt("minute", 0));
		// Days are stored as booleans under two-letter keys in Calendar order; the later of the
		// two chosen days is checked here.
		assertTrue(prefs().getBoolean(new String[] {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"}[(today + 4) % 7], false));
		// With days chosen, oneShot is stored as 0.
		assertEquals(0, prefs().getLong("oneShot", -1));

		// Turning the switch off must store false and disable the receiver, even with a day still
		// selected.
		reminder(a, false, 7, 45, (today + 2) % 7);
		assertEquals(a.getString(R.string.reminder_disabled), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("switchOnOff", true));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
	}

	@Test
	public void job7_reminderWithNoDayIsOneShotAtTheNextTime() {
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		MainActivity a = start();
		Calendar at = Calendar.getInstance();
		// A minute before now has already passed today, so with no day chosen the alarm goes to
		// that time tomorrow: at 10:30 the pickers get 10:29, and the alarm is at 10:29:00 on the
		// next day.
		at.add(Calendar.MINUTE, -1);
		reminder(a, true, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		at.add(Calendar.DAY_OF_YEAR, 1);
		// The one-shot time is stored as epoch milliseconds under oneShot and equals the alarm
		// clock's trigger time.
		assertEquals(at.getTimeInMillis(), prefs().getLong("oneShot", 0));
		assertEquals(at.getTimeInMillis(), alarms().getNextAlarmClock().getTriggerTime());
	}

	@Test
	public void job8_bootSchedulesAndTheFiredReminderNotifiesAndSchedulesTheNext() throws Exception {
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// Only the switch and the time are stored, no day keys; boot must still schedule the next
		// 06:30 after now.
		prefs().edit().putBoolean("switchOnOff", true).putInt("hourOfDay", 6).putInt("minute", 30).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		AlarmManager.AlarmClockInfo alarm = alarms().getNextAlarmClock();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerTime());
		assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerTime() > System.currentTimeMillis());

		// The alarm's PendingIntent is kept and the alarm cancelled, so firing it by hand shows
		// whether the receiver schedules the next one itself.
		PendingIntent fire = shadowOf(alarms()).getNextScheduledAlarm().operation;
		alarms().cancel(fire);
		assertNull(alarms().getNextAlarmClock());
		fire.send();
		idle();
		// The next 06:30 is reckoned from now again, and it equals the cancelled alarm's time, as
		// that time had not yet passed.
		assertEquals(alarm.getTriggerTime(), alarms().getNextAlarmClock().getTriggerTime());
		// The reminder is posted under its own notification id and channel, apart from the
		// player's.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(14121973);
		assertEquals(app().getString(R.string.reminder_text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("RainSoundReminder", n.getChannelId());
	}

	@Test
	public void job10_volumePanelShowsTheSystemVolume_keysSliderAndMuteChangeAndStoreIt() {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// The stream is set before start, so the panel has to show 5, read from the system, when
		// it opens.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		MainActivity a = start();
		View panel = a.findViewById(R.id.sliders_container);
		SeekBar system = a.findViewById(R.id.sys_volume);
		assertEquals(View.GONE, panel.getVisibility());
		tap(a, R.id.bt_clear);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// On the main screen only the system row is shown; the player and mix rows stay hidden.
		for (int row : new int[] {R.id.player_slider_row, R.id.b1_row, R.id.b5_row})
			assertEquals(View.GONE, a.findViewById(row).getVisibility());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), system.getMax());
		assertEquals(5, system.getProgress());

		// A volume key raises the stream by one step; the slider follows, the new level is stored
		// under SysVolume and the panel stays open.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(6, system.getProgress());
		assertEquals(6, prefs().getInt("SysVolume", 0));
		assertEquals(View.VISIBLE, panel.getVisibility());

		system.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, prefs().getInt("SysVolume", 0));

		Button mute = a.findViewById(R.id.sysmute_button);
		mute.performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Mute stores the level negated, -3 for 3, so unmute can bring back 3.
		assertEquals(-3, prefs().getInt("SysVolume", 0));
		assertTrue(mute.isSelected());
		mute.performClick();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(3, prefs().getInt("SysVolume", 0));
		assertFalse(mute.isSelected());
		// keys down to silence, then unmute: three quarters of the stream's range
		for (int i = 0; i < 3; i++)
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		idle();
		// A level of 0 reached by keys is stored as 0, so unmute has no saved level and falls back
		// to a share of the maximum: a maximum of 15 would give 15 * 3 / 4 = 11.
		assertEquals(0, prefs().getInt("SysVolume", -1));
		mute.performClick();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 3 / 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		tap(a, R.id.bt_clear);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void job10_playerVolumePanelShowsTheMixRows_movingAndTogglingStoreThem() {
		ImagesActivity p = offlinePlayer();
		tap(p, R.id.btn_all_mute);
		assertEquals(View.VISIBLE, p.findViewById(R.id.sliders_container).getVisibility());
		int[] rows = {R.id.player_slider_row, R.id.b1_row, R.id.b2_row, R.id.b3_row};
		// The player row and the first two mix rows show for the first sound; b3_row stays hidden.
		for (int i = 0; i < 4; i++)
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, p.findViewById(rows[i]).getVisibility());

		SeekBar main = p.findViewById(R.id.b1_row).findViewById(R.id.selector1_seekbar);
		assertEquals(100, main.getProgress());
		main.setProgress(40);
		shadowOf(main).getOnSeekBarChangeListener().onStopTrackingTouch(main);
		// The value is stored only when tracking stops, hence the explicit onStopTrackingTouch
		// call; the first row of the first sound stores under 0_Vol_1.
		assertEquals(40, prefs().getInt("0_Vol_1", 0));

		View player = p.findViewById(R.id.player_slider_row).findViewById(R.id.selector1_toggle);
		player.performClick();
		// Toggling off stores the volume negated, -100, and moves the slider to 0; toggling back
		// stores 100 again.
		assertEquals(-100, prefs().getInt("PlayerVolume", 0));
		assertEquals(0, ((SeekBar) p.findViewById(R.id.player_slider_row).findViewById(R.id.selector1_seekbar)).getProgress());
		player.performClick();
		assertEquals(100, prefs().getInt("PlayerVolume", 0));
		// dragged to 0, the toggle brings the default back
		SeekBar master = p.findViewById(R.id.player_slider_row).findViewById(R.id.selector1_seekbar);
		master.setProgress(0);
		shadowOf(master).getOnSeekBarChangeListener().onStopTrackingTouch(master);
		// A drag to 0 stores plain 0, not a negative value.
		assertEquals(0, prefs().getInt("PlayerVolume", -1));
		player.performClick();
		assertEquals(100, master.getProgress());

		p.findViewById(R.id.b2_row).findViewById(R.id.selector1_toggle).performClick();
		idle();
		// The second row's toggle switches its item on, stored as true under 0_Ply_2.
		assertTrue(prefs().getBoolean("0_Ply_2", false));
	}

	static Dialog stars(int star) {
		// Steps the main looper twenty times by 50 ms, a second in all, so work posted with up to
		// that delay has run before the dialog is looked up.
		for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Dialog d = dialog();
		assertTrue(d instanceof RatingDialog);
		assertEquals(View.VISIBLE, d.findViewById(R.id.buttonsLayout).getVisibility());
		// A chosen star enables the rate button; rate closes this dialog, and the dialog it opens
		// next, if any, is returned.
		click(d, star);
		assertTrue(d.findViewById(R.id.rateButton).isEnabled());
		click(d, R.id.rateButton);
		assertFalse(d.isShowing());
		return dialog();
	}

	@Test
	public void job12_rating_fiveStarsOpenTheStore_fewerTheFeedbackFormAndItsEmail() {
		store(app().getString(R.string.rate_url));
		// A stored run count of 1 is set before the player opens; with it, play leads to the
		// rating dialog that stars expects.
		prefs().edit().putInt("runCnt", 1).commit();
		ImagesActivity p = offlinePlayer();
		tap(p, R.id.btn_play);
		stars(R.id.st5);
		// Five stars open the rate URL and mark the run state as rated.
		assertEquals(Uri.parse(p.getString(R.string.rate_url)), shadowOf(p).getNextStartedActivity().getData());
		assertTrue(AppHelper.getRunState(p).rated);

		// A second rating dialog is built by hand; stars then finds it as the current dialog.
		new RatingDialog(p, true);
		Dialog form = stars(R.id.st2);
		// Two stars open the feedback form in place of the store.
		assertTrue(form instanceof FeedbackDialog);
		((EditText) form.findViewById(R.id.feedbackEdit)).setText("Too quiet");
		click(form, R.id.sendButton);
		assertFalse(form.isShowing());
		Uri mail = shadowOf(p).getNextStartedActivity().getData();
		assertEquals("mailto", mail.getScheme());
		assertTrue(mail.toString().contains(" 1.0 (70), "));
		// The mailto link carries the typed text as its body and rs_email_address as its
		// recipient.
		assertTrue(mail.toString().contains("&body=Too quiet&to=" + p.getString(R.string.rs_email_address)));
	}

	@Test
	public void job9_shareIconOffersTheStoreLink() {
		MainActivity a = start();
		tap(a, R.id.sharingImageView);
		Intent chooser = started(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The chooser wraps a SEND intent whose text ends with the web market prefix followed by
		// the package name.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(a.getString(R.string.market_schema_web) + a.getPackageName()));
	}

	@Test
	public void job11_backShowsTheExitDialog_cancelRateExit() {
		store(app().getString(R.string.rate_url));
		MainActivity a = start();
		Dialog d = back(a);
		assertTrue(d.isShowing());
		// The exit dialog keeps its rating icon hidden here.
		assertEquals(View.GONE, d.findViewById(R.id.ratingImageView).getVisibility());
		click(d, R.id.clearButton);
		assertFalse(d.isShowing());
		// Cancel only closes the dialog; the activity keeps running.
		assertFalse(a.isFinishing());

		d = back(a);
		click(d, R.id.rateButton);
		// Rate starts the store link; exit is then clicked on the same dialog, which closes it and
		// finishes the activity.
		assertEquals(Uri.parse(a.getString(R.string.rate_url)), started(a).getData());
		click(d, R.id.exitButton);
		assertFalse(d.isShowing());
		assertTrue(a.isFinishing());
	}
}
