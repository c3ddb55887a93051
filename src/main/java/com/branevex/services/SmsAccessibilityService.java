/*
 * Listens for notification-state accessibility events and turns each one into a RefreshSmsService
 * start with notification_received set, so a new message triggers a one-day refresh. On connect it
 * limits events to notification changes from the default SMS app on KitKat and later. On older
 * versions it instead uses the installed packages whose names contain messaging-like words. Both
 * the setup and the event handling run only when the Utils device check passes.
 */
package com.branevex.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.branevex.Utils;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SmsAccessibilityService extends AccessibilityService {
    private static final String TAG = SmsAccessibilityService.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        if (Utils.isXiaomi()) {
            String[] packageNames;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // One package is watched: the default SMS app reported by the platform.
                String smsAppPackage = Telephony.Sms.getDefaultSmsPackage(this);
                packageNames = new String[] {smsAppPackage};
            } else {
                Object[] appPackages = getMessagingAppPackageNames(this);
                if (appPackages != null) {
                    packageNames = new String[appPackages.length];
                    for (int i = 0; i < appPackages.length; i++) {
                        if (appPackages[i] != null) {
                            // Null entries keep their null slot, so the array length always
                            // matches the package list.
                            packageNames[i] = appPackages[i].toString();
                        }
                    }
                } else {
                    packageNames = null;
                }
            }
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            // With null, packageNames stays unset, and an accessibility service then receives
            // events from every package.
            if (packageNames != null) {
                info.packageNames = packageNames;
            }
            info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
            // Events of the same type are delivered at most once every 100 milliseconds.
            info.notificationTimeout = 100;
            setServiceInfo(info);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (Utils.isXiaomi()) {
            final int eventType = event.getEventType();
            if (eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                Log.e(TAG, "AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED");

                // Each event starts the service again; RefreshSmsService, as an IntentService,
                // handles the queued intents one after another.
                Intent intent = new Intent(this, RefreshSmsService.class);
                intent.putExtra("notification_received", true);

                startService(intent);
            }
        }
    }

    private Object[] getMessagingAppPackageNames(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        List<Object> appPackages = new ArrayList<Object>();
        String packageName;

        for (ApplicationInfo info : applications) {
            packageName = info.packageName;
            if (StringUtils.isNotEmpty(packageName)) {
                // Matching is case-sensitive on each listed word. For example,
                // "com.example.mediaplayer" is kept because it contains "media".
                if (packageName.contains("sms") || packageName.contains("mms") || packageName.contains("message")
                        || packageName.contains("SMS") || packageName.contains("MMS") || packageName.contains("Message")
                        || packageName.contains("media") || packageName.contains("Media")) {
                    appPackages.add(packageName);
                }
            }
        }

        // Returns Object[] and not String[], so the caller converts each entry with toString.
        return appPackages.toArray();
    }

    @Override
    public void onInterrupt() {

    }
}
