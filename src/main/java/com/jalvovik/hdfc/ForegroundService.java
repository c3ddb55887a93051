/*
 * Declares the app's foreground service as a WLForegroundService subclass with no added behaviour.
 */
package com.jalvovik.hdfc;

public class ForegroundService extends com.ralsalor.androidgap.WLForegroundService {

}
