package com.branevex.tasks;

/**
 * Load modes used by {@link DataLoadTask}.
 *
 */
public final class LoadMode {
	
	/**
	 * Mode that ignores the task parameters.
	 */
	public static final int ALL = 1;
	
	/**
	 * Mode that reads params[0] as the key.
	 */
	public static final int BY_KEY = 2;
	
	private static final int[] values = 
		new int[] {ALL, BY_KEY};

	protected LoadMode() {
	}
}
