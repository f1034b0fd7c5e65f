package com.ixnelor;

import android.app.Application;

import com.google.android.gms.a.e;
import com.google.android.gms.a.i;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AnalyticsApplication extends Application {

	private i tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/Aaargh.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build()
		);
	}

	/**
	 * Synchronized so concurrent callers share one tracker, created on first request rather than
	 * in onCreate.
	 */
	synchronized public final i getTracker() {
		if (tracker == null) {
			e analytics = e.a(this);
			tracker = analytics.b();
		}
		return tracker;
	}

}
