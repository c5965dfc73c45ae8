/*
 * Shows a dialog for editing a reminder. On creation it reads the stored settings from the
 * "RSpreferences" shared preferences and shows them in the switch, seven day chips and the time
 * text, greying out the day and time views while the switch is off. Tapping a day chip toggles its
 * selected state, and the time row, icon or text open a NumberPickerDialog whose result updates
 * hour and minute. Confirm writes the views back to preferences and then schedules or disables the
 * reminder through ReminderBroadcastReceiver before closing. Views must be bound by initialize
 * before any listener or writeSettings runs.
 */
package com.ralrelio.rainsounds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import app.utils.AppHelper;

import java.util.Calendar;

public class ReminderDialog extends Dialog {

	/** Context of the activity */
	private Context context = null;

	// Views
	TextView timeText;
	/**
	 * These view fields stay null until bindViews runs inside initialize, so every method that
	 * reads them depends on that order.
	 */
	SwitchCompat enableSwitch;
	TextView mondayLabel;
	TextView tuesdayLabel;
	TextView wednesdayLabel;
	TextView thursdayLabel;
	TextView fridayLabel;
	TextView saturdayLabel;
	TextView sundayLabel;
	LinearLayout timeRow;
    AppCompatImageView timeIcon;
    AppCompatImageView confirmButton;

	// Selected values
	int hour = 0, minute = 0;

	/**
	 * Both casts later in this class depend on the context type: it must be an Activity for
	 * initialize and showTimePicker, and a BaseActivity for the confirm toasts.
	 */
	public ReminderDialog(Context context) {
		super(context, R.style.ThemeWithDialogButtons);
		this.context = context;
	}

	/** Enables or disables the group of views according to enableSwitch */
	private void updateEnabledState() {
		// Chip selection is left as it is while disabled, so turning the switch back on restores
		// the earlier choice. Confirm stays enabled in both states because the click handler also
		// has a branch for saving with the switch off.
		boolean enabled = enableSwitch.isChecked();
		mondayLabel.setEnabled(enabled);
		tuesdayLabel.setEnabled(enabled);
		wednesdayLabel.setEnabled(enabled);
		thursdayLabel.setEnabled(enabled);
		fridayLabel.setEnabled(enabled);
		saturdayLabel.setEnabled(enabled);
		sundayLabel.setEnabled(enabled);
		timeRow.setEnabled(enabled);
		timeIcon.setEnabled(enabled);
		timeText.setEnabled(enabled);
		confirmButton.setEnabled(true);
	}

	/** Returns the time string in HH:MM format */
	private String formatTime() {
        // The %02d format pads each part to two digits, so hour 7 and minute 5 give "07:05".
        return String.format("%02d:%02d", hour, minute);
    }

