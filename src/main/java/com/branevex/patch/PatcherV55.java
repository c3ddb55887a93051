/*
 * Runs three independent data fixes, each with its own catch so one failure does not skip the
 * next. Reimbursable spend transactions with subtype "expense" get "reimbursement". The signed-in
 * user's address is filled from the latest stored location, saved locally and sent through
 * UserClient. Every stored card is deleted and saved again. The user lookup also assigns the
 * inherited user field.
 */
package com.branevex.patch;

import android.location.Address;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.client.UserClient;
import com.branevex.db.UserCardDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserLocationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserCard;
import com.branevex.db.model.UserLocation;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV55 extends BasePatcher {
	
	public static final String TAG = "PatcherV55";

	@Override
	public void apply() {
		try {
			//update userTransaction's messageSubType-expense to reimbursment
			connectionSource = getConnection();
			try {
				final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
				final List<UserTransaction> reimbursableSpendList = userTransactionDao.getReimbursableSpendList();
				userTransactionDao.callBatchTasks(new Callable<Object>() {

					@Override
					public Object call() throws Exception {

						for (UserTransaction userTransaction : reimbursableSpendList) {
							if ("expense".equalsIgnoreCase(userTransaction.getMsgSubType())) {
								userTransaction.setMsgSubType("reimbursement");
								userTransactionDao.update(userTransaction);
							}
						}

						return null;
					}
				});
			}catch (Exception e) {
				Log.e(TAG, "error loading the msg sub type for reimbursable user transaction", e);
			}
			try {
				UserDao userDao = DaoFactory.getUserDao(connectionSource);
				UserLocationDao userLocationDao = DaoFactory.getUserLocationDao(connectionSource);
				// The id comes from a stored string preference that defaults to empty. If no user
				// row matches, the address step is skipped.
				String userId = Utils.getString(context, "user_id", "");
				user = userDao.queryForId(userId);
				if (user != null) {
					UserLocation latestLoc = userLocationDao.getLatestLocation();
					if (latestLoc != null) {
						Address address = Utils.getLocationAddress(context, latestLoc.getLatitude(), latestLoc.getLongitude());
						if (address != null) {
							// Example: lines "A" and "B" give "A, B". Only "A" gives "A, " with
							// the separator kept, and only "B" gives "B".
							String addressStr = "";
							if (StringUtils.isNotEmpty(address.getAddressLine(0)))
								addressStr = address.getAddressLine(0) + ", ";
							if (StringUtils.isNotEmpty(address.getAddressLine(1)))
								addressStr += address.getAddressLine(1);

							user.setAddressLine(addressStr);
							user.setCity(address.getLocality());
							user.setProvince(address.getAdminArea());
							user.setCountry(address.getCountryName());
							user.setPostalCode(address.getPostalCode());
							user.setSynced(false);
							user.setDateModified(new Date());
							// The row is saved locally, marked unsynced, before the address is
							// sent through the client.
							userDao.update(user);

							UserClient client = new UserClient(context, user);
							client.updateAddress(user);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "error updating the user adress", e);
			}
			try {
				final UserCardDao userCardDao = DaoFactory.getUserCardDao(connectionSource);
				final List<UserCard> list = userCardDao.queryForAll();
				// An empty card table skips the batch. Otherwise each card is deleted and then
				// saved again through saveOrUpdate within one batch.
				if(!list.isEmpty()) {
					userCardDao.callBatchTasks(new Callable<Object>() {
	
						@Override
						public Object call() throws Exception {
							for (UserCard card : list) {
								userCardDao.delete(card);
								userCardDao.saveOrUpdate(card);
							}
							return null;
						}
					});
				}
			}catch (Exception e) {
				Log.e(TAG, "error updating user card", e);
			}
		} catch (Exception e) {
			Log.e(TAG, "error running the PatcherV55", e);
		}
	}

}
