/*
 * Handles the result of sending a balance-check SMS. It reads the send result code and routing
 * extras from the intent. After a successful send, it records the balance-check time and
 * increments the check count on the matching UserAccount. If the caller supplied a tag, it then
 * broadcasts a completion intent whose action is that tag. Other action types and subtypes are
 * dropped without a broadcast, and onHandledIntent runs in the finally block on every path.
 */
package com.branevex.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;

import java.util.Date;

public class SmsSentBroadcastService extends BaseIntentService {
	private static final String TAG = "SmsSentBroadcastService";

	public SmsSentBroadcastService() {
		super("SmsSentBroadcastService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// -19870607 acts as a sentinel for "no result code supplied", so an intent without
			// result_code ends handling here.
			int resultCode = -19870607;
			if (intent.hasExtra("result_code")) {
				resultCode = intent.getIntExtra("result_code", -19870607);
			}

			if (resultCode == -19870607) {
				return;
			}

			boolean success = false;
			// Only Activity.RESULT_OK counts as sent. Any other code, listed or not, leaves
			// success false.
			switch (resultCode) {
			case Activity.RESULT_OK:
				success = true;
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				success = false;
				break;
			}

			String action_type = null;
			if (intent.hasExtra("action_type")) {
				action_type = intent.getStringExtra("action_type");
			}

			// A missing or empty action type is logged, and the intent is dropped without
			// notifying anyone.
			if (!StringUtils.isNotEmpty(action_type)) {
				Log.i(TAG, "NULL_ACTION_TYPE");
				return;
			}

			if (!action_type
					.equalsIgnoreCase("INTENT_ACTION_TYPE_UPDATE_USER_ACCOUNT")) {
				return;
			}

			String action_sub_type = null;
			if (intent.hasExtra("action_sub_type")) {
				action_sub_type = intent.getStringExtra("action_sub_type");
			}

			if (!StringUtils.isNotEmpty(action_sub_type)) {
				Log.i(TAG, "NULL_SUB_ACTION_TYPE");
				return;
			}

			if (!action_sub_type
					.equalsIgnoreCase("INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT")) {
				return;
			}

			String account_id = null;
			if (intent.hasExtra("account_id")) {
				account_id = intent.getStringExtra("account_id");
			}

			String on_complete_intent_tag = null;
			if (intent.hasExtra("on_complete_intent_tag")) {
				on_complete_intent_tag = intent
						.getStringExtra("on_complete_intent_tag");
			}

			// The tag has already been read, but a missing account id returns before any
			// broadcast, so the caller gets no completion intent in that case.
			if (!StringUtils.isNotEmpty(account_id)) {
				Log.i(TAG,
						"INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT : FAILED : BAD_ACCOUNT_ID");
				return;
			}

			if (success) {
				try {
					ConnectionSource cs = getConnection();
					if (cs != null) {
						UserAccountDao userAccountDao = DaoFactory
								.getUserAccountDao(cs);
						UserAccount userAccount = userAccountDao
								.queryForId(account_id);

						// The stored time is found by a key built from the display id: display id
						// 42 gives SBC_42_OK_PRESSED. If the key is absent, the default 0L becomes
						// a Date at the epoch.
						long balanceCheckOkPressedTime = Utils.getLong(this,
								"SBC_" + userAccount.getDisplayAccountId() + "_OK_PRESSED", 0L);

						userAccount.setDateBalanceCheckSent(new Date(
								balanceCheckOkPressedTime));
						userAccount
								.setBalanceCheckCount(userAccount
										.getBalanceCheckCount() + 1);

						userAccountDao.update(userAccount);

						if (StringUtils.isNotEmpty(on_complete_intent_tag)) {
							Bundle bundle = new Bundle();
							bundle.putString("account_id", account_id);
							bundle.putInt("result_code", resultCode);
							broadcastOnCompleteIntent(on_complete_intent_tag,
									bundle);
						}
					}
				} catch (Exception e) {
					// Any failure here, including a null account from queryForId, is reported with
					// result code -1001 instead of the send result.
					if (StringUtils.isNotEmpty(on_complete_intent_tag)) {
						Bundle bundle = new Bundle();
						bundle.putString("account_id", account_id);
						bundle.putInt("result_code", -1001);
						broadcastOnCompleteIntent(on_complete_intent_tag,
								bundle);
					}
				}
			} else {
				// A failed send still notifies the caller and passes the original SMS result code,
				// so the caller can tell which error occurred.
				if (StringUtils.isNotEmpty(on_complete_intent_tag)) {
					Bundle bundle = new Bundle();
					bundle.putString("account_id", account_id);
					bundle.putInt("result_code", resultCode);
					broadcastOnCompleteIntent(on_complete_intent_tag, bundle);
				}
			}
		} finally {
			onHandledIntent(intent);
		}
	}

	/**
	 * Sends an implicit broadcast whose action is the caller's tag, so only receivers registered
	 * for that exact action receive it.
	 */
	private void broadcastOnCompleteIntent(String intentAction, Bundle extras) {
		final Intent bi = new Intent(intentAction);
		if (extras != null) {
			bi.putExtras(extras);
		}
		sendBroadcast(bi);
	}
}