	/** Binds the views to the settings */
	private void bindViews(ReminderSettings settings) {
		// Enable toggle
		enableSwitch = (SwitchCompat) findViewById(R.id.switchOnOff);
		// The listener is attached before applySettings calls setChecked, so loading a stored
		// state that differs from the layout's also runs updateEnabledState.
		enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateEnabledState();
			}
		});

		// Day chips
		mondayLabel = (TextView) findViewById(R.id.day_mon);
		// The chips, time row, icon, text and confirm all share clickListener, which dispatches on
		// the view id.
		mondayLabel.setOnClickListener(clickListener);
		tuesdayLabel = (TextView) findViewById(R.id.day_tue);
		tuesdayLabel.setOnClickListener(clickListener);
		wednesdayLabel = (TextView) findViewById(R.id.day_wed);
		wednesdayLabel.setOnClickListener(clickListener);
		thursdayLabel = (TextView) findViewById(R.id.day_thu);
		thursdayLabel.setOnClickListener(clickListener);
		fridayLabel = (TextView) findViewById(R.id.day_fri);
		fridayLabel.setOnClickListener(clickListener);
		saturdayLabel = (TextView) findViewById(R.id.day_sat);
		saturdayLabel.setOnClickListener(clickListener);
		sundayLabel = (TextView) findViewById(R.id.day_sun);
		sundayLabel.setOnClickListener(clickListener);

		// Time picker
		timeRow = (LinearLayout) findViewById(R.id.rowTime);
		timeRow.setOnClickListener(clickListener);
		timeIcon = (AppCompatImageView) findViewById(R.id.imageAlarmClock);
		timeIcon.setOnClickListener(clickListener);
		confirmButton = (AppCompatImageView) findViewById(R.id.imageButtonConfirm);
		confirmButton.setOnClickListener(clickListener);
		timeText = (TextView) findViewById(R.id.textTime);
		timeText.setOnClickListener(clickListener);

		// Labels
		Typeface labelFont=Typeface.createFromAsset(context.getAssets(),"Lato-Black.ttf");
        ((TextView)findViewById(R.id.textTime)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.textDay)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.textWhen)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.title)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.day_mon)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.day_tue)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.day_wed)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.day_thu)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.day_fri)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.day_sat)).setTypeface(labelFont);
        ((TextView)findViewById(R.id.day_sun)).setTypeface(labelFont);

        // This call comes last because applySettings reads every view field assigned above.
        applySettings(settings);
	}

	/** Applies the settings to all views */
	private void applySettings(ReminderSettings settings) {
		enableSwitch.setChecked(settings.enabled);

		mondayLabel.setSelected(settings.monday);
		tuesdayLabel.setSelected(settings.tuesday);
		wednesdayLabel.setSelected(settings.wednesday);
		thursdayLabel.setSelected(settings.thursday);
		fridayLabel.setSelected(settings.friday);
		saturdayLabel.setSelected(settings.saturday);
		sundayLabel.setSelected(settings.sunday);

		// These fields are the working copy that the picker changes and writeSettings stores, and
		// the time text is always rebuilt from them.
		hour = settings.hour;
		minute = settings.minute;
		confirmButton.setSelected(true);

		timeText.setText(formatTime());

		// This call is needed because setChecked only notifies the listener when the checked value
		// actually changes.
		updateEnabledState();
	}

	/** Loads settings from shared preferences */
	public static ReminderSettings loadSettings(Context context) {
		// Each missing key falls back to the ReminderSettings default, so on first run the result
		// is disabled, Monday to Thursday plus Sunday selected, 00:00, and oneShotTime 0. The file
		// name and keys must match writeSettings exactly.
		SharedPreferences prefs = context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
		ReminderSettings settings = new ReminderSettings();

		settings.enabled = prefs.getBoolean("switchOnOff", settings.enabled);

		settings.monday = prefs.getBoolean("Mo", settings.monday);
		settings.tuesday = prefs.getBoolean("Tu", settings.tuesday);
		settings.wednesday = prefs.getBoolean("We", settings.wednesday);
		settings.thursday = prefs.getBoolean("Th", settings.thursday);
		settings.friday = prefs.getBoolean("Fr", settings.friday);
		settings.saturday = prefs.getBoolean("Sa", settings.saturday);
		settings.sunday = prefs.getBoolean("Su", settings.sunday);

		settings.hour = prefs.getInt("hourOfDay", settings.hour);
		settings.minute = prefs.getInt("minute", settings.minute);

		// No view shows oneShotTime, so it only carries back the value that writeSettings last
		// computed.
		settings.oneShotTime = prefs.getLong("oneShot", settings.oneShotTime);

		return settings;
	}

	/**
	 * Stores all settings from the views into shared preferences.
	 * @return true if successful
	 */
	private boolean writeSettings() {
		// The values come from the views and the hour and minute fields, so this must run after
		// bindViews.
		boolean ret = true;

		SharedPreferences prefs = context.getSharedPreferences("RSpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// The value stays 0 when at least one weekday is selected, which overwrites any earlier
		// one-shot time.
		long oneShot = 0;
		// No weekday selected: a single reminder at the next occurrence of the chosen time
		if (!mondayLabel.isSelected() && !tuesdayLabel.isSelected() && !wednesdayLabel.isSelected()
				&& !thursdayLabel.isSelected() && !fridayLabel.isSelected() && !saturdayLabel.isSelected()
				&& !sundayLabel.isSelected()) {
			Calendar alarmTime = Calendar.getInstance();
			long now = System.currentTimeMillis();
			alarmTime.setTimeInMillis(now);
			// Clearing seconds and milliseconds puts the moment exactly on the minute. For
			// example, at 14:30:20 a choice of 14:30 gives 14:30:00, which is not later than now,
			// so it moves to tomorrow.
			alarmTime.set(Calendar.SECOND, 0);
			alarmTime.set(Calendar.MILLISECOND, 0);
			alarmTime.set(Calendar.HOUR_OF_DAY, hour);
			alarmTime.set(Calendar.MINUTE, minute);
			oneShot = alarmTime.getTimeInMillis();

			// A time already reached today, including the current minute, moves to the next day.
			// For example, at 14:30 a choice of 09:00 gives tomorrow 09:00.
			if (oneShot <= now) {
				// The add call carries over into month and year, so a time on 31 December moves to
				// 1 January.
				alarmTime.add(Calendar.DAY_OF_MONTH, 1);
				oneShot = alarmTime.getTimeInMillis();
			}
		}

		editor.putBoolean("switchOnOff", enableSwitch.isChecked());

		editor.putBoolean("Mo", mondayLabel.isSelected());
		editor.putBoolean("Tu", tuesdayLabel.isSelected());
		editor.putBoolean("We", wednesdayLabel.isSelected());
		editor.putBoolean("Th", thursdayLabel.isSelected());
		editor.putBoolean("Fr", fridayLabel.isSelected());
		editor.putBoolean("Sa", saturdayLabel.isSelected());
		editor.putBoolean("Su", sundayLabel.isSelected());

		editor.putInt("hourOfDay", hour);
		editor.putInt("minute", minute);

		editor.putLong("oneShot", oneShot);

		// The commit call writes synchronously and reports failure through its boolean result,
		// which is passed on as ret.
		if (false == editor.commit()) {
			ret = false;
		}

		return ret;
	}

	/** Shows a time picker dialog */
	@SuppressWarnings("deprecation")
	private void showTimePicker() {

		// Copies of the current values give the picker its starting position. In the listener, the
		// ReminderDialog.this qualifier is needed because the parameter minute shadows the field.
		int hour1 = hour;
		int minute1 = minute;
		NumberPickerDialog.OnValuesSetListener l = new NumberPickerDialog.OnValuesSetListener() {

			@Override
			public void onValuesSet(int hourOfDay, int minute) {
				hour = hourOfDay;
				ReminderDialog.this.minute = minute;
                timeText.setText(formatTime());
			}
		};

		NumberPickerDialog timeDialog = new NumberPickerDialog(context, l, hour1, minute1);
		timeDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		timeDialog.setTitle(context.getString(R.string.setTime));
		timeDialog.setOwnerActivity((Activity) context);
		timeDialog.show();
		// This lookup runs after show(), which builds the picker's views, so the button can be
		// found.
		Button b = (Button) timeDialog.findViewById(R.id.setButton);
        b.setText(context.getString(R.string.ok_text));
	}

	/** Creates a new object with the current settings */
	private ReminderSettings collectSettings() {
		// The oneShotTime field keeps its default of 0 because no view holds it.
		ReminderSettings result = new ReminderSettings();
		result.enabled = enableSwitch.isChecked();
		result.monday = mondayLabel.isSelected();
		result.tuesday = tuesdayLabel.isSelected();
		result.wednesday = wednesdayLabel.isSelected();
		result.thursday = thursdayLabel.isSelected();
		result.friday = fridayLabel.isSelected();
		result.saturday = saturdayLabel.isSelected();
		result.sunday = sundayLabel.isSelected();
		result.hour = hour;
		result.minute = minute;

		return result;
	}

	/** Sets up the content view */
	public void initialize(ReminderSettings settings) {
		// Without given settings, take them from the current views.
		ReminderSettings useSettings = (null != settings ? settings : collectSettings());

		// The layout is inflated with a null parent and set as the whole content view; the cast
		// requires the context to be an Activity.
		setContentView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_reminder, null));
		bindViews(useSettings);
	}

	/**
	 * All three time views open the same picker, and each day chip flips only its own selected
	 * flag, which writeSettings reads later.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButtonConfirm:
				// With the switch on, nothing is written or scheduled unless the alarm check and
				// the notification permission check both pass, so a refused confirm leaves the
				// stored settings unchanged.
				if (enableSwitch.isChecked()) {
					if (!ReminderBroadcastReceiver.canScheduleAlarms(context) || !AppHelper.hasNotificationPermission(context)) {
						// Missing permission: inform the user instead of scheduling.
						((BaseActivity) context).showBottomToastResource(R.string.reminder_permission_title, (byte) 1);
					} else {
						// The settings are written before the receiver is enabled and the reminder
						// is scheduled.
						writeSettings();
						ReminderBroadcastReceiver.enableReceiver(context);
						ReminderBroadcastReceiver.scheduleReminder(context);

						((BaseActivity) context).showBottomToastText(context.getString(R.string.reminder_ajusted),
								(byte) 2);
					}
				} else {
					// With the switch off, the chosen days and time are still saved and the
					// receiver is disabled.
					writeSettings();
					ReminderBroadcastReceiver.disableReceiver(context);
					((BaseActivity) context).showBottomToastText(context.getString(R.string.reminder_disabled),
							(byte) 3);
				}
				// The dialog closes on every confirm, including when a permission is missing.
				ReminderDialog.this.dismiss();
				break;
			case R.id.day_mon:
				mondayLabel.setSelected(!mondayLabel.isSelected());
				break;
			case R.id.day_tue:
				tuesdayLabel.setSelected(!tuesdayLabel.isSelected());
				break;
			case R.id.day_wed:
				wednesdayLabel.setSelected(!wednesdayLabel.isSelected());
				break;
			case R.id.day_thu:
				thursdayLabel.setSelected(!thursdayLabel.isSelected());
				break;
			case R.id.day_fri:
				fridayLabel.setSelected(!fridayLabel.isSelected());
				break;
			case R.id.day_sat:
				saturdayLabel.setSelected(!saturdayLabel.isSelected());
				break;
			case R.id.day_sun:
				sundayLabel.setSelected(!sundayLabel.isSelected());
				break;
			case R.id.textTime:
				showTimePicker();
				break;
			case R.id.rowTime:
				showTimePicker();
				break;
			case R.id.imageAlarmClock:
				showTimePicker();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The loaded settings are copied and passed in non-null, so initialize never falls back to
		// collectSettings from here.
		ReminderSettings settings = new ReminderSettings(loadSettings(context));
		initialize(settings);
	}
}
