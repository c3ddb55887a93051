/*
 * Carries the outcome of one UpdatePasswordTask run: the passcode given, a success flag and the
 * task itself.
 */
package com.branevex.tasks;

public final class UpdatePasswordResult {
	public String password;
	public boolean success;
	final UpdatePasswordTask task;
	
	public UpdatePasswordResult(final UpdatePasswordTask task) {
		this.task = task;
	}
}
