package com.branevex.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Contact;
import com.branevex.db.model.UserAccount;
import com.branevex.whizlib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplitAccountTransactionsFragmentTest {

	private static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		} while (System.currentTimeMillis() < end);
	}

	@After
	public void clearDatabase() {
		((DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				BraneVexHelperManager.defaultOpenHelperLoader)).clearDatabase();
		BraneVexHelperManager.releaseHelper();
	}

	/** The first month's card, added by the first refresh, loads and leaves its loading state. */
	@Test
	public void firstMonthCardFinishesLoading() throws Exception {
		SplitAccountTransactionsFragment fragment = splitScreen();

		View card = fragment.monthFragments.get(0).getView();
		assertEquals(View.GONE, card.findViewById(R.id.progress_bar).getVisibility());
	}

	/** A refresh after the first month's card is shown (as on coming back to the screen) keeps that one card. */
	@Test
	public void secondRefreshKeepsTheMonthCards() throws Exception {
		SplitAccountTransactionsFragment fragment = splitScreen();
		assertEquals(1, fragment.monthFragments.size());

		fragment.refreshData();

		assertEquals(1, fragment.monthFragments.size());
		assertEquals("Asha owes me", ((TextView) fragment.getView().findViewById(R.id.iOweLabel)).getText().toString());
	}

	/** The split screen for a contact who owes 200, with no split transactions yet, after its first load. */
	private static SplitAccountTransactionsFragment splitScreen() throws Exception {
		DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				BraneVexHelperManager.defaultOpenHelperLoader);
		Contact me = new Contact();
		me.setIsMe(true);
		me.setPhoneNumber("9000000001");
		DaoFactory.getContactDao(helper.getConnectionSource()).create(me);
		UserAccount account = new UserAccount();
		account.setId("split-asha");
		account.setUserId("u1");
		account.setType("user");
		account.setName("Asha");
		account.setCurrentBalance(200);
		DaoFactory.getUserAccountDao(helper.getConnectionSource()).create(account);
		BraneVexHelperManager.releaseHelper();

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SplitAccountTransactionsFragment fragment = new SplitAccountTransactionsFragment();
		Bundle args = new Bundle();
		args.putString("PROPERTY_SPLIT_USER_ACCOUNT_ID", account.getId());
		fragment.setArguments(args);
		fragment.userAccount = account;
		fragment.otherContact = new Contact();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle(1500);
		return fragment;
	}
}
