package com.branevex.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.branevex.ServerUtilities;
import com.branevex.Utils;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Category;
import com.branevex.db.model.CloudFile;
import com.branevex.db.model.Merchant;
import com.branevex.db.model.User;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.services.GcmIntentService;
import com.branevex.start.ExpenseServerRule;
import com.branevex.start.ProgramStart;
import com.branevex.utils.AppStorage;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Sync against the expense server stand-in: after a "new-merchants" push the next sync stores the
 * server's merchants, and a receipt attached to a new transaction goes up in the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMerchantsAttachmentsTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();
	private ConnectionSource cs;
	private Context context;

	@Before
	public void start() throws Exception {
		context = RuntimeEnvironment.getApplication();
		cs = ((DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource();
	}

	@Test
	public void aNewMerchantsPushMakesTheNextSyncStoreTheServersMerchants() throws Exception {
		User user = ServerUtilities.registerUser(context, "merchants@example.com", "1234");
		// the push, as the GCM receiver hands it to the service
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("collapse_key", "new-merchants");
		Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !Utils.getBoolean(context, Utils.PROPERTY_REFRESH_MERCHANTS, false); i++) {
			ProgramStart.settle(50);
		}

		SyncUtils.sync(context, cs, user);

		List<String> names = new ArrayList<String>();
		for (Merchant merchant : DaoFactory.getMerchantDao(cs).queryForAll()) {
			names.add(merchant.getName() + "/" + merchant.getCategoryId());
		}
		assertEquals(2, names.size());
		assertTrue(names.toString(), names.contains("AMAZON/cat-shopping") && names.contains("CAFE MOCHA/cat-food"));
		assertFalse(Utils.getBoolean(context, Utils.PROPERTY_REFRESH_MERCHANTS, false));
	}

	@Test
	public void aReceiptAttachedToATransactionIsUploadedInTheNextSync() throws Exception {
		User user = ServerUtilities.registerUser(context, "receipts@example.com", "1234");
		DaoFactory.getUserDao(cs).createOrUpdate(user);
		Utils.putString(context, "user_id", user.getId());
		PasscodeLockManager.getInstance().init(RuntimeEnvironment.getApplication());
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		DaoFactory.getCategoryDao(cs).createOrUpdate(Category.getDefaultCategory());
		DataCache.getInstance(RuntimeEnvironment.getApplication(), true);
		File receipt = File.createTempFile("receipt", ".png");
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", receipt);

		// the add screen: an amount, the receipt picked from the gallery, save
		AddNeoTransactionActivity add = Robolectric.buildActivity(AddNeoTransactionActivity.class,
				new Intent(context, AddNeoTransactionActivity.class).putExtra("source", "Txn View")).setup().get();
		ProgramStart.settle(500);
		ShadowActivity shadow = Shadow.extract(add);
		while (shadow.getNextStartedActivity() != null) {
			// the passcode unlock started on the way up is not the point
		}
		((EditText) add.findViewById(R.id.amountTextEdit)).setText("180");
		ProgramStart.tap(add.findViewById(R.id.add_attachment_layout));
		Intent chooser = shadow.getNextStartedActivity();
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));
		shadow.clickMenuItem(R.id.action_save);
		for (int i = 0; i < 200 && DaoFactory.getCloudFileDao(cs).countOf() == 0; i++) {
			ProgramStart.settle(50);
		}
		CloudFile request = DaoFactory.getCloudFileDao(cs).queryForAll().get(0);
		byte[] saved = Files.readAllBytes(new AppStorage(context).getFile(request.getLocalFileName()).toPath());

		SyncUtils.syncNewDataOnly(context, cs, user);

		assertEquals(0, DaoFactory.getCloudFileDao(cs).countOf());
		try (InputStream in = new URL(server.get().getUrl() + "/s3/" + request.getServerBucketName() + "/" + request.getServerFileName()).openStream()) {
			assertArrayEquals(saved, in.readAllBytes());
		}
	}
}
