package com.branevex.payments;

import android.os.Bundle;

import com.branevex.activities.BaseActivity;
import com.branevex.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SimpleScriptHandler extends BasePaymentHandler {

    private final String processorName;

    public SimpleScriptHandler(BaseActivity activity, PaymentHandlerCallback callback, Bundle bundle) {
        super(activity, callback, bundle);
        this.processorName = "SimpleScriptProcessor";
    }

    @Override
    public final void handleResponse(JSONObject response) {
        try {
            final String script = response.getString("script");
            final String message = response.getString("displayMessage");
            final String actualMessage = StringUtils.isEmpty(message) ? "Processing request" : message;
            this.callback.injectScript(script);
            this.callback.showMessageBar(actualMessage);
        } catch (JSONException e) {
        }
    }

    @Override
    public final void onCancel() {
    }
}
