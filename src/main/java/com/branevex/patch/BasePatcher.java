/*
 * Base for versioned data patches. PatchManager fills in the context, connection, user and
 * progress listener through the setters and then calls apply, so a subclass can rely on them
 * inside apply.
 */
package com.branevex.patch;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.model.User;
import com.branevex.utils.AppStorage;

public abstract class BasePatcher {
	
	Context context = null;
	ConnectionSource connectionSource = null;
	User user;
	private AppStorage storage;
	BasePatcher.OnProgressUpdateListener onProgressUpdateListener;
	
	protected BasePatcher() {}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ConnectionSource getConnection() {
		return connectionSource;
	}

	public void setConnection(ConnectionSource connectionSource) {
		this.connectionSource = connectionSource;
	}
	
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * Built lazily from the current context, so setContext must come first; a later setContext
	 * does not replace the storage already built.
	 */
	public AppStorage getStorage() {
		if(storage == null) {
			storage = new AppStorage(getContext());
		}
		return storage;
	}
	
	public OnProgressUpdateListener getOnProgressUpdateListener() {
		return onProgressUpdateListener;
	}

	public void setOnProgressUpdateListener(
			OnProgressUpdateListener onProgressUpdateListener) {
		this.onProgressUpdateListener = onProgressUpdateListener;
	}

	public abstract void apply();
	
	/**
	 * Lets a patcher report progress as a count of items updated out of a total.
	 */
	public static interface OnProgressUpdateListener {
		
		public void onProgressUpdate(int updated, int total);
		
	}
}
