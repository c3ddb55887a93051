package com.branevex.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.Category;
import com.branevex.db.model.User;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.start.ProgramStart;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The category picker as the add transaction screen opens it: its add button takes the first free
 * custom slot to the add-category screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

	private DataHelper helper;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PasscodeLockManager.getInstance().init(app);
		PasscodeLockManager.getInstance().getPasscodeLock().setPasscode("1234");
		helper = (DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader);
		helper.clearDatabase();
		ConnectionSource conn = helper.getConnectionSource();
		User user = new User();
		user.setId("u1");
		user.setUsername("user@example.com");
		user.setEmail("user@example.com");
		DaoFactory.getUserDao(conn).createOrUpdate(user);
		Utils.putString(app, "user_id", "u1");
		DaoFactory.getCategoryDao(conn).createOrUpdate(Category.getDefaultCategory());
		// a free custom slot, as the reference data holds them: bucket "custom", type "other"
		Category slot = new Category();
		slot.setCategoryId("custom1");
		slot.setName("");
		slot.setBucketName("custom");
		slot.setType("other");
		slot.setOrderPriorityWeight(-1000);
		DaoFactory.getCategoryDao(conn).createOrUpdate(slot);
		DataCache.getInstance(app, true);
	}

	@After
	public void tearDown() {
		helper.clearDatabase();
		BraneVexHelperManager.releaseHelper();
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		}
	}

	@Test
	public void addButtonOfThePickerOpensTheAddScreenOnAFreeSlot() throws Exception {
		AddNeoTransactionActivity add = Robolectric.buildActivity(AddNeoTransactionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddNeoTransactionActivity.class).putExtra("source", "Txn View")).setup().get();
		settle();
		ShadowActivity addShadow = Shadow.extract(add);
		while (addShadow.getNextStartedActivity() != null) {
			// the passcode unlock started on the way up is not the point
		}
		ProgramStart.tap(add.findViewById(R.id.selectCategoryLayout));
		Intent pick = addShadow.getNextStartedActivity();
		assertEquals(SelectCategoryActivity.class.getName(), pick.getComponent().getClassName());

		SelectCategoryActivity picker = Robolectric.buildActivity(SelectCategoryActivity.class, pick).setup().get();
		settle();
		ShadowActivity pickerShadow = Shadow.extract(picker);
		while (pickerShadow.getNextStartedActivity() != null) {
		}
		picker.findViewById(R.id.add_category_button).performClick();

		Intent next = pickerShadow.getNextStartedActivity();
		assertEquals(AddCategoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("custom1", next.getStringExtra("cat_id"));
		assertEquals("expense", next.getStringExtra("cat_type"));
	}

	/**
	 * The picker opens while its background load runs: the load sorts the expense categories just
	 * as the screen goes through the cache's expense list on the main thread, the order that threw
	 * ConcurrentModificationException.
	 */
	@Test
	public void pickerOpensWhileItsCategoriesLoad() throws Exception {
		final List<Runnable> load = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable task) {
				load.add(task);
			}
		});
		Category travel = new Category() {
			@Override
			public int getUserOrderPriorityWeight() {
				// read on the main thread as the screen goes through the list: the load runs now
				while (!load.isEmpty()) {
					load.remove(0).run();
				}
				return super.getUserOrderPriorityWeight();
			}
		};
		travel.setCategoryId("travel");
		travel.setName("Travel");
		travel.setType("expense");
		travel.setBucketName("default");
		travel.setIconFileName("unknown");
		List<Category> expense = DataCache.getInstance(RuntimeEnvironment.getApplication()).getCategoriesByType("expense");
		expense.add(0, travel);
		try {
			SelectCategoryActivity picker = Robolectric.buildActivity(SelectCategoryActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), SelectCategoryActivity.class).putExtra("cat_type", "expense")).setup().get();
			settle();
			GridView grid = (GridView) picker.findViewById(R.id.dynamic_grid);
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				names.add(((Category) grid.getAdapter().getItem(i)).getName());
			}
			assertEquals(Arrays.asList("Travel"), names);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
			expense.remove(travel);
		}
	}
}
