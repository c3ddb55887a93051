/*
 * Changes the app passcode off the main thread. It can first confirm the change with the server
 * through UserClient.linkUser. It then stores the encrypted value on the local user and sets or
 * clears the passcode lock. A result object is built only on success; any failure yields null,
 * which onPostExecute passes on to the superclass.
 */
package com.branevex.tasks;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.client.UserClient;
import com.branevex.db.UserDao;
import com.branevex.db.model.User;
import com.branevex.passcodelock.PasscodeLockManager;

public final class UpdatePasswordTask extends BaseAsyncTask {
	private Context context;
	private User user;
	private ConnectionSource connectionSource;
	private boolean verifyRemote = true;
	

	public UpdatePasswordTask(Context context, User user, ConnectionSource connectionSource, boolean verifyRemote) {
		this.context = context;
		this.user = user;
		this.connectionSource = connectionSource;
		this.verifyRemote = verifyRemote;
	}

	@Override
	protected final UpdatePasswordResult doInBackground(Object[] params) {
		// The first argument is the passcode and must be a String, or the cast fails.
		return updatePassword((String) params[0]);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute((UpdatePasswordResult) result);
	}

	/**
	 * A null passcode falls back to the username, which clears the lock. When verifyRemote is
	 * false the local user stands in for the server reply, so the local update goes ahead without
	 * a network call.
	 */
	private UpdatePasswordResult updatePassword(String... passCode) {
		String passcode = passCode[0];
		ConnectionSource connectionSource = this.connectionSource;
		try {
			if (connectionSource != null) {
				UserClient userClient = new UserClient(context, user);
				String newPassword = passcode != null ? passcode : user.getUsername();
				User myUser = verifyRemote ? userClient.linkUser(user.getUsername(), user.getPassword(), newPassword)
						: user;
				// A null reply from linkUser leaves the stored password and the lock unchanged and
				// the method returns null.
				if (myUser != null) {
					UserDao userDao = DaoFactory.getUserDao(this.connectionSource);
					user.setPassword(Utils.encryptPassword(newPassword));
					userDao.update(user);
					// a passcode equal to the username means no passcode
					if (newPassword.equalsIgnoreCase(user.getUsername())) {
						// The comparison ignores case, so passcode "ana" for username "Ana" also
						// clears the lock.
						PasscodeLockManager.getInstance().getPasscodeLock().setPasscode(null);
					} else {
						PasscodeLockManager.getInstance().getPasscodeLock().setPasscode(newPassword);
					}

					UpdatePasswordResult result = new UpdatePasswordResult(this);
					// Holds the passcode as given, which is null when the username was used
					// instead.
					result.password = passcode;
					result.success = true;
					return result;
				} else {
					Log.e("UpdatePasswordAsyncTask", "error updating password");
				}

			}
		} catch (Exception e) {
			Log.e("UpdatePasswordAsyncTask", "error in updating the passcode");
		}
		return null;
	}
}
