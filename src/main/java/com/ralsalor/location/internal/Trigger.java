package com.ralsalor.location.internal;

/**
 * Base type of every trigger configuration.
 */
public abstract class Trigger {

}
