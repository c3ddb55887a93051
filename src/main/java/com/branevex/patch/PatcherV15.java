/*
 * Initialises merchant categories through SyncUtils with the patcher's context, connection and
 * user.
 */
package com.branevex.patch;

import com.branevex.sync.SyncUtils;

public class PatcherV15 extends BasePatcher {

	public static final String TAG = "PatcherV15";

	@Override
	public void apply() {
		SyncUtils.initMerchantCategories(getContext(), getConnection(), getUser());
	}
}
