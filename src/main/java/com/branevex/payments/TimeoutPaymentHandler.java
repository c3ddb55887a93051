package com.branevex.payments;

import android.os.Bundle;
import android.os.Handler;

import com.branevex.activities.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeoutPaymentHandler extends BasePaymentHandler {

    private String dialogTitle;
    String message;
    private String fallbackStep;
    private long timeoutMillis;
    private Runnable timeoutTask;
    private Handler timeoutHandler;

    public TimeoutPaymentHandler(BaseActivity activity, PaymentHandlerCallback callback, Bundle bundle) {
        super(activity, callback, bundle);
    }

    @Override
    public final boolean isBlocking() {
        return true;
    }

    @Override
    public final void pauseTimer() {
        if (this.timeoutHandler != null && this.timeoutTask != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutTask);
        }
    }

    @Override
    public final void resumeTimer() {
        if (this.timeoutHandler == null) {
            this.timeoutHandler = new Handler();
        }
        this.timeoutHandler.postDelayed(this.timeoutTask, this.timeoutMillis);
    }

    @Override
    public final void handleResponse(JSONObject response) {
        try {
            this.dialogTitle = response.getString("title");
            this.message = response.getString("message");
            this.fallbackStep = response.has("fallback-step") ? response.getString("fallback-step") : null;
            this.timeoutMillis = response.getLong("timeout");
            if (this.timeoutTask == null) {
                this.timeoutTask = new TimeoutErrorRunnable(this);
            }
            if (this.timeoutHandler == null) {
                this.timeoutHandler = new Handler();
            }
            this.timeoutHandler.postDelayed(this.timeoutTask, this.timeoutMillis);
        } catch (JSONException e) {
            this.callback.abortNativeHandling();
        }
    }

    @Override
    public final void onCancel() {
        if (this.timeoutHandler != null && this.timeoutTask != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutTask);
        }
    }
}
