package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.ServerUtilities;
import com.branevex.Utils;
import com.branevex.client.UserClient;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.Contact;
import com.branevex.db.model.User;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.services.ReferralRedemptionService;
import com.branevex.start.ExpenseServerRule;
import com.branevex.sync.SyncUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The referral credits screen against the expense server stand-in: a verified user types another
 * user's referral code and taps "Get credit"; the redemption reaches the server, and the
 * referral-data sync that it asks for brings the server's coupon onto the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditsScreenTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();
	private ActivityController<MoneyViewCreditsActivity> controller;

	@After
	public void stop() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static void settle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void getCreditRedeemsTheTypedCodeAndTheCouponShows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		User referrer = ServerUtilities.registerUser(app, "referrer@example.com", "1111");
		String code = new UserClient(app, referrer).checkReferrerStatus(referrer, 0).getReferralCode();
		assertNotNull(code);

		// the user, with a verified phone and the referral switch on, as the first run and the
		// phone verification leave them
		User user = ServerUtilities.registerUser(app, "friend@example.com", "2222");
		ConnectionSource conn = ((DataHelper) BraneVexHelperManager.getHelper(app,
				BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource();
		user.setPassword(Utils.encryptPassword("2222"));
		DaoFactory.getUserDao(conn).create(user);
		Contact me = new Contact();
		me.setPhoneNumber("+919800000001");
		me.setName("Me");
		me.setIsMe(true);
		me.setVerified(true);
		DaoFactory.getContactDao(conn).create(me);
		AppProperty referral = new AppProperty();
		referral.setName("referral.enabled.new");
		referral.setValue("true");
		DaoFactory.getAppPropertyDao(conn).createOrUpdate(referral);
		BraneVexHelperManager.releaseHelper();
		Utils.putString(app, "user_id", user.getId());
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("2222");

		controller = Robolectric.buildActivity(MoneyViewCreditsActivity.class).setup().visible();
		MoneyViewCreditsActivity credits = controller.get();
		settle(2000);
		ShadowApplication shadowApp = Shadow.extract(app);
		while (shadowApp.getNextStartedService() != null) {
			// the services the screen started on the way up are not the point
		}
		((EditText) credits.findViewById(R.id.referralCodeET)).setText(code);
		credits.findViewById(R.id.getCreditBtn).performClick();

		Intent redeem = shadowApp.getNextStartedService();
		assertEquals(ReferralRedemptionService.class.getName(), redeem.getComponent().getClassName());
		Robolectric.buildIntentService(ReferralRedemptionService.class, redeem).create().startCommand(0, 1);
		// the stand-in's answer: the code was another user's, redeemed for the first time
		String answer = null;
		for (int i = 0; i < 100 && answer == null; i++) {
			settle(100);
			for (Intent sent : shadowApp.getBroadcastIntents()) {
				if (sent.getAction() != null && sent.getAction().startsWith("ACTION_REFERRAL_REDEEM")) {
					answer = sent.getAction();
				}
			}
		}
		assertEquals("ACTION_REFERRAL_REDEEM_SUCCESS", answer);

		// the referral-data sync that the service asked for, as the sync adapter runs it
		SyncUtils.syncReferralDataOnly(app, ((DataHelper) BraneVexHelperManager.getHelper(app,
				BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource(), user);
		settle(2000);
		String coupon = server.get().rows(user.getId(), "coupons").get(0).getAsJsonObject().get("couponCode").getAsString();
		assertEquals(coupon, ((TextView) credits.findViewById(R.id.voucher_code)).getText().toString());
	}

	/** Job 95: after the redemption the coupon shows, without the spinner and the "Get credit" form. */
	@Test
	public void afterTheRedemptionOnlyTheCouponShows() throws Exception {
		getCreditRedeemsTheTypedCodeAndTheCouponShows();
		MoneyViewCreditsActivity credits = controller.get();
		View coupon = credits.findViewById(R.id.voucher_code);
		assertTrue(coupon.isShown() && coupon.getHeight() > 0);
		assertFalse(credits.findViewById(R.id.progressBarVC).isShown());
		assertFalse(credits.findViewById(R.id.getCreditBtn).isShown());
		assertFalse(credits.findViewById(R.id.referralCodeET).isShown());
	}
}
