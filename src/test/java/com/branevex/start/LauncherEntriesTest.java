package com.branevex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Each MAIN/LAUNCHER entry of the manifest starts, behind the Application the manifest names,
 * and shows its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherEntriesTest {

	@Test
	public void expenseManagerOffersTheDeviceAccountOnFirstRun() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.branevex.BraneVexApplication", context.getClass().getName());
		((ShadowAccountManager) Shadow.extract(AccountManager.get(context))).addAccount(new Account("user@example.com", "com.google"));
		Activity activity = Robolectric.buildActivity(ProgramStart.launcher(context, "expense")).setup().get();
		ProgramStart.settle(1000);
		List<String> texts = ProgramStart.visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>());
		assertEquals("com.branevex.activities.LauncherActivity", activity.getClass().getName());
		assertTrue(texts.toString(), texts.contains("user@example.com") && texts.contains("Create account"));
	}

	@Test
	public void bankAppShowsItsWebApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(ProgramStart.launcher(context, "bank")).setup().get();
		List<String> texts = ProgramStart.visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>());
		assertEquals("com.jalvovik.hdfc.HDFCBank", activity.getClass().getName());
		assertTrue(texts.toString(), texts.contains("[web page file:///android_asset/www/index.html]") && texts.contains("Example Bank"));
	}
}
