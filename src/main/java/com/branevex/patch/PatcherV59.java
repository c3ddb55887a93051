package com.branevex.patch;

/**
 * This applies the V59 patch over the database.
 * 
 */
public class PatcherV59 extends BasePatcher {
	public static final String TAG = "PatcherV59";

	/**
	 * This version changes nothing. The patch deliberately does no work.
	 */
	@Override
	public void apply() {
		
	}

}
