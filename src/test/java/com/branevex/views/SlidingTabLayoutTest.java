package com.branevex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidingTabLayoutTest {

	private static final int INDICATOR = 0xFF00FF00;

	private ViewPager pager;
	private SlidingTabLayout tabs;

	@Before
	public void setUp() {
		final Activity activity = Robolectric.setupActivity(Activity.class);
		pager = new ViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "Page " + position;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(activity);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		tabs = new SlidingTabLayout(activity);
		tabs.setSelectedIndicatorColors(INDICATOR);
		tabs.setViewPager(pager);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(tabs, new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(pager, new LinearLayout.LayoutParams(300, 300));
		activity.setContentView(root);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tappingATitleSelectsItsPage() {
		assertEquals(3, tabs.tabStrip.getChildCount());
		assertEquals("Page 2", ((TextView) tabs.tabStrip.getChildAt(2)).getText().toString());
		tabs.tabStrip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void indicatorFollowsThePagerAndEventsReachTheCallersListener() {
		final int[] selected = { -1 };
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected[0] = position;
			}
		});
		pager.setCurrentItem(1, false);
		assertEquals(1, selected[0]);

		View strip = tabs.tabStrip;
		Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
		strip.draw(new Canvas(bitmap));
		View first = tabs.tabStrip.getChildAt(0);
		View second = tabs.tabStrip.getChildAt(1);
		int bottom = strip.getHeight() - 1;
		assertEquals(INDICATOR, bitmap.getPixel((second.getLeft() + second.getRight()) / 2, bottom));
		assertNotEquals(INDICATOR, bitmap.getPixel((first.getLeft() + first.getRight()) / 2, bottom));
	}
}
