/*
 * Checked exception signalling that a fragment had no host activity attached.
 */
package com.branevex.exceptions;

public final class ActivityNullException extends Exception {
    public ActivityNullException(String message) {
        super(message);
    }
}
