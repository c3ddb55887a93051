package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.branevex.whizlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReimbursementsTutorialTest {

	/**
	 * On the first visit the reimbursements screen shows its tutorial: a shade over the screen
	 * with a hole where the toolbar's "Reimbursed" action is.
	 */
	@Test
	public void firstVisitTutorialLeavesTheReimbursedActionUncovered() throws Exception {
		ReimbursementsActivity activity = Robolectric.buildActivity(ReimbursementsActivity.class).setup().visible().get();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		}
		View icon = activity.findViewById(R.id.reimbursed);
		assertNotNull(icon);
		assertTrue(icon.getWidth() > 0);
		DialogFragment tutorial = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SomeTag");
		assertNotNull(tutorial);
		View overlay = tutorial.getDialog().getWindow().getDecorView().findViewById(R.id.tutorial_view);
		assertNotNull(overlay);
		assertTrue(overlay.getWidth() > 0);

		Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(bitmap));
		int[] iconAt = new int[2];
		int[] overlayAt = new int[2];
		icon.getLocationOnScreen(iconAt);
		overlay.getLocationOnScreen(overlayAt);
		int x = iconAt[0] - overlayAt[0] + icon.getWidth() / 2;
		int y = iconAt[1] - overlayAt[1] + icon.getHeight() / 2;
		assertEquals(0, bitmap.getPixel(x, y) >>> 24);
		assertEquals(0xD9, bitmap.getPixel(5, overlay.getHeight() - 5) >>> 24);
	}
}
