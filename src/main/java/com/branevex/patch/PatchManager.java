/*
 * Brings stored data up to the running app version by applying one patcher per version step, in
 * order, starting from the last recorded version; each patcher is loaded by class name and
 * configured before it runs.
 */
package com.branevex.patch;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.model.User;

public class PatchManager {

	public static final String TAG = "PatchManager";
	
	public static void applyPatches(Context context, ConnectionSource connectionSource, User user, BasePatcher.OnProgressUpdateListener onProgressUpdateListener) {
		int currentAppVersion = Utils.getAppVersion(context);
		// Defaults to 3 when no version is stored. For example, a stored 8 with app version 11
		// runs PatcherV8, PatcherV9 and PatcherV10, then stores 11.
		int version = Utils.getInt(context, "moneyview.version", 3);
		BasePatcher patcher = null;
		
		if (version < currentAppVersion)
			Utils.putBoolean(context, "moneyview.upgraded", true);
		
		while (version < currentAppVersion) {
			try {
				// A version with no patcher class yields null and counts as a step with nothing to
				// do.
				patcher = getPatcher(context, connectionSource, user, version, onProgressUpdateListener);
				if(patcher != null) {
					patcher.apply();
				}
				version++;
			} catch(Exception exception) {
				// The version stored below is still currentAppVersion, so steps skipped by this
				// break are not retried on a later launch.
				break;
			}
		}
		
		// --- update the storage with the latest configuration
		Utils.putInt(context, "moneyview.version", currentAppVersion);
	}
	
	public static BasePatcher getPatcher(Context context, ConnectionSource source, User user, int patcherVersion, BasePatcher.OnProgressUpdateListener onProgressUpdateListener) {
		try {
			// Needs a public no-argument constructor. It returns null when the class is missing,
			// cannot be instantiated or is not a BasePatcher.
			Class<?> clazz = Class.forName("com.branevex.patch.PatcherV" + patcherVersion);
			Object object = clazz.newInstance();
			if(object instanceof BasePatcher) {
				BasePatcher patcher = (BasePatcher)object;
				patcher.setContext(context);
				patcher.setConnection(source);
				patcher.setUser(user);
				patcher.setOnProgressUpdateListener(onProgressUpdateListener);
				return (BasePatcher)object;
			}
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		return null;
	}
}
