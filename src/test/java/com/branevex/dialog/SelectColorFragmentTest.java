package com.branevex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.branevex.activities.AddCategoryActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.whizlib.R;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

/**
 * The category screen's colour button opens the colour picker; the colour confirmed there becomes
 * the colour of the category on that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectColorFragmentTest {

	@Test
	public void confirmedColourGoesToTheCategoryOnScreen() {
		Application app = (Application) RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		Intent intent = new Intent(app, AddCategoryActivity.class).putExtra("cat_type", "expense").putExtra("cat_id", "c1");
		AddCategoryActivity activity = Robolectric.buildActivity(AddCategoryActivity.class, intent).setup().get();
		idle();
		Button colorButton = (Button) activity.findViewById(R.id.add_category_color_button);
		colorButton.performClick();
		idle();
		SelectColorFragment dialog = (SelectColorFragment) activity.getSupportFragmentManager().findFragmentByTag("AddCategoryActivity.FRAGMENT_SELECT_COLOR");
		assertNotNull(dialog);
		ViewGroup layout = (ViewGroup) dialog.getView();
		ColorPicker picker = (ColorPicker) layout.getChildAt(0);
		picker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		picker.layout(0, 0, 400, 400);
		// a touch at the bottom of the hue ring picks yellow-green
		long now = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 375, 0));
		int chosen = picker.getColor();
		assertEquals(Color.HSVToColor(new float[] { 90, 1, 1 }), chosen);

		ViewGroup buttons = (ViewGroup) layout.getChildAt(1);
		buttons.getChildAt(1).performClick();
		idle();

		assertEquals("Edit Color", colorButton.getText().toString());
		assertEquals(chosen, ((Integer) field(activity, "categoryColor")).intValue());
	}

	private static Object field(Object target, String name) {
		try {
			java.lang.reflect.Field f = AddCategoryActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void idle() {
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
	}
}
