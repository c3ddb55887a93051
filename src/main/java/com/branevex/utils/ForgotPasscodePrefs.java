package com.branevex.utils;

import android.content.Context;

import com.branevex.Utils;

/**
 * Stored state of a forgot-passcode recovery: the in-progress flag and the email it runs for.
 */
public final class ForgotPasscodePrefs {

	private static final String KEY_IN_PROGRESS = "forgot_passcode_in_progress";
	private static final String KEY_EMAIL = "forgot_passcode_email";

	private ForgotPasscodePrefs() {
	}

	public static String loadForgotPasscodeEmail(Context context) {
		return Utils.getString(context, KEY_EMAIL, null);
	}

	public static void saveForgotPasscodeState(Context context, boolean inProgress, String email) {
		Utils.putBoolean(context, KEY_IN_PROGRESS, inProgress);
		Utils.putString(context, KEY_EMAIL, email);
	}
}
