/*
 * Declares the analytics hooks the app calls: per-activity activation and deactivation, one-time
 * registration and user-quality reporting, attribution and custom-dimension setup, and event
 * logging by name with a Bundle of properties.
 */
package com.branevex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.branevex.activities.BaseActivity;

public interface Tracker {
    public void sendMATEvent(BaseActivity activity);
    public void activateMAT(BaseActivity activity);
    public void sendRegistrationEvent(BaseActivity activity);
    public void sendUserQualityEvent(BaseActivity activity);
    public void activateApp(BaseActivity activity);
    public void deactivateApp(BaseActivity activity);
    public void publishUserQuality(BaseActivity activity);
    public void logFBEvent(Context context ,String eventName, Bundle properties);
    public void logEvent(Context context ,String eventName, Bundle properties);
    public void logEventAnalytics(String eventName, Bundle properties);
    public void sendTestAttribution(BaseActivity activity, String app_id);
    public void setCustomDimension(Context context);
}
