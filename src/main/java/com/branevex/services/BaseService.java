package com.branevex.services;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.DataHelper;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.User;

/**
 * Base service which maintains a connection source which gets closed on
 * service destruction.
 * 
 */
public abstract class BaseService extends Service {
	private static final String TAG = "BaseService";

	public BaseService() { 
	}

	/**
	 * The Android service helper object for this class.
	 */
	volatile DataHelper helper;
	/**
	 * Together with destroyed, this lets getHelper log why the helper is null.
	 */
	volatile boolean created = false;
	volatile boolean destroyed = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The helper is taken once per instance and released in onDestroy.
		if (helper == null) {
			helper = getHelperInternal(this);
			created = true;
		}
	}

	/**
	 * Get a helper for this service.
	 */
	public DataHelper getHelper() {
		// Returns null with a logged reason instead of throwing, so callers must handle a null
		// helper.
		if (helper == null) {
			if (!created) {
				Log.e(TAG,
						"A call has not been made to onCreate() yet so the helper is null");
			} else if (destroyed) {
				Log.e(TAG,
						"A call to onDestroy has already been made and the helper cannot be used after that point");
			} else {
				Log.e(TAG, "Helper is null for some unknown reason");
			}
		}
		return helper;
	}

	/**
	 * Get a connection source to the database. It remains open until #releaseHelper is called.
	 */
	public ConnectionSource getConnection() {
		DataHelper helper = getHelper();
		return (helper == null ? null : helper.getConnectionSource());
	}

	protected DataHelper getHelperInternal(Context context) {
	    @SuppressWarnings({ "unchecked", "deprecation" })
		DataHelper newHelper = (DataHelper)
	            BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
		Log.i(TAG, this + ": got new helper " + newHelper + " from BraneVexHelperManager");
		return newHelper;
	}

	/**
	 * Release the helper that was previously returned by a call to {@link #getHelper()}.
	 */
	protected void releaseHelper() {
		if (helper != null) {
			BraneVexHelperManager.releaseHelper();
			Log.i(TAG, this + ": helper " + helper + " was released, set to null");
			helper = null;
		}
	}


    public User getUser() {
		// The user is cached for the service's lifetime after the first successful lookup. A null
		// result is retried on the next call.
		if (user == null){
			 initializeUser();	
		}

		 return user;
	}
	
	void initializeUser(){		
		try {
			// A missing user_id becomes "", and a missing row leaves the user null.
			String userId= Utils.getString(this, "user_id", "");
			Dao<User, String> userDao = DaoFactory.getUserDao(getConnection());
			User loaded = userDao.queryForId(userId);
			if (loaded != null) {
				String password = loaded.getPassword();
				password = Utils.decryptPassword(password);
				loaded.setPassword(password);
			} 
			user = loaded;
		} catch (Exception e) {
			// On failure the cached user keeps its previous value.
			Log.e(TAG, "Error initializing user", e);
		} 
		 
	}
	private User user;	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After release, getHelper returns null and logs that onDestroy already ran.
		releaseHelper();
		destroyed = true;
	}
}
