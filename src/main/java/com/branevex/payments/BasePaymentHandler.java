package com.branevex.payments;

import android.os.Bundle;

import com.branevex.activities.BaseActivity;

import org.json.JSONObject;

public abstract class BasePaymentHandler {

    PaymentHandlerCallback callback;

    BaseActivity activity;

    String title;

    String billerName;

    String billerIcon;

    String billerLogId;

    public BasePaymentHandler(BaseActivity activity, PaymentHandlerCallback callback, Bundle bundle) {
        this.activity = activity;
        this.callback = callback;
        this.billerName = bundle.getString("biller_name");
        this.billerIcon = bundle.getString("biller_icon");
        this.billerLogId = bundle.getString("biller_log_id");
    }

    public abstract void handleResponse(JSONObject jsonObject);

    public void onCancel() {
    }

    public boolean isInteractive() {
        return false;
    }

    public String getInputText() {
        return null;
    }

    public boolean isBlocking() {
        return false;
    }

    public void pauseTimer() {
    }

    public void resumeTimer() {
    }

    public final String getTitle() {
        return title;
    }
}
