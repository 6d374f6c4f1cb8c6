/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves. It has only the
 * members the app calls: it keeps the fields set on it and writes each hit to the log instead of
 * sending it anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;

	private final Map<String, String> fields = new HashMap<String, String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(fields);
		all.putAll(hit);
		Log.i("EasyTracker", "hit " + all);
	}

	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "activity start " + activity.getClass().getSimpleName());
	}
}
