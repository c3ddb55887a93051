package com.ralsalor.location.common.util;

import com.ralsalor.wifi.model.AccessPoint;

import java.util.Comparator;

/**
 * Orders access points by SSID, then by MAC address (a missing MAC first), so that equal sets of
 * access points give equal lists.
 */
public class AccessPointComparator implements Comparator<AccessPoint> {

  @Override
  public int compare(AccessPoint a, AccessPoint b) {
    int result = a.getSsid().compareTo(b.getSsid());
    if (result != 0)
      return result;
    if (a.getMacAddress() == null)
      return b.getMacAddress() == null ? 0 : -1;
    if (b.getMacAddress() == null)
      return 1;
    return a.getMacAddress().compareTo(b.getMacAddress());
  }
}
