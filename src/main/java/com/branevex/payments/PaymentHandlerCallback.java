package com.branevex.payments;

import android.os.Bundle;

public interface PaymentHandlerCallback {
    void injectScript(String str);

    void resumeRequest();

    void initiateRequest();

    void setTitleText(String str);

    void cancelProcess(int i);

    void abortNativeHandling();

    void showErrorView(String str, String str2, int i);

    void showMessageBar(String str);

    void updateGlobals(Bundle bundle);
}
