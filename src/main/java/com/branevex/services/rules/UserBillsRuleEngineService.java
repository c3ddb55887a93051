/*
 * Matches stored user transactions against user billers and bills: bill messages create or update
 * bills, payment messages mark bills paid, and anything left unmatched goes to the smart
 * notification helpers. onHandleIntent drives one run. It builds in-memory indexes of user
 * billers, open bills, bill-linked transaction ids and user accounts, feeds transactions modified
 * since a saved watermark through processTxnList, then links debit cards to bank accounts and
 * recomputes balances in linkAccounts. The indexes are instance state shared by the helpers, and
 * createUserBiller and createUserBill add to them so later transactions in the same run can match
 * the new records. fetchAndSaveContacts separately copies phone contacts into the contact table.
 */
package com.branevex.services.rules;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.cache.DefaultValueMap;
import com.branevex.config.AppConfig;
import com.branevex.db.ContactDao;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.Phone;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.BaseIntentService;
import com.branevex.services.IndexingService;
import com.branevex.swipe.SwipeActions;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.ContactUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The helpers below assume onHandleIntent has already filled the DAO and index fields; none of
 * them loads the indexes itself.
 */
public class UserBillsRuleEngineService extends BaseIntentService {

	private static final String TAG = "UBREngineService";
	
	private UserAccountDao uaDao;

	private UserBillDao uBillDao;
	
	private UserBillerDao uBillerDao;
	
	private UserTransactionDao utDao;

	private UserDao userDao;
	
	private UserNotificationDao unDao;
	
	/**
	 * Ids of transactions already tied to a bill as its opening, closing or debit transaction;
	 * processTxnList skips these so they are not processed again. Each lookup is a linear scan of
	 * the list.
	 */
	private ArrayList<Integer> billTxnList;
	/**
	 * Unpaid bills (status 1) grouped by user biller id, the pool that payment matching searches;
	 * createUserBill appends new bills so payments later in the same run can find them.
	 */
	private SparseArray<List<UserBill>> billsMap;

	/**
	 * User accounts by id; createUserBiller looks up a credit-card account here by an id it
	 * composes, such as BANKCODE-x1234.
	 */
	private Map<String, UserAccount> uaIdMap = new HashMap<String, UserAccount>();
	/**
	 * User accounts grouped by bank name, rebuilt in onHandleIntent; getMerchantAccountId uses it
	 * to infer a card and linkAccounts walks it bank by bank.
	 */
	private HashMap<String, List<UserAccount>> uaMap = new DefaultValueMap<List<UserAccount>>(Collections.<UserAccount> emptyList());
	/**
	 * Biller id mapped to an inner map from account id or alternate account id to the UserBiller,
	 * so one UserBiller can sit under two keys of the same inner map.
	 */
	private Map<String, CaseInsensitiveMap<UserBiller>> billerIdToUserBillerMap = new CaseInsensitiveMap<CaseInsensitiveMap<UserBiller>>();
	/**
	 * The reverse index: account id or alternate account id mapped to biller id and then to the
	 * UserBiller, used when a payment names an account but no known biller.
	 */
	private Map<String, CaseInsensitiveMap<UserBiller>> accountIdToUserBillerMap = new CaseInsensitiveMap<CaseInsensitiveMap<UserBiller>>();

	/**
	 * Every user account loaded for this run; linkAccounts iterates it when computing balance
	 * totals.
	 */
	private List<UserAccount> uaList;
	
