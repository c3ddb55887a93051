package com.branevex.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleOverlayViewTest {

	private static final int SHADE = 0xD9000000;

	private static Bitmap render(CircleOverlayProperties step) {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CircleOverlayView view = new CircleOverlayView(activity, step, new TutorialCallback() {
			@Override
			public void dismissDialog() {
			}
		});
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void stepCircleIsCutOutOfTheShade() {
		// A 40 x 20 view with padding 50 gives a 90 px circle, radius 45.
		Bitmap overlay = render(new CircleOverlayProperties(100f, 120f, 40f, 20f, SHADE, "Add", 50, OverlayPosition.FAB));
		assertEquals(0, overlay.getPixel(100, 120));
		assertEquals(0, overlay.getPixel(100 + 43, 120));
		assertEquals(SHADE, overlay.getPixel(100 + 48, 120));
		assertEquals(SHADE, overlay.getPixel(5, 5));
	}

	@Test
	public void stepTextAndLabelsAppearOnTheFirstDraw() {
		Bitmap overlay = render(new CircleOverlayProperties(100f, 120f, 40f, 20f, SHADE, "Add", 50, OverlayPosition.FAB));
		int white = 0;
		for (int x = 0; x < overlay.getWidth(); x++) {
			for (int y = 0; y < overlay.getHeight(); y++) {
				if (overlay.getPixel(x, y) == 0xFFFFFFFF) {
					white++;
				}
			}
		}
		// the step text and SKIP are drawn in opaque white
		assertTrue(white > 0);
	}

	@Test
	public void highlightRectReplacesTheCircle() {
		CircleOverlayProperties step = new CircleOverlayProperties(100f, 120f, 40f, 20f, SHADE, "Add", 50, OverlayPosition.BOTTOM);
		step.highlightRect = new Rect(10, 10, 60, 30);
		Bitmap overlay = render(step);
		assertEquals(0, overlay.getPixel(20, 20));
		assertEquals(SHADE, overlay.getPixel(100, 120));
	}
}
