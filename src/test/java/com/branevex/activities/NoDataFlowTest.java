package com.branevex.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;

import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.start.ProgramStart;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The no-data flow as the launcher starts it for a user without bank SMS: the questions answered,
 * the bank list shows the banks, its rows reused as the user scrolls.
 */
@RunWith(RobolectricTestRunner.class)
public class NoDataFlowTest {

	private DataHelper helper;

	@After
	public void tearDown() {
		helper.clearDatabase();
		BraneVexHelperManager.releaseHelper();
	}

	@Test
	public void answeringTheQuestionsListsTheBanksAndScrollingReusesTheRows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		helper = (DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader);
		helper.clearDatabase();
		// more banks with SMS banking than one screen holds
		for (int i = 10; i < 40; i++) {
			DaoFactory.getBankDao(helper.getConnectionSource()).executeRaw(
					"insert into bank (id, name, primary_sms_contact) values (?, ?, ?)", "bank" + i, "Town " + i, "56767" + i);
		}

		NoDataFlowActivity flow = Robolectric.buildActivity(NoDataFlowActivity.class).setup().get();
		ProgramStart.settle(300);
		flow.findViewById(R.id.letsGoBtn).performClick();
		ProgramStart.settle(300);
		// each question shows once the one before it is answered
		assertFalse(flow.findViewById(R.id.radio_is_phone_linked_yes).isShown());
		ProgramStart.tap(flow.findViewById(R.id.radio_is_bank_account_present_yes));
		assertFalse(flow.findViewById(R.id.radio_sms_banking_enabled_yes).isShown());
		ProgramStart.tap(flow.findViewById(R.id.radio_is_phone_linked_yes));
		ProgramStart.tap(flow.findViewById(R.id.radio_sms_banking_enabled_yes));
		ProgramStart.tap(flow.findViewById(R.id.proceedBtn));
		ProgramStart.settle(1500);

		ListView banks = (ListView) flow.findViewById(R.id.banksList);
		assertTrue(SettingsActivityTest.texts(banks, new ArrayList<String>()).toString(), SettingsActivityTest.texts(banks, new ArrayList<String>()).contains("Town 10 Bank"));
		for (int i = 0; i < 20; i++) {
			banks.scrollListBy(200);
			ProgramStart.settle(50);
		}
		List<String> shown = SettingsActivityTest.texts(banks, new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("Town 39 Bank") && shown.contains("Other Bank"));
	}
}
