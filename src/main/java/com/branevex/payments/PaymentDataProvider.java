package com.branevex.payments;

import android.os.Bundle;

import java.util.List;

import org.json.JSONObject;

public interface PaymentDataProvider {
    Bundle buildBundle(String str, int i);

    JSONObject buildJsonRequest(String str, String str2);

    JSONObject getConfig();

    String getMerchantId();

    String getPaymentId();

    String getSessionId();

    List<String> getCookies();

    String getReferrer();

    void reset();

    JSONObject parseJson(String str);

    String getBody();

    int getStatusCode();

    String getToken();

    String getUrl();

    List<String> getBlockedHosts();

    List<String> getAllowedHosts();

    boolean isSecure();

    void setStatus(int i);

    List<String> getFieldNames();

    String toMessage(JSONObject jSONObject);
}
