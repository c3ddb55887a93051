package com.branevex.patch;

/**
 * This applies the V56 patch over the database.
 * 
 */
public class PatcherV56 extends BasePatcher {
	public static final String TAG = "PatcherV56";

	/**
	 * This version changes nothing. The patch deliberately does no work.
	 */
	@Override
	public void apply() {
	}

}
