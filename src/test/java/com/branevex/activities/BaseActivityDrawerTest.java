package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.branevex.whizlib.R;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityDrawerTest {

	/**
	 * A plain screen gets the navigation drawer from BaseActivity once its first load is done,
	 * and the drawer's FAQ entry opens the FAQ screen.
	 */
	@Test
	public void drawerOfASimpleScreenOpensFaq() throws Exception {
		AttributionTestActivity activity = Robolectric.buildActivity(AttributionTestActivity.class).setup().get();
		for (int i = 0; i < 100 && activity.asyncTask != null; i++) {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		}
		ListView drawerList = (ListView) activity.findViewById(R.id.left_drawer_list);
		assertNotNull(drawerList);
		int faq = -1;
		for (int i = 0; i < drawerList.getAdapter().getCount(); i++) {
			if ("FAQ".equals(((BaseActivity.DrawerItem) drawerList.getAdapter().getItem(i)).title)) {
				faq = i;
			}
		}
		while (((ShadowActivity) Shadow.extract(activity)).getNextStartedActivity() != null) {
			// screens started while the activity came up (the passcode set-up) are not the point
		}
		drawerList.performItemClick(drawerList.getAdapter().getView(faq, null, drawerList), faq, faq);
		Intent started = ((ShadowActivity) Shadow.extract(activity)).getNextStartedActivity();
		assertEquals(FAQActivity.class.getName(), started.getComponent().getClassName());
	}
}
