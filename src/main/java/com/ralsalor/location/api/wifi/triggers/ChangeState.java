package com.ralsalor.location.api.wifi.triggers;

/**
 * Configuration of a trigger that fires whenever the sample changes.
 */
public class ChangeState extends TriggerState {

}
