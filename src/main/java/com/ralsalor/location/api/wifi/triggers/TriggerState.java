package com.ralsalor.location.api.wifi.triggers;

import com.ralsalor.location.internal.Trigger;

/**
 * Configuration of a Wi-Fi trigger. Each trigger keeps its state object as its Trigger.
 */
public abstract class TriggerState extends Trigger {

}
