/*
 * Runs one UserClient call on a background thread, picked by mode: ALL calls sign(null), and
 * BY_KEY passes params[0] to verifyRecoveryToken. The String answer goes into a LoadResult tied to
 * this task. Any other mode leaves that answer null, and a null client makes the task return null.
 */
package com.branevex.tasks;

import com.branevex.client.UserClient;

public final class DataLoadTask extends BaseAsyncTask<String, Void, LoadResult> {

	private final UserClient contactLookup;

	private int mode;
	
	@Override
	protected final LoadResult doInBackground(String... params) {
		LoadResult result = null;		
		if (contactLookup != null) {
			result = new LoadResult(this);
			if (mode == LoadMode.ALL) {
				result.result = contactLookup.sign(null);
			} else if (mode == LoadMode.BY_KEY) {
				String phone = params[0];
				result.result = contactLookup.verifyRecoveryToken(phone);
			}
		} 
		return result;
	}

	public DataLoadTask(UserClient contactLookup, int mode) {
		this.contactLookup = contactLookup;
		this.mode = mode;
	}

	@Override
	protected final void onPostExecute(LoadResult result) {
		super.onPostExecute(result);
	}

}
