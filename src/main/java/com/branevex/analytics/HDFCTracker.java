/*
 * Implements Tracker by sending events to the mobile analytics manager created in the constructor;
 * the remaining hooks are empty. logEvent forwards to logEventAnalytics, which copies each
 * non-null Bundle value onto a new event as a string. publishUserQuality runs until a stored
 * "uq_logged" flag is set. It logs a new-user event, a registration event carrying the stored
 * registration method, and a quality event that grades the stored transaction count. If
 * initialization fails, analytics stays null and the lifecycle hooks skip their calls.
 */
package com.branevex.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.whizlib.R;

public class HDFCTracker implements Tracker{
    private MobileAnalyticsManager analytics;
    @Override
    public void activateMAT(BaseActivity activity) {
    }
    @Override
    public void sendMATEvent(BaseActivity activity) {

    }

    public HDFCTracker(Context context){
        try {
            // The manager is built from the app and identity ids held in string resources; an
            // InitializationException is logged and leaves analytics null.
            analytics = MobileAnalyticsManager.a(context,context.getString(R.string.aws_app_id) , context.getString(R.string.aws_cognito_id));
            if(analytics!=null)
                analytics.b().b();
        } catch (InitializationException e) {
            Log.e(getClass().getName(), "Failed to initialize Amazon Mobile Analytics", e);
        }
    }

    @Override
    public void setCustomDimension(Context context){

    }
    @Override
    public void sendRegistrationEvent(BaseActivity activity) {
    }

    @Override
    public void activateApp(BaseActivity activity) {
        // The null check keeps activation harmless when initialization failed.
        if(analytics!=null)
            analytics.b().b();
    }

    @Override
    public void deactivateApp(BaseActivity activity) {
        // The same null guard keeps deactivation harmless after a failed initialization.
        if(analytics!=null){
            analytics.b().a();
            analytics.a().a();
        }

    }

    @Override
    public void sendUserQualityEvent(BaseActivity activity) {

    }

    @Override
    public void publishUserQuality(BaseActivity activity) {
        // The flag is written only after all three events are sent, so a later call skips the
        // whole block.
        if(!Utils.getBoolean(activity,"uq_logged",false)){
            Bundle newUserBundle = new Bundle();
            newUserBundle.putString("Action","Done");
            logEvent(activity, "New User", newUserBundle);
            Utils.putBoolean(activity, "ready_for_sync", true);
            Bundle registerBundle = new Bundle();
            final String regMethod = Utils.getString(activity,"PROPERTY_REG_METHOD","");
            registerBundle.putString(EVENT_PARAM_REGISTRATION_METHOD, regMethod);
            logEvent(activity,EVENT_NAME_COMPLETED_REGISTRATION,registerBundle);
            Bundle qualityBundle = new Bundle();
            // Defaults to -1 when nothing is stored, which grades as "Bad".
            int validTxnCount = Utils.getInt(activity, "PROPERTY_VALID_TXN_COUNT_AT_INIT",-1);
            qualityBundle.putInt("Txn Count",validTxnCount);
            String customerType = "";
            // Counts of 0 or less grade Bad, 1 to 9 Neutral, and 10 or more Good; for example, 7
            // gives Neutral and 10 gives Good.
            if(validTxnCount<=0){
                customerType = "Bad";
            } else if(validTxnCount<10){
                customerType = "Neutral";
            } else {
                customerType = "Good";
            }
            qualityBundle.putString("User Type",customerType);
            logEvent(activity,"User Quality",qualityBundle);
            Utils.putBoolean(activity,"uq_logged",true);
        }
    }

    @Override
    public void sendTestAttribution(BaseActivity activity, String app_id) {

    }
    /**
     * Event name and parameter key used for the completed-registration event in
     * publishUserQuality.
     */
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
    public void logFBEvent(Context context ,String eventName, Bundle properties){

    }
    /**
     * The context is ignored; properties go straight to the analytics event.
     */
    public void logEvent(Context context ,String eventName, Bundle properties){
        logEventAnalytics(eventName,properties);
    }
    /**
     * Each non-null value is added with toString() and null values are skipped. Any exception,
     * including when analytics is null, is caught and the event is dropped.
     */
    public void logEventAnalytics(String eventName,Bundle properties){
        try{
            AnalyticsEvent event = analytics.a().a(eventName);
            if(properties!=null){
                for(String key : properties.keySet()){
                    Object value = properties.get(key);
                    if(value!=null) event.b(key,value.toString());
                }
            }
            analytics.a().a(event);
        } catch ( Exception e){

        }
    }


}
