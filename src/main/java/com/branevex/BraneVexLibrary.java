package com.branevex;

import android.app.Application;
import android.util.Log;

import com.b.a.a.a.b.c;
import com.b.a.b.a.h;
import com.b.a.b.i;
import com.littlefluffytoys.littlefluffylocationlibrary.e;
import com.branevex.analytics.HDFCTracker;
import com.branevex.analytics.Tracker;
import com.branevex.analytics.TrackerFactory;
import com.branevex.passcodelock.PasscodeLockManager;

public class BraneVexLibrary {

	public static final String FIRST_LAUNCH = "first_launch";
	private static final String TAG = "BraneVexLibrary";

	public static void initialize(final Application application) {
		// The one-argument form always uses an HDFCTracker.
		initialize(application, new HDFCTracker(application));
		// The flag reads as true when it was never stored, and is set to false after the first
		// initialization.
		if (Utils.getBoolean(application, FIRST_LAUNCH, true)) {
			Utils.putBoolean(application, FIRST_LAUNCH, false);
		}
	}

	public static void initialize(final Application application, com.branevex.analytics.Tracker tracker) {
		// The tracker is set before the remaining setup.
		TrackerFactory.getInstance().setTracker(tracker);
		try {
			// With no location provider the error is logged, and setup goes on with the passcode
			// lock and the image loader.
			e.a(application.getBaseContext(), 900000L, 3600000, "com.branevex");
		} catch (UnsupportedOperationException unsupOperationExc) {
			Log.e(TAG, "no location provider found", unsupOperationExc);
		}

		PasscodeLockManager.getInstance().init(application);

		// Build the image loading configuration and apply it to the shared instance
		com.b.a.b.g_2 config = new i(application.getApplicationContext())
				.a(3)
				.a()
				.a(new c())
				.c(52428800)
				.b(h.b).b().c();
		com.b.a.b.f_2.a().a(config);

	}

}
