package com.ralsalor.location.common;

/**
 * Base exception of the location kit
 */
public class LocationException extends Exception {

  public LocationException(String message) {
    super(message);
  }
}
