/*
 * Sets up app-wide services: the analytics tracker, a location library, the passcode lock and the
 * shared ImageLoader. The one-argument initialize supplies a default HDFCTracker and then clears
 * the first-launch preference, while the two-argument form accepts any Tracker.
 */
package com.branevex;

import android.app.Application;
import android.util.Log;

import com.littlefluffytoys.littlefluffylocationlibrary.e;
import com.branevex.analytics.HDFCTracker;
import com.branevex.analytics.Tracker;
import com.branevex.analytics.TrackerFactory;
import com.branevex.passcodelock.PasscodeLockManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BraneVexLibrary {

	public static final String FIRST_LAUNCH = "first_launch";
	private static final String TAG = "BraneVexLibrary";

	public static void initialize(final Application application) {
		initialize(application, new HDFCTracker(application));
		// The flag reads true when never stored, so the first call writes false and later calls
		// find it already false.
		if (Utils.getBoolean(application, FIRST_LAUNCH, true)) {
			Utils.putBoolean(application, FIRST_LAUNCH, false);
		}
	}

	public static void initialize(final Application application, com.branevex.analytics.Tracker tracker) {
		TrackerFactory.getInstance().setTracker(tracker);
		// An UnsupportedOperationException here is logged as a missing location provider, so the
		// passcode and image-loader setup still run.
		try {
			e.a(application.getBaseContext(), 900000L, 3600000, "com.branevex");
		} catch (UnsupportedOperationException unsupOperationExc) {
			Log.e(TAG, "no location provider found", unsupOperationExc);
		}

		PasscodeLockManager.getInstance().init(application);

		// Build the image loading configuration and apply it to the shared instance
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application.getApplicationContext())
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(52428800)
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		// The configuration above caps the disk cache at 52428800 bytes (50 MiB), names cache
		// files by MD5 hash and runs the newest queued task first.
		ImageLoader.getInstance().init(config);

	}

}
