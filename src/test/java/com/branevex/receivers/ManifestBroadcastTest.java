package com.branevex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.branevex.Utils;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.GcmIntentService;
import com.branevex.services.IncomingSmsIntentService;
import com.branevex.utils.AssetDataImporter;
import com.j256.ormlite.dao.DaoFactory;
import com.jalvovik.services.SMSReceiverTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Broadcasts as Android sends them, to the receivers the manifest registers: a bank SMS becomes a
 * transaction, and a GCM push reaches the app's GcmIntentService and the video banking's service.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestBroadcastTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private DataHelper helper;

	@Before
	public void setUp() {
		// a helper an earlier test left open would still point at that test's database
		for (int i = 0; i < 100; i++) {
			BraneVexHelperManager.releaseHelper();
		}
		helper = (DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
	}

	@After
	public void tearDown() {
		BraneVexHelperManager.releaseHelper();
	}

	/** Sends the broadcast and returns the services its receivers started, by class name. */
	private List<Intent> broadcast(Intent intent) {
		context.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		List<Intent> started = new ArrayList<Intent>();
		Intent next;
		while ((next = ((ShadowApplication) Shadow.extract(context)).getNextStartedService()) != null) {
			started.add(next);
		}
		return started;
	}

	/** Runs the started service as Android does, until it has stopped itself. */
	private void run(Class<? extends Service> type, Intent intent) throws Exception {
		ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		ShadowService shadow = Shadow.extract(service.get());
		for (int i = 0; i < 300 && !shadow.isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertTrue(type.getSimpleName() + " done", shadow.isStoppedBySelf());
		service.destroy();
	}

	/** The user as the first run stores it, ready for sync. */
	private void storeUser() throws Exception {
		User user = new User();
		user.setId("u1");
		DaoFactory.getUserDao(helper.getConnectionSource()).createOrUpdate(user);
		Utils.putString(context, "user_id", "u1");
		Utils.putBoolean(context, "ready_for_sync", true);
	}

	@Test
	public void bankSmsBroadcastMakesATransaction() throws Exception {
		// the user and the sender's templates as the first run stores them
		storeUser();
		AssetDataImporter.importAsset("test", DaoFactory.getMsgTemplateDao(helper.getConnectionSource()), context, "mt-exmpbk.json", MsgTemplate.class);

		List<Intent> started = broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {SMSReceiverTest.deliverPdu("AD-EXMPBK",
						"Rs 500.00 debited from a/c XX1234 on 15-12-26 at AMAZON")})
				.putExtra("format", "3gpp"));
		assertEquals(1, started.size());
		assertEquals(IncomingSmsIntentService.class.getName(), started.get(0).getComponent().getClassName());
		run(IncomingSmsIntentService.class, started.get(0));

		List<UserTransaction> txns = DaoFactory.getUserTransactionDao(helper.getConnectionSource()).queryForAll();
		assertEquals(1, txns.size());
		assertEquals(500.0, txns.get(0).getAmount(), 0.001);
	}

	@Test
	public void oneCharacterSmsFromARelayNumberIsSkipped() throws Exception {
		storeUser();

		List<Intent> started = broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {SMSReceiverTest.deliverPdu("9000000001", "k")})
				.putExtra("format", "3gpp"));
		assertEquals(1, started.size());
		run(IncomingSmsIntentService.class, started.get(0));
		assertEquals(0, DaoFactory.getUserTransactionDao(helper.getConnectionSource()).countOf());
	}

	@Test
	public void newTemplatesPushSetsTheRefreshFlag() throws Exception {
		List<Intent> started = broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(context.getPackageName()).putExtra("collapse_key", "new-templates"));
		// the app's own GcmIntentService, and the video banking's service through the library's receiver
		Map<String, Intent> services = new TreeMap<String, Intent>();
		for (Intent intent : started) {
			services.put(intent.getComponent().getClassName(), intent);
		}
		assertEquals("[" + GcmIntentService.class.getName() + ", com.jalvovik.video.GCMIntentService]", services.keySet().toString());
		run(GcmIntentService.class, services.get(GcmIntentService.class.getName()));
		assertTrue(Utils.getBoolean(context, "refresh_templates", false));
	}
}
