package com.branevex;

import android.net.Uri;

public final class SmsUris {

  /**
   * Content provider URI for the device's SMS messages.
   */
  public static final Uri SMS_URI = Uri.parse("content://sms");

}
