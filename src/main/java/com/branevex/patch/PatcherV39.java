/*
 * Resets the "IS_FORGOT_PASSCODE_MODE" preference to false, logging any exception instead of
 * throwing it.
 */
package com.branevex.patch;

import android.util.Log;

import com.branevex.Utils;

public class PatcherV39 extends BasePatcher {
		
		public static final String TAG = "PatcherV39";

		@Override
		public void apply() {
			try {
				Utils.putBoolean(context, "IS_FORGOT_PASSCODE_MODE", false);	
			} catch (Exception e) {
				Log.e(TAG,"error running the PatcherV39",e);
			}
		}
}
