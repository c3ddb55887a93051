package com.branevex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.branevex.ServerUtilities;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.start.ExpenseServerRule;
import com.branevex.utils.BackupUtils;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Backup and restore through the expense server stand-in: the backup uploads, a restore on a
 * fresh install with a wrong PIN is refused (code 1001) and with the right PIN brings the data back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupServiceRestoreServerTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();
	private ConnectionSource cs;
	private final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void start() throws Exception {
		cs = ((DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource();
	}

	/** A spend of the amount, dated now. */
	public static UserTransaction txn(double amount) {
		UserTransaction t = new UserTransaction();
		t.setMsgType("debit-transaction");
		t.setMsgSubType("expense");
		t.setAmount(amount);
		t.setDate(new Date());
		t.setTxnDate(new Date());
		return t;
	}

	private void restore(Context context, String passcode) throws Exception {
		Intent intent = new Intent(context, StartupService.class).putExtra("user_name", "restore@example.com")
				.putExtra("passcode", passcode).putExtra("backup_restore", true);
		ServiceController<StartupService> controller = Robolectric.buildService(StartupService.class, intent);
		ShadowService shadow = Shadow.extract(controller.create().startCommand(0, 1).get());
		for (int i = 0; i < 600 && !shadow.isStoppedBySelf(); i++) {
			Thread.sleep(100);
		}
		assertTrue("restore finished", shadow.isStoppedBySelf());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backupUploadsAndRestoresOnlyWithTheRightPin() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (intent.getBooleanExtra("check_backup", false)) {
					codes.add(intent.getIntExtra("code", 0));
				}
			}
		}, new IntentFilter(StartupService.ACTION));

		User user = ServerUtilities.registerUser(context, "restore@example.com", "4321");
		DaoFactory.getUserTransactionDao(cs).create(txn(300));
		DaoFactory.getUserTransactionDao(cs).create(txn(45));
		assertTrue(BackupUtils.performAutoBackup(context, cs, user, null));

		// fresh install: the transactions are gone
		DaoFactory.getUserTransactionDao(cs).deleteBuilder().delete();

		restore(context, "0000");
		assertEquals(0, DaoFactory.getUserTransactionDao(cs).countOf());
		assertTrue(codes.contains(1001));

		restore(context, "4321");
		List<UserTransaction> restored = DaoFactory.getUserTransactionDao(cs).queryForAll();
		assertEquals(2, restored.size());
		assertEquals(345.0, restored.get(0).getAmount() + restored.get(1).getAmount(), 0.001);
	}
}
