/*
 * Sets up process-wide state when the app starts: it initializes AppSettings, then sets the
 * default font for contexts that the activities wrap with Calligraphy. It also builds, on first
 * request, the single analytics tracker that activities share through getTracker.
 */
package com.ixnelor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import com.ixnelor.util.AppSettings;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AnalyticsApplication extends Application {

	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		AppSettings.init(this);
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/Aaargh.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()
		);
	}

	/**
	 * Synchronized so that two first calls racing each other still create only one tracker.
	 */
	synchronized public final Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker("UA-00000000-1");
		}
		return tracker;
	}

}
