// Stand-in for Firebase Remote Config, which no registry serves: there is no server, so the
// values are the app's defaults, read from its XML defaults resource (<defaultsMap> of
// <entry><key/><value/></entry>); an absent boolean is false and an absent long 0. Fetch and
// activate gives a completed task whose result false says nothing new came.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import config.RemoteConfigSettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	private static FirebaseRemoteConfig instance;
	private final Map<String, String> values = new HashMap<String, String>();
	private RemoteConfigSettings settings;

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null)
			instance = new FirebaseRemoteConfig();
		return instance;
	}

	public void setConfigSettingsAsync(RemoteConfigSettings settings) {
		this.settings = settings;
	}

	/** Reads the defaults from the app's res/xml resource (the app is Firebase's own context). */
	public void setDefaultsAsync(int xmlResId) {
		XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId);
		try {
			String tag = null, key = null, value = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG)
					tag = parser.getName();
				else if (event == XmlPullParser.TEXT) {
					if ("key".equals(tag))
						key = parser.getText().trim();
					else if ("value".equals(tag))
						value = parser.getText().trim();
				} else if (event == XmlPullParser.END_TAG) {
					if ("entry".equals(parser.getName())) {
						if (key != null)
							values.put(key, (value == null) ? "" : value);
						key = value = null;
					}
					tag = null;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new IllegalArgumentException("Remote config defaults unreadable", e);
		} finally {
			parser.close();
		}
	}

	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(values.get(key));
	}

	public long getLong(String key) {
		String value = values.get(key);
		return (value == null) ? 0 : Long.parseLong(value);
	}

	public Task<Boolean> fetchAndActivate() {
		return Tasks.forResult(false);
	}
}