	public UserBillsRuleEngineService() {
		super("UserBillsRuleEngineService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The outer finally runs even after the early version return, so a sync is requested and
		// onHandledIntent is called on every path through this method.
		try {
			ConnectionSource conn = null;
			conn = getConnection();
			if(conn != null) {
				int currentAppVersion = Utils.getAppVersion(this);
				int prevAppVersion = Utils.getInt(this, "moneyview.version", 3);
				// Processing happens only when the stored version matches the running one;
				// otherwise the run ends here and only the finally block acts.
				if(currentAppVersion != prevAppVersion) {
					return;
				}
				
				try {
					// With the cache disabled, contacts are imported inline with no progress
					// callbacks.
					if(!AppConfig.cacheEnabled) {
						fetchAndSaveContacts(this, conn, getContentResolver(), null);
					}

					// The DAO fields must be set before reloadBills and the helpers run, since all
					// of them use these fields.
					uaDao = DaoFactory.getUserAccountDao(conn);
					uBillDao = DaoFactory.getUserBillDao(conn);
					uBillerDao = DaoFactory.getUserBillerDao(conn);
					utDao = DaoFactory.getUserTransactionDao(conn);
					unDao = DaoFactory.getUserNotificationDao(conn);
					userDao = DaoFactory.getUserDao(conn);

					Bundle extras = intent.getExtras();

					// A true reload_bills extra purges billers, bills and bill links and zeroes
					// the watermark before the indexes are built, so the indexes below reflect the
					// purged tables.
					if(extras != null && extras.containsKey("reload_bills") && extras.getBoolean("reload_bills")) {
						reloadBills();
					}

					// first load existing UserBillers
					List<UserBiller> userBillerList = uBillerDao.queryForAll();
					// Each UserBiller is indexed under both its account id and its alternate
					// account id; empty ids are not indexed, so a biller with neither id only
					// creates an empty inner map.
					for(UserBiller ub : userBillerList) {
						String billerId = ub.getBillerId();
						
						CaseInsensitiveMap<UserBiller> billerAccountMap = billerIdToUserBillerMap.get(billerId);
						if(billerAccountMap == null) {
							billerAccountMap = new CaseInsensitiveMap<UserBiller>();
							billerIdToUserBillerMap.put(billerId, billerAccountMap);
						}

						String billerAccountId = ub.getBillerAccountId();
						if(StringUtils.isNotEmpty(billerAccountId)) {
							billerAccountMap.putIgnoreCase(billerAccountId, ub);
						}

						String billerAltAccountId = ub.getBillerAltAccountId();
						if(StringUtils.isNotEmpty(billerAltAccountId)) {
							billerAccountMap.putIgnoreCase(billerAltAccountId, ub);
						}
						
						if(StringUtils.isNotEmpty(billerAccountId)) {
							CaseInsensitiveMap<UserBiller> billerMap = accountIdToUserBillerMap.get(billerAccountId);
							if(billerMap == null) {
								billerMap = new CaseInsensitiveMap<UserBiller>();
								accountIdToUserBillerMap.put(billerAccountId, billerMap);
							}
							billerMap.putIgnoreCase(billerId, ub);
						}
						
						if(StringUtils.isNotEmpty(billerAltAccountId)) {
							CaseInsensitiveMap<UserBiller> billerMap = accountIdToUserBillerMap.get(billerAltAccountId);
							if(billerMap == null) {
								billerMap = new CaseInsensitiveMap<UserBiller>();
								accountIdToUserBillerMap.put(billerAltAccountId, billerMap);
							}
							billerMap.putIgnoreCase(billerId, ub);
						}
					}

					List<UserBill> billsList = uBillDao.getBills(null, null, -1);
					billTxnList = new ArrayList<Integer>();
					billsMap = new SparseArray<List<UserBill>>();
					// Only status 1 bills enter billsMap, but every bill contributes its linked
					// transaction ids to billTxnList whatever its status.
					for(UserBill ub : billsList) {
						// status 1: bill not yet paid
						if(1 == ub.getStatus()) {
							int userBillerId = ub.getUserBillerId();
							List<UserBill> ubList = billsMap.get(userBillerId);
							if(ubList == null) {
								ubList = new ArrayList<UserBill>();
								billsMap.put(userBillerId, ubList);
							}
							ubList.add(ub);
						}

						int onTxnId = ub.getOnTransactionId();
						if(onTxnId > 0) {
							billTxnList.add(onTxnId);
						}
						
						int offTxnId = ub.getOffTransactionId();
						if(offTxnId > 0) {
							billTxnList.add(offTxnId);
						}
						
						// The debit list is a comma-separated id string: for " 12, 15,,x" the ids
						// 12 and 15 are added, the empty piece is skipped and x logs a warning
						// without stopping the loop.
						String debitTxnNos = ub.getDebitTxnList();
						if(StringUtils.isNotEmpty(debitTxnNos)) {
							String[] txnNoList = debitTxnNos.split(",");
							if(txnNoList != null && txnNoList.length > 0) {
								for(String txnNo : txnNoList) {
									if(StringUtils.isNotEmpty(txnNo)) {
										try {
											int transactionId = Integer.parseInt(txnNo.trim());
											if(transactionId > 0) {
												billTxnList.add(transactionId);
											}
										} catch(NumberFormatException e) {
											Log.w(TAG, "Exception parsing debit transaction list for bills: " + debitTxnNos);
										}
									}
								}
							}
						}
					}

					// uaMap is replaced on each run so linkAccounts and getMerchantAccountId see
					// only this run's accounts; uaIdMap is added to here, not cleared.
					this.uaList = uaDao.queryForAll();
					this.uaMap = new DefaultValueMap<List<UserAccount>>(Collections.<UserAccount> emptyList());
					for(UserAccount account : uaList) {
						String bankName = account.getBankName();
						List<UserAccount> accountList = this.uaMap.get(bankName);
						// The list is created on the first account of each bank; an empty list is
						// treated like a missing one and replaced.
						if(accountList == null || accountList.isEmpty()) {
							accountList = new ArrayList<UserAccount>();
							this.uaMap.put(bankName, accountList);
						}
						accountList.add(account);
						
						uaIdMap.put(account.getId(), account);
					}

					// The watermark is the largest dateModified seen by the previous
					// processTxnList pass; a stored 0, as reloadBills writes, leaves the date
					// null.
					Long processedTillTillDate = Utils.getLong(this, BILL_TXNS_PROCESSED_TILL_DATE, 0L);
					Date processedTillDate = null;
					if(processedTillTillDate > 0) {
						processedTillDate = new Date(processedTillTillDate);
					}

					CloseableIterator<UserTransaction> utIterator = null;
					// The iterator is closed in finally even if rule processing throws, releasing
					// its underlying database resources.
					try {
						utIterator = utDao.getAllTxns(processedTillDate);
						processTxnList(utIterator);
					} finally {
						if(utIterator != null) {
							utIterator.closeQuietly();
						}
					}

					// Running after bill processing means linkAccounts reads transactions whose
					// types and categories updateBillPaymentTransaction has already rewritten.
					linkAccounts();

					// The broadcast and the indexing start are reached only when every step above
					// succeeded; any exception skips them via the catch below.
					sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));

					Intent indexingIntent = new Intent(this, IndexingService.class);
					startService(indexingIntent);

				} catch(Exception e) {
					Log.e(TAG, "error processing rules for bills", e);
				}
			}
		} finally {
			// A firstRun extra requests a full refresh; otherwise only new data is synced.
			if(intent.getBooleanExtra("firstRun", false)) {
				SyncUtils.TriggerRefresh(this);
			} else {
				SyncUtils.TriggerSyncNewDataOnly(this);
			}
			onHandledIntent(intent);
		}
	}
	
	/**
	 * Reads every phone row from the contacts provider, merges each into a Contact through
	 * ContactUtils.updateContact, then writes all collected contacts in one batch and reindexes
	 * them. A non-null swipeActions receives progress for each saved row, then onReset and
	 * onFinished. Any failure is logged and swallowed, so callers get no error signal.
	 */
	public static void fetchAndSaveContacts(final Context context, final ConnectionSource conn, ContentResolver resolver, final SwipeActions swipeActions) {
		try {
			final ArrayList<Contact> list = new ArrayList<Contact>();
			final ContactDao contactDao = DaoFactory.getContactDao(conn);
			final SplitGroupDao splitGroupDao = DaoFactory.getSplitGroupDao(conn);

			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			// With a null or empty cursor nothing is read or saved, but onFinished and
			// indexContacts still run.
			Cursor cursor = resolver.query(uri, null,
					null,
					null, null);
			if(cursor != null && cursor.getCount() > 0) {
				Log.d(TAG, "Current position:" + cursor.getPosition());
				try {
					int index = 0;
					Contact c = null;
					while (cursor.moveToNext()) {
						Phone phone = null;
						// A row that cannot be turned into a Phone is skipped rather than ending
						// the import.
						try {
							phone = new Phone(cursor);
						} catch (Exception e) {
							continue;
						}
						if (StringUtils.isEmpty(phone.getPhoneNumber())) {
							continue;
						} else {
							// Retrieve the contact/create a new one
							Contact contact = null;
							try {
								// Contacts are keyed by phone number; a failed query leaves
								// contact null, so updateContact is told to treat the row as a new
								// contact.
								contact = contactDao.queryForId(phone
										.getPhoneNumber());
							} catch (SQLException e) {
								Log.e(TAG,
										"Exception while querying a phone number",
										e);
							}
							c = ContactUtils.updateContact(context, resolver, contact, phone,
									(contact == null));

							if (c != null) {
								list.add(c);
							}

							// index counts only rows that reached this point, while the total is
							// the full cursor count, so reported progress can end below the total.
							if (swipeActions != null) {
								swipeActions.onItemMoved(index,
										cursor.getCount());
								index++;
							}
						}
					}
				} catch (Exception e) {
					// An exception mid-iteration stops reading but keeps the contacts gathered so
					// far, which are still written below.
					Log.e(TAG,
							"Exception while iterating over the phone cursor.");
				} finally {
					cursor.close();
				}

				if(swipeActions != null) {
					swipeActions.onReset();
				}
				// All collected contacts are written inside one batch call instead of one write
				// per row.
				contactDao.callBatchTasks(new Callable<Void>() {
					@Override
					public Void call() throws SQLException {
						for (final Contact c : list) {
							contactDao.createOrUpdate(c);
						}
						return null;
					}
				});
			} else if(cursor != null) {
				cursor.close();
			}

			if(swipeActions != null) {
				swipeActions.onFinished();
			}
			ContactUtils.indexContacts(contactDao, splitGroupDao);
		} catch(Exception e) {
			Log.e(TAG, "Exception while initializing ContactDao, EmailDao or PhoneDao", e);
		}
	}

	/**
	 * Routes each transaction by message subtype, transaction type and message type. The branches
	 * are tried in order, so a new-bill message never reaches the payment test. Transactions
	 * already linked to bills, with empty messages or marked expense-pending are skipped, yet they
	 * still advance the watermark.
	 */
	private void processTxnList(CloseableIterator<UserTransaction> utIterator) throws SQLException {
		long lastModifiedDate = 0;
		int count = 0;
		while(utIterator.hasNext()) {
			count++;
			final UserTransaction ut = utIterator.next();
			// The watermark is the largest dateModified among all rows read, skipped ones
			// included; rows modified at 100, 300 and 200 store 300.
			if(ut.getDateModified().getTime() > lastModifiedDate) {
				lastModifiedDate = ut.getDateModified().getTime();
			}

			if(billTxnList.contains(ut.getId())) {
				continue;
			}

			if(StringUtils.isEmpty(ut.getMsg())) {
				continue;
			}

			if("expense-pending".equalsIgnoreCase(ut.getMsgSubType())) {
				continue;
			}

			if("new-bill".equalsIgnoreCase(ut.getMsgSubType())
					|| "cc-estatement".equalsIgnoreCase(ut.getMsgSubType())
					|| "cc-statement".equalsIgnoreCase(ut.getMsgSubType())
					|| "emi-notification".equalsIgnoreCase(ut.getMsgSubType())) {
				processBill(ut);
				
			} else if("bill-payment-confirmation".equalsIgnoreCase(ut.getMsgSubType())
					|| "cc-bill-payment".equalsIgnoreCase(ut.getTxnType())
					|| ("debit-transaction".equalsIgnoreCase(ut.getMsgType()) && !"cash-spend".equalsIgnoreCase(ut.getTxnType()))
					|| "emi-installment".equalsIgnoreCase(ut.getTxnType()) ) {
				// Reached for payment confirmations, card bill payments, EMI instalments and every
				// debit that is not a cash spend, so plain spends also pass through processPayment
				// and end in its smart-notification fallback when nothing matches.
				processPayment(ut);

			} else if ("bill-reminder".equalsIgnoreCase(ut.getMsgSubType()) 
					|| "bill-payment-initiation".equalsIgnoreCase(ut.getMsgSubType())
					|| "bill-payment-rejection".equalsIgnoreCase(ut.getMsgSubType())) {
				// ignore these messages
			} else if ("credit-transaction".equalsIgnoreCase(ut.getMsgType())) {
				// Credit transactions that are not bill or payment messages go straight to smart
				// notifications; reminder, initiation and rejection messages above get no action.
				Utils.processTransactionForSmartNotification(this, unDao, ut);
			}
		}
		// An empty iterator leaves the stored watermark unchanged instead of writing 0.
		if(count > 0) {
			Utils.putLong(this, BILL_TXNS_PROCESSED_TILL_DATE, lastModifiedDate);
		}
	}

	/**
	 * Tries one of three strategies, chosen by whether the vendor resolves to a known biller and
	 * whether an account id is present: exact account match, amount-and-date match within one
	 * biller, or an account-only match. When none marks a bill paid, retry stays true and the
	 * transaction goes to smart notifications. SQL errors are logged and the transaction is left
	 * unmatched.
	 */
	private void processPayment(UserTransaction ut) {
		try {
			boolean retry = false;

			DataCache dataCache = DataCache.getInstance(this);

			String billerAlias = ut.getVendor();
			Biller biller = null;
			if(billerAlias != null) {
				biller = dataCache.getBillersByAlias().get(billerAlias);
			}
			String billerId = null;
			if(biller != null) {
				billerId = biller.getName();
			}

			String merchantAccountId = getMerchantAccountId(ut);

			double amount = ut.getAmount();
			Date txnDate = ut.getTxnDate();
			// With neither a biller nor an account, only the credit-card amount match in
			// processCCBillPayment can link the payment.
			if(biller == null && StringUtils.isEmptyOrUnknown(merchantAccountId)) {
				// If biller and account are null,
				// check if this is a CC bill payment
				retry = !processCCBillPayment(ut);

			} else if(biller != null) {
				Map<String, UserBiller> billerMap = billerIdToUserBillerMap.get(biller.getId());
				if(billerMap != null && billerMap.size() > 0) {
					// now that we have UserBiller(s) with the same billerId,
					// check for account match
					UserBiller matchedUserBiller = null;

					if(!StringUtils.isEmptyOrUnknown(merchantAccountId)) {
						// The lookup uses the trimmed, shortened id from getMerchantAccountId
						// against the account ids stored for this biller.
						matchedUserBiller = billerMap.get(merchantAccountId);
					}
					if(matchedUserBiller != null) {
						List<UserBill> billsList = billsMap.get(matchedUserBiller.getId());
						if(billsList != null && !billsList.isEmpty()) {
							boolean processed = false;
							// The first open bill created on a day before the payment day and due
							// no earlier than 20 days before it is marked paid: a bill created 1
							// May and due 20 May accepts payments dated 2 May through 8 June.
							for (final UserBill bill : billsList) {
								if (DateUtils.isAfterDay(txnDate, bill.getDateCreated())
										&& DateUtils.isBeforeDay(txnDate, DateUtils.addDays(bill.getDueDate(), 20))) {
									updateBillPaymentTransaction(ut, matchedUserBiller, bill);
									processed = true;
									break;
								}
							}
							retry = !processed;
						} else {
							retry = true;
						}
					} else {
						// now check for matching amounts in the same biller
						// sometimes, we may have multiple user billers for the same biller
						Map<String, UserBiller> ubMap = billerIdToUserBillerMap.get(biller.getId());
						// Without an account match, every user biller of this biller is searched;
						// a bill matches when its total is within 1.00 of the payment and its due
						// date lies within 20 days either side of the payment date, so a 1500.00
						// bill due 10 June matches 1499.50 paid 25 May.
						UserBiller matchedUB = null;
						UserBill matchedUBill = null;
						if(ubMap != null) {
							int matchCount = 0;
							for(UserBiller ub : ubMap.values()) {
								List<UserBill> ubList = billsMap.get(ub.getId());
								if(ubList != null) {
									for(final UserBill ubill : ubList) {
										double uTotalAmount = ubill.getTotalAmount();
										Date dueDate = ubill.getDueDate();
										if(Math.abs(uTotalAmount - amount) >= -(1.00) 
												&& Math.abs(uTotalAmount - amount) <= 1.00
												&& dueDate != null
												&& ((dueDate.getTime() - txnDate.getTime()) > -(DAYS_20)
												&& (dueDate.getTime() - txnDate.getTime()) < DAYS_20)) {
											matchCount++;
											// A second match makes the payment ambiguous: both
											// results are cleared and searching stops, so nothing
											// is linked.
											if(matchCount > 1) {
												matchedUB = null;
												matchedUBill = null;
												break;
											} else {
												matchedUB = ub;
												matchedUBill = ubill;
											}
										}
									}
									if(matchCount > 1) {
										break;
									}
								}
							}
						}
						if(matchedUB != null && matchedUBill != null) {
							updateBillPaymentTransaction(ut, matchedUB, matchedUBill);
						}
						else {
							retry = true;
						}
					}

				} else {
					retry = true;
				}

			} else if(biller == null && !StringUtils.isEmptyOrUnknown(merchantAccountId)) {
				// When only the account is known, a link is made only if exactly one user biller
				// uses that account id, with the same creation-day and due-plus-20-days window as
				// the exact match.
				Map<String, UserBiller> ubMap = accountIdToUserBillerMap.get(merchantAccountId);
				if(ubMap != null && ubMap.size() > 0) {
					boolean processed = false;
					if(ubMap.size() == 1) {
						UserBiller ub = ubMap.values().iterator().next();
						List<UserBill> ubList = billsMap.get(ub.getId());
						if(ubList != null && ubList.size() > 0) {
							for(final UserBill ubill : ubList) {
								if(DateUtils.isAfterDay(txnDate, ubill.getDateCreated())
										&& DateUtils.isBeforeDay(txnDate, DateUtils.addDays(ubill.getDueDate(), 20))) {
									updateBillPaymentTransaction(ut, ub, ubill);
									processed = true;
									break;
								}
							}
						}	
					}
					retry = !processed;
				} else {
					retry = true;
				}
			}

			// Payments that matched no bill still get a chance to raise a smart notification.
			if(retry) {
				Utils.processTransactionForSmartNotification(this, unDao, ut);
			}
		} catch(SQLException e) {
			Log.e(TAG, "Failed to process Bill Payment transaction: " + ut.getId());
		}
	}

	/**
	 * Looks for a unique credit-card bill matching a debit or credit transaction by amount and
	 * date alone. A biller counts as a card biller when any entry of its comma-separated bill type
	 * ids parses to 1, and only its user billers with biller type 1 are searched. Returns true
	 * only when a bill was linked.
	 */
	private boolean processCCBillPayment(UserTransaction ut) throws SQLException {
		boolean processed = false;
		if(ut.isDebitOrCredit()) {
			Date txnDate = ut.getTxnDate();
			boolean isDebit = "cc-bill-payment".equalsIgnoreCase(ut.getTxnType());
			
			UserBiller matchedUserBiller = null;
			UserBill matchedUserBill = null;
			// The labelled break lets an ambiguity found deep inside the bill loop abandon every
			// biller at once.
			BREAK: for(String billerId : billerIdToUserBillerMap.keySet()) {
				Biller b = DataCache.getInstance(this).getBillersById().get(billerId);
				if(b != null) {
					String billTypeIds = b.getBillTypeIds();
					if(billTypeIds != null) {
						boolean isCCBiller = false;
						String[] btidList = billTypeIds.split(",");
						for(String btid : btidList) {
							if(!StringUtils.isEmpty(btid)) {
								// An unparsable type id stays 0 and so never marks a card biller.
								int btidInt = 0;
								try {
									btidInt = Integer.parseInt(btid);
								} catch(Exception e) {}
								if(1 == btidInt) {
									isCCBiller = true;
									break;
								}
							}
						}
						
						if(isCCBiller) {
							// this is a CC biller. Now check if we can find a matching CC user bill for the transaction amount
							int matchCount = 0;
							Map<String, UserBiller> ubMap = billerIdToUserBillerMap.get(billerId);
							for(UserBiller ub : ubMap.values()) {
								if(1 == ub.getBillerTypeId()) {
									List<UserBill> ubList = billsMap.get(ub.getId());
									if(ubList != null && ubList.size() > 0) {
										for(final UserBill ubill : ubList) {
											double uTotalAmount = ubill.getTotalAmount();
											Date dueDate = ubill.getDueDate();
											// The bill total minus the payment must lie between
											// -1.00 and 1.00, so a 2000.00 bill accepts payments
											// from 1999.00 to 2001.00, and the due date must lie
											// within 20 days of the transaction date.
											if((uTotalAmount - ut.getAmount()) >= -(1.00) 
													&& (uTotalAmount - ut.getAmount()) <= 1.00
													&& dueDate != null
													&& ((dueDate.getTime() - txnDate.getTime()) > -(DAYS_20)
													&& (dueDate.getTime() - txnDate.getTime()) < DAYS_20)) {
												matchCount++;
												if(matchCount > 1) {
													matchedUserBiller = null;
													matchedUserBill = null;
													// A second match anywhere ends the whole search with
													// both results cleared, so no bill is linked.
													break BREAK;
												} else {
													matchedUserBiller = ub;
													matchedUserBill = ubill;
												}
											}
										}
									}
								}
							}
							
							if(matchCount > 1) {
								// more than one potential match
								break BREAK;
							}

							// The first card biller that yields exactly one match wins; later
							// billers are not checked for competing matches.
							if(matchedUserBiller != null && matchedUserBill != null) {
								// the first CC biller with a single matching bill is used
								break BREAK;
							}
						}
					}
				}
			}

			if(matchedUserBiller != null && matchedUserBill != null) {
				updateBillPaymentTransaction(ut, matchedUserBiller, matchedUserBill);
				processed = true;
			}
		}
		
		return processed;
	}

	/**
	 * Marks the bill paid and links both ways: the bill records the transaction as its closing
	 * (off) id and, for debits or credits, in its debit list, and the transaction records the bill
	 * id. For debit messages it also retypes the transaction, as a card bill payment transfer for
	 * type 1 billers or as billpay with a bills/utilities category when its category is missing or
	 * unknown. The bill row is written before the transaction row.
	 */
	private void updateBillPaymentTransaction(final UserTransaction ut, UserBiller ub, UserBill ubill) throws SQLException {
		// status 0: bill paid
		if(ubill.getStatus() != 0) {
			// Only the payment that first closes the bill sets the off transaction id; later
			// payments on an already paid bill leave it as it is.
			ubill.setOffTransactionId(ut.getId());
			ubill.setStatus(0);
		}

		// The debit list is read back into billTxnList by onHandleIntent on the next run, so these
		// transactions are then skipped.
		if(ut.isDebitOrCredit()) {
			ubill.addDebitTxnId(ut.getId());
		}

		if("debit-transaction".equalsIgnoreCase(ut.getMsgType())) {
			if(1 == ub.getBillerTypeId()) {
				// Credit card bill payment
				ut.setTxnType("cc-bill-payment");
				ut.setMsgSubType("transfer-out");
				
				Category catForId = DataCache.getInstance(this).getCategoryMapByType("transfer-out").get("cc bill payment");
				if(catForId != null) {
					ut.setCategoryId(catForId.getCategoryId());
				}
			} else {
				ut.setTxnType("billpay");
				
				Category c = DataCache.getInstance(this).getCategoriesById().get(ut.getCategoryId());
				boolean resetCat = false;
				// A category id not found in the cache counts like unknown, so it is replaced as
				// well.
				if(c == null || c.getName().equalsIgnoreCase("unknown")) {
					resetCat = true;
				}
				
				if(resetCat) {
					Category catForId = DataCache.getInstance(this).getCategoryMapByType("expense").get("bills/utilities");
					if(catForId != null) {
						ut.setCategoryId(catForId.getCategoryId());
					}
				}
			}
		}

		ubill.setDateModified(new Date());
		uBillDao.update(ubill);

		ut.setBillPaymentId(ubill.getId());
		utDao.update(ut);

		Log.i(TAG, "Marked Bill Payment with transaction: " + ut.getId());
	}

	/**
	 * Handles a bill message, which needs a known biller, an account id and a due date. With an
	 * existing user biller for that account it updates the bill whose due date falls within the
	 * biller's tolerance, or else adds a new bill; with none it creates the user biller and its
	 * first bill. A missing biller or account goes to bill smart notifications, and a missing due
	 * date leads to no action.
	 */
	private void processBill(UserTransaction ut) {
		try {
			DataCache dataCache = DataCache.getInstance(this);

			String billerAlias = ut.getVendor();
			Biller biller = null;
			if(billerAlias != null) {
				biller = dataCache.getBillersByAlias().get(billerAlias);
			}
			String billerId = null;
			if(biller != null) {
				billerId = biller.getName();
			}

			String merchantAccountId = getMerchantAccountId(ut);

			if(biller != null) {
				// check merchant account id
				if(StringUtils.isEmptyOrUnknown(merchantAccountId)) {
					Utils.processBillForSmartNotification(this, unDao, ut);
				} else {
					Date dueDate = ut.getDueDate();
					if(dueDate != null) {
						// first check if any userBiller exists for this biller
						Map<String, UserBiller> billerMap = billerIdToUserBillerMap.get(biller.getId());
						User user = getUser();
						UserBiller matchedUserBiller = null;
						// containsKey checks this biller's index for the account id from
						// getMerchantAccountId.
						if(billerMap != null && billerMap.size() > 0 && billerMap.containsKey(merchantAccountId)) {
							// Alright, so we now have an exact User Biller to match this bill to.
							// See if we can find a matching user bill or create a new one
							// We'll match by billerId, accountId and due date
							matchedUserBiller = billerMap.get(merchantAccountId);

							// The tolerance widens both the query and the per-bill check: with
							// tolerance 3 and a message due 15 March, stored bills due 12 to 18
							// March match.
							int dueDateTolerance = matchedUserBiller.getDueDateTolerance();
							List<UserBill> billsList = uBillDao.getBills(DateUtils.addDays(dueDate, -dueDateTolerance),
									DateUtils.addDays(dueDate, dueDateTolerance), matchedUserBiller.getId());
							boolean matched = false;
							if(billsList != null && !billsList.isEmpty()) {
								for(final UserBill bill : billsList) {
									// bill due date also gets matched with the current bill due date
									if(!DateUtils.isBeforeDay(dueDate, DateUtils.addDays(bill.getDueDate(), -dueDateTolerance))
											&& !DateUtils.isAfterDay(dueDate, DateUtils.addDays(bill.getDueDate(), dueDateTolerance))) {
										// in this case, update the amounts
										if(ut.getTotAmountDue() > 0) {
											// A total of zero or less in the message keeps the
											// stored amounts, so a message without totals only
											// moves the due date.
											bill.setTotalAmount(ut.getTotAmountDue());
											matchedUserBiller.setAmountDue(ut.getTotAmountDue());
										}
										if(ut.getMinAmountDue() > 0) {
											bill.setMinAmount(ut.getMinAmountDue());
										}
										bill.setDueDate(DateUtils.endOfDay(dueDate));

										Calendar cal = Calendar.getInstance();
										cal.setTime(dueDate);

										// Calendar.MONTH is zero-based, so a due date in August
										// gives 7.
										int dueMonth = cal.get(Calendar.MONTH);
										int dueDayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK);
										int dueDayOfTheMonth = cal.get(Calendar.DAY_OF_MONTH);

										String billCycle = matchedUserBiller.getBillCycle();
										// Weekly billers store the day of the week instead of the
										// day of the month.
										if(billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.WEEKLY.getDisplayName())) {
											matchedUserBiller.setDueMonth(dueMonth);
											matchedUserBiller.setDueDay(dueDayOfTheWeek);
										} else {
											String cycleName = billCycle;
											int interval = dueMonth;
											// Periodic cycles store the month's position within
											// the cycle: an August due date (7) gives 1 for
											// quarterly, bi-monthly and half-yearly alike, and
											// November (10) gives 1, 0 and 4. Other cycles keep
											// the raw month.
											if(cycleName.equalsIgnoreCase(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName())
													|| cycleName.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName())
													|| cycleName.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
												if(cycleName.equalsIgnoreCase(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName())) {
													interval %= 2;
												} else if(cycleName.equalsIgnoreCase(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName())) {
													interval %= 6;
												} else {
													interval %= 3;
												}
											}

											matchedUserBiller.setDueMonth(interval);
											matchedUserBiller.setDueDay(dueDayOfTheMonth);
										}

										uBillDao.update(bill);
										uBillerDao.update(matchedUserBiller);

										matched = true;

										break;
									}
								}
							}

							// No stored bill inside the tolerance window means a new billing
							// period, so a new bill is created for this user biller.
							if(!matched) {
								createUserBill(user, matchedUserBiller, ut);
							}

						} else {
							// no User Biller for this account yet, create one along with its bill
							matchedUserBiller = createUserBiller(user, biller, ut, billerId, merchantAccountId);
							if(matchedUserBiller != null) {
								createUserBill(user, matchedUserBiller, ut);
							}
						}
					}
				}
			} else {
				Utils.processBillForSmartNotification(this, unDao, ut);
			}

		} catch(Exception e) {
			Log.e(TAG, "error processing bill", e);
		}
	}
	
	/**
	 * Purges user billers and their bills, clears bill links on transactions, writes fixed values
	 * to the bills.duplicated preferences and zeroes the watermark. Errors are logged and the run
	 * goes on with whatever was already deleted.
	 */
	private void reloadBills() {
		try {
			// purge existing userBills and userBillers to reload them after running the rules on all transactions
			
			// delete all user billers
			int result = uBillerDao.deleteAllUserBillers();
			Log.i(TAG, "Deleting user biller data: " + result);
			
			List<UserBiller> userBillerList = uBillerDao.queryForAll();
			List<Integer> userBillerIdList = new ArrayList<Integer>();
			for(UserBiller ub : userBillerList) {
				if(ub != null) {
					userBillerIdList.add(ub.getId());
				}
			}
			
			// If user billers remain after the delete, only their bills are removed and links
			// cleared for the bills that remain; otherwise every bill is deleted and every link
			// cleared.
			if(userBillerIdList.size() > 0) {
				result = uBillDao.deleteUserBills(userBillerIdList);
				Log.i(TAG, "Deleting user bill data: " + result);
				
				List<UserBill> userBillList = uBillDao.queryForAll();
				List<Integer> userBillIdList = new ArrayList<Integer>();
				for(UserBill ub : userBillList) {
					if(ub != null) {
						userBillIdList.add(ub.getId());
					}
				}
				
				result = utDao.unlinkBillPayments(userBillIdList);
				Log.i(TAG, "unlinking bill payment ids from transaction: " + result);
			} else {
				result = uBillDao.deleteAllUserBills();
				Log.i(TAG, "Deleting user bill data: " + result);
				
				result = utDao.unlinkAllBillPayments();
				Log.i(TAG, "unlinking bill payment ids from transaction: " + result);
			}
			
			Utils.putBoolean(this, "bills.duplicated", false);
			Utils.putBoolean(this, "bills.duplicated.hide", true);
			Utils.putLong(this, "bills.duplicated.lsts", 0L);

			// A zero watermark makes the next read in onHandleIntent pass a null date to
			// getAllTxns.
			Utils.putLong(this, BILL_TXNS_PROCESSED_TILL_DATE, 0L);
		} catch(Exception e) {
			Log.e(TAG, "error purging the bills data", e);
		}
	}

	// 20 days in milliseconds
	private static final long DAYS_20 = 1728000000L;
	private static final String BILL_TXNS_PROCESSED_TILL_DATE = "bill_txns_processed_till_date";

	/**
	 * Creates an unpaid (status 1) bill opened by a bill message and keeps the user biller's due
	 * day, due month and amount due in step with it. The bill is saved first, and a failed biller
	 * update is only logged. The new bill is appended to billsMap and returned; null comes back on
	 * failure or a null biller.
	 */
	private UserBill createUserBill(User user, UserBiller userBiller, UserTransaction ut) {
		try {
			if(userBiller != null) {
				final UserBill ub = new UserBill();
				ub.setUserBillerId(userBiller.getId());
				ub.setStatus(1);
				ub.setUserId(user.getId());

				ub.setBillName(userBiller.getBillerName());
				ub.setBillAccountId(userBiller.getBillerAccountId());

				// The bill date prefers the message's bill date and falls back to the transaction
				// date.
				if(ut.getBillDate() != null) {
					ub.setBillDate(ut.getBillDate());
				} else {
					ub.setBillDate(ut.getTxnDate());
				}

				Date dueDate = null;
				boolean shouldUpdateBiller = false;
				if(ut.getDueDate() != null) {
					dueDate = ut.getDueDate();
					ub.setDueDate(DateUtils.endOfDay(dueDate));
					
					// update UserBiller due month and day
					try {
						Calendar cal = Calendar.getInstance();
						cal.setTime(dueDate);

						int dueMonth = cal.get(Calendar.MONTH);
						int dueDay = cal.get(Calendar.DAY_OF_WEEK);
						int dueDayOfTheMonth = cal.get(Calendar.DAY_OF_MONTH);

						// Weekly keeps the raw zero-based month with the day of the week; periodic
						// cycles use the month modulo the cycle length with the day of the month;
						// other cycles use the raw month with the day of the month.
						if(UserBiller.BILLER_CYCLE.WEEKLY.getDisplayName().equals(userBiller.getBillCycle())) {
							// weekly bills are due on a day of the week
						} else {
							int interval = dueMonth;
							if(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().equals(userBiller.getBillCycle())) {
								interval %= 3;
								dueMonth = interval;
								dueDay = dueDayOfTheMonth;
							} else if(UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(userBiller.getBillCycle())) {
								interval %= 2;
								dueMonth = interval;
								dueDay = dueDayOfTheMonth;
							} else if(UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName().equals(userBiller.getBillCycle())) {
								interval %= 6;
								dueMonth = interval;
								dueDay = dueDayOfTheMonth;
							} else {
								interval = dueMonth;
								dueDay = dueDayOfTheMonth;
							}
						}

						boolean updateDueDate = false;
						// Periodic cycles update when day or month differs, the others only when
						// the day changes: a monthly biller stored as due on the 5th stays
						// unchanged by a bill due 5 July even if its stored month differs.
						if (userBiller.getDueDay() != dueDay
								|| userBiller.getDueMonth() != dueMonth) {
							if (UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().equals(userBiller.getBillCycle())
									|| UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(userBiller.getBillCycle())
									|| UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName().equals(userBiller.getBillCycle())) {
								updateDueDate = true;
							} else {
								// for the other cycles only the due day counts
								updateDueDate = userBiller.getDueDay() != dueDay;
							}
						}

						if (updateDueDate) {
							shouldUpdateBiller = true;
							userBiller.setDueDay(dueDay);
							userBiller.setDueMonth(dueMonth);
						}
					} catch(Exception e) {
						Log.w(TAG, "Failed to set UserBiller due date from bill data", e);
					}
				} else {
					// Without a due date in the message, the biller's next due date is used, or
					// else 21 days after the bill date or the transaction date, so a bill dated 1
					// June becomes due at the end of 22 June.
					if(userBiller.getNextDueDate() != null) {
						dueDate = DateUtils.endOfDay(userBiller.getNextDueDate());
						ub.setDueDate(dueDate);
					} else if(ut.getBillDate() != null) {
						dueDate = DateUtils.addDays(ut.getBillDate(), 21);
						ub.setDueDate(DateUtils.endOfDay(dueDate));
					} else if(ut.getTxnDate() != null) {
						dueDate = DateUtils.addDays(ut.getTxnDate(), 21);
						ub.setDueDate(DateUtils.endOfDay(dueDate));
					}
				}

				// A positive total from the message overrides the biller's amount due; otherwise
				// the biller's stored positive amount is copied onto the bill.
				double totalAmount = ut.getTotAmountDue();
				if(totalAmount > 0) {
					ub.setTotalAmount(totalAmount);
					if(userBiller.getAmountDue() != totalAmount) {
						shouldUpdateBiller = true;
						userBiller.setAmountDue(totalAmount);
					}
				} else if(userBiller.getAmountDue() > 0) {
					ub.setTotalAmount(userBiller.getAmountDue());
				}
				
				ub.setMinAmount(ut.getMinAmountDue());

				// The opening transaction id lets the next run put this transaction in billTxnList
				// and skip it.
				ub.setOnTransactionId(ut.getId());
				Date createModifyDate = new Date();
				// The creation date is the transaction date, which processPayment compares with
				// payment dates.
				ub.setDateCreated(ut.getTxnDate());
				ub.setDateModified(createModifyDate);

				uBillDao.create(ub);
				
				if(shouldUpdateBiller) {
					try {
						userBiller.setDateModified(new Date());
						uBillerDao.update(userBiller);
					} catch(SQLException e) {
						Log.w(TAG, "Failed to update UserBiller from bill data", e);
					}
				}

				// Adding the bill to billsMap makes it matchable by payments later in this same
				// run.
				List<UserBill> billsList = billsMap.get(userBiller.getId());
				if(billsList == null) {
					billsList = new ArrayList<UserBill>();
					billsMap.put(userBiller.getId(), billsList);
				}
				billsList.add(ub);

				return ub;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Failed to create user bill for " + userBiller.getBillerName() + ". Exception: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Builds and saves an active monthly user biller for a biller and account first seen in a bill
	 * message, taking its billing cycle from the due date, then adds it to both biller indexes.
	 * For credit-card messages it links a user account whose id equals the bank code plus the
	 * masked last four digits.
	 */
	private UserBiller createUserBiller(User user, Biller biller, UserTransaction ut, String billerName, String merchantAccountId) {
		UserBiller ub = null;
		try {
			if(biller != null) {
				ub = new UserBiller();
				ub.setActive(true);
				ub.setUserId(user.getId());
				ub.setBillerId(biller.getId());
				ub.setBillerName(billerName);
				ub.setSystemLabel("personal");
				ub.setBillerAccountId(merchantAccountId);
				ub.setBillerAccountId1(ut.getMerchantAccountId());

				if("credit-card".equalsIgnoreCase(ut.getAccountType())) {
					// The mask keeps the last four characters, left-pads with x to four, then
					// prepends one more x: '987654' gives 'x7654' and '12' gives 'xxx12'.
					String last4Digits = merchantAccountId; 
					if(last4Digits.length() > 4) {
						last4Digits = last4Digits.substring(last4Digits.length() - 4);
					}
					while(last4Digits.length() < 4) {
						last4Digits = "x" + last4Digits;
					}
					last4Digits = "x" + last4Digits;

					String id = null;

					final Bank bank = DataCache.getInstance(this).getBanksByName().get(ut.getBankName());
					String bankCode = "";
					if(bank != null && StringUtils.isNotEmpty(bank.getBankCode())) {
						bankCode = bank.getBankCode().toUpperCase();
						id = bankCode + "-" + last4Digits;
					} else {
						// Without a bank code, the bank name is upper-cased and stripped of
						// non-letters, so 'Abc-Def Bank' with 7654 gives ABCDEFBANK-x7654.
						bankCode = ut.getBankName();
						bankCode = bankCode.toUpperCase().replaceAll("[^a-zA-Z]+","");
						id = bankCode + "-" + last4Digits;
					}

					UserAccount matchedAccount = this.uaIdMap.get(id);
					if(matchedAccount != null) {
						ub.setAccountId(matchedAccount.getId());
					} 
				}
				
				BillerType billerType = getBillerType(biller);
				if(billerType != null) {
					ub.setBillerTypeId(billerType.getId());
				}
				
				ub.setBillCycle(UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName());
				Date dueDate = ut.getDueDate();
				if(dueDate != null) {
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(dueDate);
					// The due day and zero-based month are stored; the cycle ends 21 days before
					// the due date and starts one month before the day after that end, so a due
					// date of 25 March gives a cycle from 5 February to 4 March.
					ub.setDueMonth(calendar.get(Calendar.MONTH));
					ub.setDueDay(calendar.get(Calendar.DAY_OF_MONTH));

					calendar.add(Calendar.DAY_OF_YEAR, -21); // 21 days before the due date
					ub.setCycleEndMonth(calendar.get(Calendar.MONTH));
					ub.setCycleEndDay(calendar.get(Calendar.DAY_OF_MONTH));

					calendar.add(Calendar.DAY_OF_YEAR, 1);
					calendar.add(Calendar.MONTH, -1);
					ub.setCycleStartMonth(calendar.get(Calendar.MONTH));
					ub.setCycleStartDay(calendar.get(Calendar.DAY_OF_MONTH));
				}

				ub.setAmountDue(ut.getTotAmountDue());

				Date createModifyDate = new Date();
				ub.setDateCreated(ut.getTxnDate());
				ub.setDateModified(createModifyDate);

				ub.setAutoGenerateBill(false);
				// The indexes are updated after saving so lookups later in this run see the new
				// biller; only the primary account id is indexed here, not the alternate one.
				uBillerDao.createOrUpdate(ub);

				// add to billerId->billerAccountId->UserBiller and billerAccountId->billerId->UserBiller map
				CaseInsensitiveMap<UserBiller> billerAccountMap = billerIdToUserBillerMap.get(biller.getId());
				if(billerAccountMap == null) {
					billerAccountMap = new CaseInsensitiveMap<UserBiller>();
					billerIdToUserBillerMap.put(biller.getId(), billerAccountMap);
				}
				if(StringUtils.isNotEmpty(merchantAccountId)) {
					billerAccountMap.putIgnoreCase(merchantAccountId, ub);
				}

				CaseInsensitiveMap<UserBiller> billerMap = accountIdToUserBillerMap.get(ub.getBillerAccountId());
				if(billerMap == null) {
					billerMap = new CaseInsensitiveMap<UserBiller>();
					accountIdToUserBillerMap.put(ub.getBillerAccountId(), billerMap);
				}
				billerMap.putIgnoreCase(biller.getId(), ub);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to create user bill for " + ub.getBillerName() + ". Exception: " + e.getMessage());
		}

		return ub;
	}
	
	/**
	 * Resolves a biller's comma-separated type ids through the cache: the result is the lookup for
	 * the last non-empty id, except that once a second id resolves, the type cached under -1 is
	 * returned at once.
	 */
	private BillerType getBillerType(final Biller b) {
		BillerType btype = null;
		int btypeCount = 0;
		String btypes = b.getBillTypeIds();
		if(StringUtils.isNotEmpty(btypes)) {
			String[] types = btypes.split(",");
			for(String type : types) {
				if(StringUtils.isNotEmpty(type)) {
					btype = DataCache.getInstance(this).getBillerType(type);
					if(btype != null) {
						btypeCount++;
						if(btypeCount > 1) {
							return DataCache.getInstance(this).getBillerType("-1");
						}
					}
				}
			}
		}
		return btype;
	}

	/**
	 * Normalizes the transaction's account id for matching: card ids keep their last four
	 * characters and others their last six, so '1234567890' becomes '7890' for a card and '567890'
	 * otherwise. For a credit-card credit with no usable id, the id of the bank's single
	 * credit-card account is used, and two or more such accounts leave null.
	 */
	public String getMerchantAccountId(UserTransaction ut) {
		String merchantAccountId = ut.getMerchantAccountId();
		// remove any leading and trailing white spaces just in case
		if(merchantAccountId != null) {
			merchantAccountId = merchantAccountId.trim();
		}

		// handle account matching
		if("credit-card".equalsIgnoreCase(ut.getAccountType())) {
			if(StringUtils.isEmptyOrUnknown(merchantAccountId)) {
				// check if billerAccountId can be fetched from an available
				// user account
				if("credit-transaction".equalsIgnoreCase(ut.getMsgType())) {
					// infer merchantAccountId from the bank name
					try {
						int countOfAccounts = 0;
						// An account id taken from here is also cut to its last four characters
						// below.
						List<UserAccount> ualist = uaMap.get(ut.getBankName());
						if (ualist != null && !ualist.isEmpty()) {
							for (UserAccount account : ualist) {
								if ("credit-card".equalsIgnoreCase(account.getType())) {
									countOfAccounts++;
									if (countOfAccounts == 1) {
										merchantAccountId = account.getId();
									} else {
										// more than one account matches.
										// we can't decide
										merchantAccountId = null;
										break;
									}
								}
							}
						}
					} catch (Exception e) {
						Log.e(TAG,
								"error retrieving user account: "
										+ merchantAccountId, e);
					}
				}
			}
			if(merchantAccountId != null && merchantAccountId.length() > 4) {
				merchantAccountId = merchantAccountId.substring(merchantAccountId.length() - 4);
			}
		} else {
			if(merchantAccountId != null && merchantAccountId.length() > 6) {
				merchantAccountId = merchantAccountId.substring(merchantAccountId.length() - 6);
			}
		}
		return merchantAccountId;
	}
	
	/**
	 * For each bank, links parentless debit cards to bank accounts with a non-zero balance, then
	 * recomputes every account's totals over its own and its child accounts' transactions. A card
	 * with one candidate parent is linked directly; with several, the parent is chosen by
	 * reconciling a month of its balances against the card's transactions. Cards the user delinked
	 * are left alone.
	 */
	public void linkAccounts() throws SQLException {

		final Date toDate = DateUtils.endOfDay(null);
		// The reconciliation window runs from one month before toDate up to toDate.
		final Date fromDate = DateUtils.addMonths(toDate, -1);
		/* Associate parent accounts with child accounts of the same bank */
		for (String bankName : uaMap.keySet()) {
			List<UserAccount> accountList = uaMap.get(bankName);
			List<UserAccount> parentAccounts = new ArrayList<UserAccount>();
			List<UserAccount> childAccounts = new ArrayList<UserAccount>();
			for (final UserAccount ua : accountList) {
				if ("bank".equalsIgnoreCase(ua.getType())) {
					// only bank accounts with a known balance can be parents
					if (ua.getCurrentBalance() != 0) {
						parentAccounts.add(ua);
					}
				} else if("debit-card".equalsIgnoreCase(ua.getType()) && ua.getParentAccountId() == null) {
					childAccounts.add(ua);
				}
			}
			// Associate parent and child accounts
			for (final UserAccount ca : childAccounts) {
				// Ignore associating if the childs have been silently delinked
				// from their parents
				if (!ca.isUserDelinkedDC()) {
					if (parentAccounts.size() == 1) {
						// If only one parent account, just link to that
						// account irrespective of the criteria
						UserAccount pa = parentAccounts.get(0);
						ca.setParentAccountId(pa.getId());
						uaDao.update(ca);

						// Adjust balance based on the latest reported balance
						if(DateUtils.isAfterDay(ca.getDateCurrentUpdated(), pa.getDateCurrentUpdated())) {
							pa.setCurrentBalance(ca.getCurrentBalance());
							pa.setDateCurrentUpdated(ca.getDateCurrentUpdated());

							uaDao.update(pa);
						}
					} else {
						// Which one of the parent accounts matches this child account
						for (final UserAccount pa : parentAccounts) {
							List<UserTransaction> txns = utDao.getTxnsByAccountId(pa.getId(), fromDate, toDate);
							double prevBal = 0;
							double totalCredit = 0;
							double totalDebit = 0;

							Date maxDate = null;
							double maxBal = 0;
							Date minDate = null;

							Iterator<UserTransaction> v = txns.iterator();
							while(v.hasNext()) {
								final UserTransaction ut = v.next();
								final double curBal = ut.getBalance();
								final double amount = ut.getAmount();

								// The first balance read is the start and the first later balance
								// that differs is the target; the running start + credits - debits
								// must equal the target. Start 10000 with a 200 debit, then 9500
								// with a 300 debit gives 10000 - 500 = 9500, so the scan goes on;
								// any mismatch stops it. A zero balance counts as not yet set.
								if (prevBal == 0) {
									// Found the most recent reported balance in the user account
									minDate = ut.getTxnDate();
									prevBal = curBal;
								} else if(maxBal == 0 && curBal != prevBal) {
									maxBal = curBal;
									maxDate = ut.getTxnDate();
								}

								if ("credit-transaction".equalsIgnoreCase(ut.getMsgType())) {
									totalCredit += amount;
								} else if ("debit-transaction".equalsIgnoreCase(ut.getMsgType())) {
									totalDebit += amount;
								}

								if(maxBal != 0) {
									double balance = prevBal + totalCredit - totalDebit;
									if(balance != maxBal) {
										break;
									}
								}
							}

							// Card transactions between those two dates join the same totals; the
							// card is linked only if the result still equals the target, and the
							// first such parent wins. A parent with no second distinct balance
							// leaves maxDate null and is never chosen.
							List<UserTransaction> caTxns = utDao.getTxnsByAccountId(ca.getId(), minDate, maxDate);
							for(final UserTransaction ut : caTxns) {
								final double amount = ut.getAmount();

								if ("credit-transaction".equalsIgnoreCase(ut.getMsgType())) {
									totalCredit += amount;
								} else if ("debit-transaction".equalsIgnoreCase(ut.getMsgType())) {
									totalDebit += amount;
								}
							}

							if(maxDate != null && prevBal + totalCredit - totalDebit == maxBal) {
								ca.setParentAccountId(pa.getId());
								uaDao.update(ca);

								// Adjust balance based on the latest reported balance
								if(DateUtils.isAfterDay(ca.getDateCurrentUpdated(), pa.getDateCurrentUpdated())) {
									pa.setCurrentBalance(ca.getCurrentBalance());
									pa.setDateCurrentUpdated(ca.getDateCurrentUpdated());

									uaDao.update(pa);
								}

								break;
							}
						}
					}
				}
			}
		}

		// calculate and sync account balances
		for(final UserAccount a : uaList) {
			// Each account's totals cover itself plus every account whose parent id equals its id,
			// compared case-insensitively.
			List<String> parentAccountIds = new ArrayList<String>();
			parentAccountIds.add(a.getId());

			List<UserAccount> iAccounts = uaList;
			for(final UserAccount iA: iAccounts) {
				if(a.getId().equalsIgnoreCase(iA.getParentAccountId())) {
					parentAccountIds.add(iA.getId());
				}
			}

			// Only accounts that adjustAccount changed are written back.
			boolean adjusted = adjustAccount(a, parentAccountIds);
			if(adjusted) {
				uaDao.update(a);
			}
		}
	}

	/**
	 * Recomputes total and adjusted debit and credit from the transactions of the given account
	 * ids, dated from the account's last balance update until now. Returns false with no changes
	 * when the balance is zero or its update date is missing; otherwise returns true and the
	 * caller saves the account.
	 */
	public boolean adjustAccount(UserAccount a, List<String> parentAccountIds) throws SQLException {
		if(a.getCurrentBalance() == 0 || a.getDateCurrentUpdated() == null) {
			return false;
		}

		// A missing last reported balance is rebuilt from the previous adjustments before they are
		// zeroed below: balance 5000 with adjusted debit 300 and credit 100 gives 5200. Zeroing
		// first would lose those amounts.
		if(a.getLastReportedBalance() == 0) {
			a.setLastReportedBalance(a.getCurrentBalance() + a.getAdjustedDebit() - a.getAdjustedCredit());
			a.setDateLastReported(a.getDateCurrentUpdated()); 
		}

		a.setAdjustedDebit(0);
		a.setAdjustedCredit(0);
		a.setTotalDebit(0);
		a.setTotalCredit(0);

		List<UserTransaction> txns = utDao.getTxnsByAccountIds(parentAccountIds, a.getDateCurrentUpdated(), new Date());
		for(UserTransaction ut : txns) {
			if("expense".equalsIgnoreCase(ut.getMsgSubType()) 
					|| "reimbursement".equalsIgnoreCase(ut.getMsgSubType())
					|| "transfer-out".equalsIgnoreCase(ut.getMsgSubType())
					|| "loan-given".equalsIgnoreCase(ut.getMsgSubType())
					|| "loan-taken-returned".equalsIgnoreCase(ut.getMsgSubType())) {
				
				// Loan subtypes count their full amount; the other outgoing subtypes count
				// amountPaid instead of amount when split data is present.
				if("loan-given".equalsIgnoreCase(ut.getMsgSubType()) 
						|| "loan-taken-returned".equalsIgnoreCase(ut.getMsgSubType())) {
					a.setTotalDebit(a.getTotalDebit() + ut.getAmount());
				} else {
					if(StringUtils.isNotEmpty(ut.getSplitTransactionDataId())) {
						a.setTotalDebit(a.getTotalDebit() + ut.getAmountPaid());
					} else {
						a.setTotalDebit(a.getTotalDebit() + ut.getAmount());
					}
				}
			} else if("income".equalsIgnoreCase(ut.getMsgSubType()) 
					|| "transfer-in".equalsIgnoreCase(ut.getMsgSubType())
					|| "loan-taken".equalsIgnoreCase(ut.getMsgSubType())
					|| "loan-given-returned".equalsIgnoreCase(ut.getMsgSubType())) {

				a.setTotalCredit(a.getTotalCredit() + ut.getAmount());
			}

			// canAdjustBalance decides which of these transactions also feed the adjusted totals,
			// which use the same subtype rules as the totals above.
			if(a.canAdjustBalance(ut)) {
				if("expense".equalsIgnoreCase(ut.getMsgSubType()) 
						|| "reimbursement".equalsIgnoreCase(ut.getMsgSubType())
						|| "transfer-out".equalsIgnoreCase(ut.getMsgSubType())
						|| "loan-given".equalsIgnoreCase(ut.getMsgSubType())
						|| "loan-taken-returned".equalsIgnoreCase(ut.getMsgSubType())) {

					if("loan-given".equalsIgnoreCase(ut.getMsgSubType()) 
							|| "loan-taken-returned".equalsIgnoreCase(ut.getMsgSubType())) {
						a.setAdjustedDebit(a.getAdjustedDebit() + ut.getAmount());
					} else {
						if(StringUtils.isNotEmpty(ut.getSplitTransactionDataId())) {
							a.setAdjustedDebit(a.getAdjustedDebit() + ut.getAmountPaid());
						} else {
							a.setAdjustedDebit(a.getAdjustedDebit() + ut.getAmount());
						}
					}

				} else if("income".equalsIgnoreCase(ut.getMsgSubType()) 
						|| "transfer-in".equalsIgnoreCase(ut.getMsgSubType())
						|| "loan-taken".equalsIgnoreCase(ut.getMsgSubType())
						|| "loan-given-returned".equalsIgnoreCase(ut.getMsgSubType())) {

					a.setAdjustedCredit(a.getAdjustedCredit() + ut.getAmount());
				}
			}
		}
		return true;
	}
}
