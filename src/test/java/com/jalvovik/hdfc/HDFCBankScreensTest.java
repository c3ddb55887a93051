package com.jalvovik.hdfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jalvovik.services.LBSManagerServiceNew;

import haibison.android.lockpattern.LockPatternActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Native screens that the bank's main screen and its page start: jobs 110 and 105. */
@RunWith(RobolectricTestRunner.class)
public class HDFCBankScreensTest {

	@Test
	public void mainScreenStartsTheNearbyOffersService() {
		HDFCBank bank = Robolectric.buildActivity(HDFCBank.class).setup().get();
		Intent started = ((ShadowActivity) Shadow.extract(bank)).getNextStartedService();
		assertEquals(LBSManagerServiceNew.class.getName(), started.getComponent().getClassName());
		// registered, so Android runs it
		assertNotNull(bank.getPackageManager().resolveService(started, 0));
	}

	@Test
	public void patternEntryOpensThePatternScreenAndItsResultReachesThePage() throws Exception {
		HDFCBank bank = Robolectric.buildActivity(HDFCBank.class).setup().get();
		bank.newPattern();
		ShadowLooper.idleMainLooper();
		ShadowActivity shadowBank = Shadow.extract(bank);
		ShadowActivity.IntentForResult started = shadowBank.getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);

		// a new pattern is drawn twice
		LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class, started.intent).setup().get();
		for (String cell : new String[] {"1", "2", "3", "6", "OK", "1", "2", "3", "6", "OK"}) {
			tap(screen, cell);
		}
		assertTrue(screen.isFinishing());
		ShadowActivity shadowScreen = Shadow.extract(screen);
		shadowBank.receiveResult(started.intent, shadowScreen.getResultCode(), shadowScreen.getResultIntent());

		String url = ((ShadowWebView) Shadow.extract(bank.appView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("javascript:onLockPattern( "));
		JSONObject result = new JSONObject(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1));
		assertEquals(1, result.getInt("requestCode"));
		assertTrue(result.getBoolean("ok"));
		assertEquals("1236", result.getString("pattern"));
	}

	/** "Unlock with pattern" with no pattern set: the page hands on "", and OK without drawing does not unlock. */
	@Test
	public void anEmptyDrawingDoesNotUnlock() {
		HDFCBank bank = Robolectric.buildActivity(HDFCBank.class).setup().get();
		bank.checkPattern("");
		ShadowLooper.idleMainLooper();
		LockPatternActivity screen = Robolectric.buildActivity(LockPatternActivity.class,
				((ShadowActivity) Shadow.extract(bank)).getNextStartedActivityForResult().intent).setup().get();
		tap(screen, "OK");
		assertFalse(screen.isFinishing());
	}

	private static void tap(Activity screen, String text) {
		ArrayList<View> views = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views) {
			if (view instanceof Button) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
