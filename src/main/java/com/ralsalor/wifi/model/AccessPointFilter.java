/*
 * Decides whether access points pass a filter on SSID and MAC address, where a null or "*" field
 * accepts any value and any other field needs exact equality. overlaps applies the same rule field
 * by field between two filters, and equals and hashCode compare both fields, nulls included.
 */
package com.ralsalor.wifi.model;

public class AccessPointFilter {
  private String ssid;
  private String macAddress;
  
  /**
   * An exact comparison is case-sensitive, and a null value fails any concrete pattern because
   * equals(null) is false.
   */
  private static boolean matchesPattern(String pattern, String value) {
    if (pattern == null || pattern.equals("*"))
      return true;
    return pattern.equals(value);
  }
  
  public boolean matches(AccessPoint ap) {
    if (ap == null)
      throw new IllegalArgumentException("point is null");
    // Both fields must match; for example, filter (SSID "*", MAC null) accepts every point.
    return matchesPattern(macAddress, ap.getMacAddress()) && matchesPattern(ssid, ap.getSsid());
  }
  
  public boolean overlaps(AccessPointFilter filter) {
    // Each field overlaps when either side is a wildcard or both are equal, e.g. (SSID "home", MAC
    // "*") overlaps (SSID "home", MAC "aa").
    return ((matchesPattern(filter.macAddress, macAddress) || 
             matchesPattern(macAddress, filter.macAddress)) && 
            (matchesPattern(filter.ssid, ssid) || 
             matchesPattern(ssid, filter.ssid)));
  }

  public String getMacAddress() {
    return macAddress;
  }

  @Override
  public String toString() {
    return String.format("Filter: (SSID: %s, MAC: %s)", ssid, macAddress);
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
      if (getClass() != obj.getClass())
          return false;
      AccessPointFilter other = (AccessPointFilter) obj;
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
}
