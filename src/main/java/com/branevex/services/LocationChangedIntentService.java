/*
 * Saves a location fix, delivered by the location library's broadcast, as a UserLocation row for
 * the current user. The row's date is the fix's update time, not the time of receipt. A missing
 * extra is logged. A missing user, user id or connection stores nothing and logs nothing, and SQL
 * errors are logged. onHandledIntent runs in finally, including for a null intent.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo;
import com.branevex.db.model.User;
import com.branevex.db.model.UserLocation;

import java.sql.SQLException;
import java.util.Date;

public class LocationChangedIntentService extends BaseIntentService {

    private static final String TAG = "LocationChangedIntentService";

    public LocationChangedIntentService() {
        super(LocationChangedIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent != null) {
                // The extra is looked up under the library class's full name.
                LocationInfo locationInfo = (LocationInfo) intent.getSerializableExtra("com.littlefluffytoys.littlefluffylocationlibrary.LocationInfo");
                if (locationInfo != null) {
                    User user = getUser();
                    if (user != null && user.getId() != null) {
                        UserLocation loc = new UserLocation();
                        loc.setUserId(user.getId());
                        // Date(long) reads the timestamp as milliseconds since the epoch.
                        loc.setDate(new Date(locationInfo.lastLocationUpdateTimestamp));
                        loc.setLatitude(locationInfo.lastLat);
                        loc.setLongitude(locationInfo.lastLong);
                        ConnectionSource connection = getConnection();
                        if (connection != null) {
                            try {
                                // A DAO is fetched from the connection on each call, and create
                                // inserts a single row.
                                DaoFactory.getUserLocationDao(connection).create(loc);
                            } catch (SQLException e) {
                                Log.e(TAG, "error creating UserLocation", e);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "location info object (extra) not found");
                }
            }
        } finally {
            onHandledIntent(intent);
        }
    }
}
