package com.branevex.patch;

/**
 * This applies the V57 patch over the database.
 * 
 */
public class PatcherV57 extends BasePatcher {
	public static final String TAG = "PatcherV57";

	/**
	 * This version changes nothing. The patch deliberately does no work.
	 */
	@Override
	public void apply() {
	}

}
