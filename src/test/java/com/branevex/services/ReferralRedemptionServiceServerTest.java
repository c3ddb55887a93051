package com.branevex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.branevex.ServerUtilities;
import com.branevex.Utils;
import com.branevex.client.UserClient;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.start.ExpenseServerRule;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * Referral redemption through the expense server stand-in: another user's referral code redeems
 * once; the second redemption is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferralRedemptionServiceServerTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();

	private String redeem(Context context, String code) {
		Intent intent = new Intent(context, ReferralRedemptionService.class)
				.putExtra("Source", "Referral Link").putExtra("RC_KEY", code);
		Robolectric.buildIntentService(ReferralRedemptionService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = ((ShadowApplication) Shadow.extract((Application) RuntimeEnvironment.getApplication()))
				.getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void referralCodeRedeemsOnce() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		User referrer = ServerUtilities.registerUser(context, "referrer@example.com", "1111");
		String code = new UserClient(context, referrer).checkReferrerStatus(referrer, 0).getReferralCode();
		assertNotNull(code);

		User user = ServerUtilities.registerUser(context, "friend@example.com", "2222");
		DaoFactory.getUserDao(((DataHelper) BraneVexHelperManager.getHelper(context,
				BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource()).create(user);
		BraneVexHelperManager.releaseHelper();
		Utils.putString(context, "user_id", user.getId());

		assertEquals("ACTION_REFERRAL_REDEEM_SUCCESS", redeem(context, code));
		assertEquals("ACTION_REFERRAL_REDEEM_FAILED", redeem(context, code));
	}
}
