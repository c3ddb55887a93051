/*
 * Immutable value naming a Wi-Fi access point by SSID and MAC address, with equality and hashing
 * over both fields so instances can serve as set members or map keys.
 */
package com.ralsalor.wifi.model;

public class AccessPoint {
  
  private final String ssid;
  private final String macAddress;

  /**
   * SSID is required and rejected when null; the MAC address may be null, which equals and
   * hashCode treat as a value of its own.
   */
  public AccessPoint(String ssid, String macAddress) {
    if (ssid == null)
      throw new IllegalArgumentException ("SSID is null");
    this.ssid = ssid;
    this.macAddress = macAddress;
  }

  public String getSsid() {
    return ssid;
  }

  public String getMacAddress() {
    return macAddress;
  }
  
  @Override
  public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((macAddress == null) ? 0 : macAddress.hashCode());
      result = prime * result + ((ssid == null) ? 0 : ssid.hashCode());
      return result;
  }

  @Override
  public boolean equals(Object obj) {
      if (this == obj)
          return true;
      if (obj == null)
          return false;
      // Requires an exact class match, so a subclass instance never equals a plain AccessPoint
      // even with identical fields.
      if (getClass() != obj.getClass())
          return false;
      AccessPoint other = (AccessPoint) obj;
      if (macAddress == null) {
          if (other.macAddress != null)
              return false;
      } else if (!macAddress.equals(other.macAddress))
          return false;
      if (ssid == null) {
          if (other.ssid != null)
              return false;
      } else if (!ssid.equals(other.ssid))
          return false;
      return true;
  }

  @Override
  public String toString() {
    return String.format("AccessPoint: (SSID: %s, MAC: %s)", ssid, macAddress);
  }
}
