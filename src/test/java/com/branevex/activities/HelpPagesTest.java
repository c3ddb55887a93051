package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.branevex.db.BraneVexHelperManager;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.start.ProgramStart;
import com.branevex.whizlib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * The FAQ page, from the summary's drawer, and the terms, from the launcher's link: each shows its
 * page from the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

	@After
	public void tearDown() {
		BraneVexHelperManager.releaseHelper();
	}

	/** The next screen the activity started, past the passcode screens of its start. */
	private static Activity openNext(Activity from, Class<?> expected) {
		ShadowActivity shadow = Shadow.extract(from);
		Intent next;
		do {
			next = shadow.getNextStartedActivity();
		} while (next != null && !expected.getName().equals(next.getComponent().getClassName()));
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
	}

	private static String page(Activity activity) {
		WebView web = (WebView) activity.findViewById(R.id.faq_webview);
		return ((ShadowWebView) Shadow.extract(web)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void faqFromTheDrawerAndTermsFromTheLauncherShowTheirPages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		ProgramStart.settle(2000);
		while (((ShadowActivity) Shadow.extract(summary)).getNextStartedActivity() != null) {
		}
		ClearDataTest.tapDrawerEntry(summary, "FAQ");
		String faq = page(openNext(summary, FAQActivity.class));
		assertTrue(faq, faq.contains("Frequently asked questions") && faq.contains("transaction SMS"));

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ProgramStart.settle(500);
		launcher.findViewById(R.id.tnc_text).performClick();
		String terms = page(openNext(launcher, TnCActivity.class));
		assertTrue(terms, terms.contains("Terms of Use") && terms.contains("bank and biller SMS"));
	}
}
