/*
 * Stand-in for the NPCI UPI common library (org.npci.upi.security.services), which is not served
 * by any package registry: told when the credential service connects or disconnects.
 */
package org.npci.upi.security.services;

public interface ServiceConnectionStatusNotifier {

    void serviceConnected(CLServices clServices);

    void serviceDisconnected();
}
