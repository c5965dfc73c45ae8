/*
 * Holds one reminder configuration: an on/off flag, one flag per weekday, hour and minute, and a
 * one-shot time in epoch milliseconds that is 0 when unused. ReminderDialog fills it from shared
 * preferences and from its views.
 */
package com.ralrelio.rainsounds;

public class ReminderSettings {

	public boolean enabled = false;
	public boolean monday = true;
	public boolean tuesday = true;
	public boolean wednesday = true;
	public boolean thursday = true;
	public boolean friday = false;
	public boolean saturday = false;
	public boolean sunday = true;
	public int hour = 0;
	public int minute = 0;
	public long oneShotTime = 0;

	/** Creates a new object with the default settings. */
	ReminderSettings() {

	}

	/** Creates a copy of other */
	ReminderSettings(ReminderSettings other) {
		// Every field is copied, so changes to the copy leave the original untouched.
		this.enabled = other.enabled;
		this.monday = other.monday;
		this.tuesday = other.tuesday;
		this.wednesday = other.wednesday;
		this.thursday = other.thursday;
		this.friday = other.friday;
		this.saturday = other.saturday;
		this.sunday = other.sunday;
		this.hour = other.hour;
		this.minute = other.minute;
		this.oneShotTime = other.oneShotTime;
	}
}
