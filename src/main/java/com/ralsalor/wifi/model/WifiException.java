package com.ralsalor.wifi.model;

import com.ralsalor.location.common.LocationException;

/**
 * Wi-Fi exception
 */
public class WifiException extends LocationException 
{  
  /**
   * Represents type of the exception
   */
  public enum ErrorType {
    PERMISSION,
    
    DISABLED,
    
    FAILED_START_SCAN
  }
  
  final private ErrorType errorType;

  
  /**
   * Constructor
   * @param errorType - exception type
   * @param message - error message
   */
  public WifiException(ErrorType errorType, String message) {
    super(message);
    this.errorType = errorType;
  }
}
