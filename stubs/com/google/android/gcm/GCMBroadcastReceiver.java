// Stand-in for the GCM client helper library (gcm.jar), not served.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

/**
 * Stand-in for the GCM client helper library's GCMBroadcastReceiver: starts the app's
 * GCMBaseIntentService with each com.google.android.c2dm.intent.REGISTRATION and RECEIVE broadcast.
 * The library names that service <package>.GCMIntentService; here the app's subclass is in another
 * package than the manifest's, so the receiver starts the service the manifest declares that
 * extends GCMBaseIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo service : services) {
				if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name, false, context.getClassLoader()))) {
					context.startService(new Intent(intent).setClassName(context, service.name));
				}
			}
		} catch (Exception e) {
			Log.e("GCMBroadcastReceiver", "no GCMBaseIntentService to start", e);
		}
	}
}
