/*
 * Holds one task's String answer together with the DataLoadTask that produced it.
 */
package com.branevex.tasks;

public final class LoadResult {

	public String result;

	final DataLoadTask owner;

	public LoadResult(DataLoadTask owner) {
		this.owner = owner;
	}
}
