/*
 * Rewrites stored user transactions in one pass. Each transaction is sorted into an update list or
 * a delete list by its message, template id, message type and subtype, and both lists are written
 * in a single ORMLite batch at the end. Message ids of deleted or renamed transactions are also
 * recorded under txns_marked_for_delete. Any failure is logged and swallowed, so apply returns
 * normally and PatchManager moves on to the next version.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PatcherV10 extends BasePatcher {

	public static final String TAG = "PatcherV10";
	
	@Override
	public void apply() {
		ConnectionSource connSrc = getConnection();
		if (connSrc != null) {
			try {
				final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connSrc);

				final List<UserTransaction> allTxns = userTransactionDao.getAllTxns();
				final ArrayList<UserTransaction> deleteTxnList = new ArrayList<UserTransaction>();
				final ArrayList<UserTransaction> updateTxnList = new ArrayList<UserTransaction>();
				
				for (UserTransaction trxn : allTxns) {
					String msg = trxn.getMsg();
					String templateId = trxn.getMsgTemplateId();
					String msgType = trxn.getMsgType();
					String msgSubType = trxn.getMsgSubType();
					String txnType = trxn.getTxnType();
					
					// Any transaction with a message and no template id stops at this branch, even
					// when nothing changes, so it never reaches the delete branches below.
					if(msg != null && msg.length() > 0 && (templateId == null || templateId.length() == 0)) {
						String userAddr = trxn.getAddress();
						String origAddress = trxn.getOriginalAddress();
						
						//Update the address field when it differs from the normalized original address
						if(userAddr != null && userAddr.length() > 0 && origAddress != null &&
								origAddress.length() > 0) {
							String modifiedAddr = Utils.getNormalizedAddress(origAddress);
							if(!modifiedAddr.equalsIgnoreCase(userAddr)) {
								//Correct the User Transaction address fields
								trxn.setAddress(modifiedAddr);
								
								String currentId = trxn.getMsgId();
								// The message id is treated as address-x-y. Only the address part
								// is swapped, keeping the rest, even when the address holds a hyphen.
								String idFields[] = currentId.split("-");
								// Example: address AB-BANK normalized to ABBANK turns the id
								// AB-BANK-12-34 into ABBANK-12-34. An id that does not start with
								// the old address is rebuilt from its second and third hyphen
								// fields.
								String modifiedId = currentId.startsWith(userAddr + "-") ? modifiedAddr + currentId.substring(userAddr.length())
										: modifiedAddr + "-" + idFields[1] + "-" + idFields[2];
								
								//Mark the old message id for delete
								trxn.setMsgId(modifiedId);
								Utils.markForDelete(getContext(), "txns_marked_for_delete", currentId);
								updateTxnList.add(trxn);
							}
						}

					} else if("2c9f800348948faf01489c0c91c00575".equalsIgnoreCase(templateId)) {
						// Transactions with this one template id become regular, and one category
						// id is remapped to another along the way.
						trxn.setTxnType("regular");
						if("2c9f8e9f475907a101475de775f50c34".equalsIgnoreCase(trxn.getCategoryId())) {
							trxn.setCategoryId("2c9f8e9f475907a101475df9d3840caf");
						}
						updateTxnList.add(trxn);
					} else if("cash-transfer-in".equalsIgnoreCase(msgSubType)) {
						// An exact cash-transfer-in subtype is deleted whatever its message type.
						deleteTxnList.add(trxn);
						Utils.markForDelete(getContext(), "txns_marked_for_delete", trxn.getMsgId());
					} else if(!"cash-withdrawal".equalsIgnoreCase(txnType) && !"cash-expense".equalsIgnoreCase(msgSubType) &&
							msgType != null && msgType.startsWith("duplicate-")) {
						//Delete the duplicate cash transfer-in txns
						if(msgSubType != null && msgSubType.endsWith("cash-transfer-in")) {
							// Reached only for duplicate- message types whose transaction type is
							// not cash-withdrawal and whose subtype is not cash-expense; of these,
							// subtypes ending in cash-transfer-in are deleted.
							deleteTxnList.add(trxn);
							Utils.markForDelete(getContext(), "txns_marked_for_delete", trxn.getMsgId());
						} else if("cash-withdrawal".equalsIgnoreCase(txnType)) {
							
						}
					}
				}

				// All writes wait until the scan ends and then run in one callBatchTasks call,
				// with updates before deletes.
				userTransactionDao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws SQLException {
						for (UserTransaction uTrxn : updateTxnList) {
							userTransactionDao.update(uTrxn);
						}
						for (UserTransaction uTrxn : deleteTxnList) {
							userTransactionDao.delete(uTrxn);
						}
						return null;
					}
				});
			} catch (Exception e) {
				// Catching here means a failed patch does not break PatchManager's loop.
				Log.e(TAG, "error applying patch - venus126", e);
			}
		}
	}
}
