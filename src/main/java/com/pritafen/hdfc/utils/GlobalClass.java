package com.pritafen.hdfc.utils;

import org.npci.upi.security.services.CLServices;

/**
 * Holds the connection to the NPCI common library service while it is bound.
 */
public class GlobalClass {

    public CLServices clServices;
}
