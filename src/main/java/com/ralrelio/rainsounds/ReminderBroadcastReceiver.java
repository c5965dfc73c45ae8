/*
 * Schedules and delivers a weekly or one-off reminder. scheduleReminder reads the saved
 * ReminderSettings, picks the next trigger time, and registers an alarm that broadcasts back to
 * this receiver. onReceive either reschedules after a boot or, for its own reminder broadcast,
 * schedules the following alarm and posts the notification. enableReceiver and disableReceiver
 * switch the component on or off, and scheduling disables it once nothing is left to fire.
 */
package com.ralrelio.rainsounds;

import audio.NotificationChannelFactory;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

/**
 * Broadcast receiver for triggering the reminder notification at the required time.
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver {
	/**
	 * @param context the application context
	 * @return true if application can schedule a reminder, false otherwise
	 */
	public static boolean canScheduleAlarms(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Permission is not needed before Android 12 (S)
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms();
	}

	public static void disableReceiver(Context context) {
		ComponentName receiver = new ComponentName(context, ReminderBroadcastReceiver.class);
		PackageManager packageManager = context.getPackageManager();
		// The component state persists across restarts, and DONT_KILL_APP keeps the running
		// process alive while the state changes.
		packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	public static void enableReceiver(Context context) {
		ComponentName receiver = new ComponentName(context, ReminderBroadcastReceiver.class);
		PackageManager packageManager = context.getPackageManager();
		packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Steps forward from the day after the given Calendar day (1 is Sunday, 7 is Saturday),
	 * wrapping from 7 to 1, and returns the first enabled day, which can be the starting day
	 * itself. For example, from 6 with only Monday enabled, it tries 7, then 1, and returns 2.
	 * scheduleReminder calls it only when some day is enabled, which the loop needs in order to
	 * end.
	 */
	private static int nextEnabledDay(int day, ReminderSettings schedule) {
		int result = day + 1;
		if (result > 7) result = 1;
		while (result <= 7) {
			if (isDayEnabled(result, schedule)) return result;
			if (result == 7) result = 0;
			result++;
		}
		return result;
	}

	/**
	 * Maps a Calendar.DAY_OF_WEEK value to its weekday flag; a value outside 1-7 gives false.
	 */
	private static boolean isDayEnabled(int day, ReminderSettings schedule) {
		if (day == Calendar.SUNDAY && schedule.sunday) return true;
		if (day == Calendar.MONDAY && schedule.monday) return true;
		if (day == Calendar.TUESDAY && schedule.tuesday) return true;
		if (day == Calendar.WEDNESDAY && schedule.wednesday) return true;
		if (day == Calendar.THURSDAY && schedule.thursday) return true;
		if (day == Calendar.FRIDAY && schedule.friday) return true;
		if (day == Calendar.SATURDAY && schedule.saturday) return true;
		return false;
	}

	/**
	 * Schedules reminder notification for the next alarm.
	 *
	 * @param context the application context
	 */
	public static void scheduleReminder(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Check for schedule alarm permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())
			// Can't schedule until user allows permission in the settings
			return;

		// Settings are loaded anew through ReminderDialog.loadSettings on every call.
		ReminderSettings schedule = new ReminderSettings(ReminderDialog.loadSettings(context));
		if (!schedule.enabled) {
			return;
		}

		Calendar triggerTime = Calendar.getInstance();
		// Any enabled weekday makes this a weekly reminder. Otherwise a future oneShotTime is used
		// once, and a past one turns the receiver off.
		if (schedule.monday || schedule.tuesday || schedule.wednesday || schedule.thursday || schedule.friday || schedule.saturday || schedule.sunday) {
			triggerTime.setTimeInMillis(System.currentTimeMillis());
			triggerTime.set(Calendar.SECOND, 0);
			triggerTime.set(Calendar.MILLISECOND, 0);
			triggerTime.set(Calendar.HOUR_OF_DAY, schedule.hour);
			triggerTime.set(Calendar.MINUTE, schedule.minute);
			int day = triggerTime.get(Calendar.DAY_OF_WEEK);
			// Today is kept only if it is enabled and the time is still ahead. At 21:00 with a
			// 20:30 reminder, the trigger moves to the next enabled day.
			if (!isDayEnabled(day, schedule) || triggerTime.getTimeInMillis() <= System.currentTimeMillis()) {
				int next = nextEnabledDay(day, schedule);
				int daysToAdd;
				// With only today enabled, the trigger moves one week on. From day 6 (Friday) to
				// day 2 (Monday), it adds 7 - 6 + 2 = 3 days. Calendar days keep the chosen time
				// across a daylight-saving change.
				if (next == day) daysToAdd = 7;
				else if (next > day) daysToAdd = next - day;
				else daysToAdd = 7 - day + next;
				triggerTime.add(Calendar.DAY_OF_MONTH, daysToAdd);
			}
		} else if (schedule.oneShotTime > System.currentTimeMillis()) {
			triggerTime.setTimeInMillis(schedule.oneShotTime);
		} else {
			disableReceiver(context);
			return;
		}

		Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
		// onReceive compares this extra with the package name to recognise its own reminder
		// broadcast.
		intent.putExtra("reminder", context.getPackageName());
        // The same request code and intent are used every time, so a new schedule replaces the
        // pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // setAlarmClock delivers at the exact time as a user-visible alarm, and the same broadcast
        // PendingIntent doubles as its show intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime.getTimeInMillis(), pendingIntent);
		else alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime.getTimeInMillis(), pendingIntent), pendingIntent);
		Log.i("Reminder  ", String.format(context.getString(R.string.reminder) + ": %02d-%02d %02d:%02d", triggerTime.get(Calendar.MONTH), triggerTime.get(Calendar.DAY_OF_MONTH), schedule.hour, schedule.minute));
	}

	/**
	 * Receives the broadcast from the AlarmManager and creates the notification. Also reschedules
	 * the next alarm.
	 *
	 * @param context the application context
	 * @param intent  the triggering intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Reschedule alarms after device reboot
		if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			scheduleReminder(context);
			return;
		}

		// Show reminder notification
		String reminderPackage = intent.getStringExtra("reminder");
		// Broadcasts without this extra, or with a different value, are ignored.
		if (reminderPackage != null && reminderPackage.equals(context.getPackageName())) {
			// The next alarm is set before the notification is built, so the weekly chain
			// continues even if a later step throws.
			scheduleReminder(context);

			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			long[] vibrate = {0, 1000};

			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// From API 26, sound and vibration belong to the channel. It is created once, and
			// later changes here do not reach a channel that already exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelId = "RainSoundReminder";
				NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
				if (channel == null) {
					channel = NotificationChannelFactory.create(channelId, "ReminderNotify", NotificationManager.IMPORTANCE_DEFAULT);
					channel.setDescription("");
					channel.setSound(alarmSound, null);
					channel.enableLights(false);
					channel.enableVibration(true);
					channel.setVibrationPattern(vibrate);
					notificationManager.createNotificationChannel(channel);
				}
			}


			Intent settingsIntent = new Intent(context, MainActivity.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, "RainSoundReminder");
        		settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
			}
	        // Requesting with FLAG_CANCEL_CURRENT and then cancelling drops any earlier
	        // PendingIntent with the same request code and intent, so the one-shot intent created
	        // next is fresh.
	        PendingIntent remindSettingsIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        remindSettingsIntent.cancel();
			remindSettingsIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "RainSoundReminder")
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(2131689655))
					.setContentIntent(remindSettingsIntent)
					.setOngoing(false)
					.setPriority(Notification.PRIORITY_HIGH)
					.setAutoCancel(true);

			// Before API 26 there are no channels, so sound and vibration are set on each
			// notification.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				notification.setSound(alarmSound);
				notification.setVibrate(vibrate);
			}

			notification.setSmallIcon(R.drawable.ic_stat_reminder);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.reminder));
			} else {
				notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_reminder_notification_background))
						.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowCancelButton(false))
						.setVisibility(Notification.VISIBILITY_PUBLIC);
			}

			// A fixed ID makes each reminder replace one that is still shown instead of stacking.
			notificationManager.notify(14121973, notification.build());
		}
	}
}
