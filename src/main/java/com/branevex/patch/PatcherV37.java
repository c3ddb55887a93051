/*
 * Asks Utils whether the user billers contain duplicates and, when they do, stores true under
 * "bills.duplicated"; otherwise the preference is left unchanged.
 */
package com.branevex.patch;

import android.util.Log;

import com.branevex.Utils;

public class PatcherV37 extends BasePatcher {
		
		public static final String TAG = "PatcherV37";

		@Override
		public void apply() {
			try {	
				connectionSource = getConnection();
				if( Utils.hasDuplicatesInUserBillers(connectionSource)) {
					Log.i(TAG,"Found duplicate in bills");
					Utils.putBoolean(context, "bills.duplicated", true);
				}
			} catch (Exception e) {
				Log.e(TAG,"error running the PatcherV37",e);
			}
		}
}
