package com.pritafen.hdfc.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Dual-SIM state: whether the device has two SIM slots and which slots hold a ready SIM. From API
 * 22 a slot is ready when it has an active subscription; below that only the single SIM's state
 * is known. Without the phone-state permission getInstance throws SecurityException, which
 * callers catch and treat as no SIM ready.
 */
public class TelephonyInfo {

    private final boolean dualSIM;
    private final boolean sim1Ready;
    private final boolean sim2Ready;

    private TelephonyInfo(boolean dualSIM, boolean sim1Ready, boolean sim2Ready) {
        this.dualSIM = dualSIM;
        this.sim1Ready = sim1Ready;
        this.sim2Ready = sim2Ready;
    }

    public static TelephonyInfo getInstance(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            return new TelephonyInfo(subscriptionManager.getActiveSubscriptionInfoCountMax() > 1,
                    subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0) != null,
                    subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1) != null);
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return new TelephonyInfo(false, telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY, false);
    }

    public boolean isDualSIM() {
        return dualSIM;
    }

    public boolean isSIM1Ready() {
        return sim1Ready;
    }

    public boolean isSIM2Ready() {
        return sim2Ready;
    }
}
