package com.branevex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.branevex.ServerUtilities;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.db.model.UserWalletTxn;
import com.branevex.start.ExpenseServerRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/**
 * A full sync against the expense server stand-in: a transaction added on the device goes up
 * and is marked synced, and a transaction added on the server comes down. The app takes back no
 * user transactions from the server (UserTransactionClient only sends and deletes them); what it
 * downloads are the wallet transactions.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncUtilsServerTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();
	private ConnectionSource cs;

	@Before
	public void start() throws Exception {
		cs = ((DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource();
	}

	@Test
	public void syncSendsDeviceTransactionsAndBringsServerTransactions() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		User user = ServerUtilities.registerUser(context, "sync@example.com", "1234");

		UserTransaction txn = new UserTransaction();
		txn.setMsgType("debit-transaction");
		txn.setMsgSubType("expense");
		txn.setAmount(250);
		txn.setDate(new Date());
		txn.setTxnDate(new Date());
		DaoFactory.getUserTransactionDao(cs).create(txn);
		server.get().addRows(user.getId(), "userwallettxns", JsonParser.parseString(
				"[{\"id\":\"wt1\",\"userWalletId\":\"w1\",\"amount\":75.0,\"txnType\":\"credit\",\"txnDate\":"
						+ System.currentTimeMillis() + "}]").getAsJsonArray());

		SyncUtils.sync(context, cs, user);

		JsonArray sent = server.get().rows(user.getId(), "usertransactions");
		assertEquals(1, sent.size());
		assertEquals(250.0, sent.get(0).getAsJsonObject().get("amount").getAsDouble(), 0.001);
		assertTrue(DaoFactory.getUserTransactionDao(cs).queryForAll().get(0).isSynced());
		List<UserWalletTxn> walletTxns = DaoFactory.getUserWalletTxnDao(cs).queryForAll();
		assertEquals(1, walletTxns.size());
		assertEquals(75.0, walletTxns.get(0).getAmount(), 0.001);
	}
}
