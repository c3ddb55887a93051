/*
 * Stand-in for the NPCI UPI common library (org.npci.upi.security.services), which is not served
 * by any package registry: carries the app's ResultReceiver to the credential service, which
 * answers through it.
 */
package org.npci.upi.security.services;

import android.os.Bundle;
import android.os.ResultReceiver;

public class CLRemoteResultReceiver {

    private final ResultReceiver receiver;

    public CLRemoteResultReceiver(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    void send(int resultCode, Bundle resultData) {
        receiver.send(resultCode, resultData);
    }
}
