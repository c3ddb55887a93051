package com.branevex.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.branevex.services.LocationChangedIntentService;

/**
 * Receiver for Location updates
 *
 */
public class LocationChangedBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Passes the location info on to the location service
     * @param context app context
     * @param intent Intent for the update
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The library stores LocationInfo under its full class name. info is null when that extra
        // is missing.
        LocationInfo info = (LocationInfo) intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
        Log.e("LocationChangedBroadcastReceiver", "locationInfo=" + info);
        // Only the location info is passed on, not the other extras of the received intent.
        Intent locIntent = new Intent(context, LocationChangedIntentService.class);
        locIntent.putExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo", info);
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, locIntent);
    }
}
