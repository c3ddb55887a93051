/*
 * Drives a reorderable grid of categories for one category type at a time, backed by a shared map
 * of per-type CategoryGridState. refresh rebuilds the adapter and registers the package's drag,
 * click and long-press listeners, which read and write this renderer's package-private fields
 * directly. The drag fields record where a drag began and ended, so DragEndListener can decide
 * whether to persist a new order, which saveOrder writes in one DAO batch through
 * SaveOrderCallable. Call setCategoryType before refresh, and call refresh before selecting,
 * adding or saving, because those steps use the adapter that refresh creates.
 */
package com.branevex.views;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.adapters.CategoryGridAdapter;
import com.branevex.cache.DataCache;
import com.branevex.db.CategoryDao;
import com.branevex.db.model.Category;
import com.branevex.utils.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgrid.DynamicGridView;

public final class CategoryGridRenderer {
	
	/**
	 * Keyed by category type; refresh and selectPosition look up the entry for categoryType, so
	 * that key must be present or they throw NullPointerException.
	 */
	private Map<String, CategoryGridState> categoryStates;
	/**
	 * Read by DragEndListener: when true, the dragged category is removed and an order save runs
	 * even if the item did not move.
	 */
	boolean deleteOnDrop = false;
	int dragTargetPosition = -1;
	int dragStartPosition = -1;
	/**
	 * Item id of the highlighted cell, -1 when none; used to clear the old highlight before a new
	 * one is set.
	 */
	long selectedItemId = -1;
	int selectedPosition = -1;
	Rect bounds = new Rect();
	int[] screenLocation = new int[2];
	List<Category> categories;
	private String categoryType = "expense";
	DynamicGridView gridView;
	CategoryGridAdapter adapter;
	BaseActivity activity;
	Category dragCategory;
	Category selectedCategory;
	ClickListener clickListener;

	public CategoryGridRenderer(BaseActivity activity, DynamicGridView gridView, Map<String, CategoryGridState> categoryStates) {
		this.activity = activity;
		this.gridView = gridView;
		this.categoryStates = categoryStates;
	}
	
	public final void refresh() {
        gridView.a(true);
        // Drops all drag and selection state, since positions and ids from the old adapter no
        // longer apply to the rebuilt one.
        dragTargetPosition = -1;
        dragStartPosition = -1;
        selectedItemId = -1;
        selectedCategory = null;
        dragCategory = null;
        selectedPosition = -1;
        gridView.c(categoryStates.get(categoryType).deleteEnabled);
        gridView.b(categoryStates.get(categoryType).reorderEnabled);
        categories = categoryStates.get(categoryType).categories;
        categories = Utils.populateUserOrderPriorityWeight(categories);
        // Reversed in place before the adapter is built, so the grid shows the list in the
        // opposite order.
        Collections.reverse(categories);
        // Column count comes from a stored int preference, falling back to
        // Utils.getDefaultColumnCount; the adapter is given the same count.
        int numCols = Utils.getInt(activity, "DynamicCategoryGridRenderer_cols_number", Utils.getDefaultColumnCount(activity));
        gridView.setNumColumns(numCols);
        adapter = new CategoryGridAdapter(activity, categories, numCols);
        gridView.setAdapter(adapter);
        // Each listener receives this renderer and mutates its fields, so all of them share one
        // drag and selection state.
        gridView.a(new DragEndListener(this));
        gridView.a(new DragListener(this));
        gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
        gridView.setOnItemClickListener(new ItemClickListener(this));
        gridView.a(new DragStateListener(this));
    }
	
	public final Category getSelectedCategory() {
		return selectedCategory;
	}

	public final void selectPosition(int position) {
		View selectedView = gridView.a(gridView.getItemIdAtPosition(position));
		// The previous highlight is cleared only if that item still has a view.
		if (selectedItemId > -1 && gridView.a(selectedItemId) != null) {
			gridView.a(selectedItemId).setBackgroundColor(Color.TRANSPARENT);
		}
		selectedItemId = gridView.getItemIdAtPosition(position);
		// The position is also stored in the shared state for the current category type.
		categoryStates.get(categoryType).selectedPosition = position;
		selectedView.setBackgroundColor(Color.parseColor("#D8D8D8"));
		selectedPosition = position;
		selectedCategory = (Category) adapter.getItem(position);
	}

	public final void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public final void addCategory(final String categoryId) {
		if (StringUtils.isEmpty(categoryId)) return;
		Category category = DataCache.getInstance(activity).getCategoriesById().get(categoryId);
		if (category != null) {
			// Under gridView.a() slot 0 is skipped, matching ItemLongClickListener and
			// SaveOrderCallable, so the new item goes to slot 1.
			int insertIndex = gridView.a() ? 1 : 0;
			// The weight is one above the weight of the item now at the insert slot, and at least
			// 1; e.g. 5 gives 6, while -3 gives -2 and is raised to 1.
			int newUserOrderPriorityWeight = ((Category) adapter.getItem(insertIndex)).getUserOrderPriorityWeight() + 1;
			category.setUserOrderPriorityWeight(newUserOrderPriorityWeight > 0 ? newUserOrderPriorityWeight : 1);
			adapter.addItem(insertIndex, category);
			categories.add(insertIndex, category);
			// Posted so the selection runs on a later message of this thread's looper, after the
			// grid has seen the insert; the DAO update runs on the thread pool instead.
			new Handler().post(new SelectPositionRunnable(this, insertIndex));
			 AsyncTask.THREAD_POOL_EXECUTOR.execute(new SaveCategoryRunnable(this, category));
		}
	}

	public final void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public final void saveOrder() {
		try {
			final CategoryDao categoryDao = DaoFactory.getCategoryDao(activity.getConnection());
			// All weight updates run inside one callBatchTasks call; the cache is refreshed only
			// if that call finishes, and any exception is logged and dropped.
			categoryDao.callBatchTasks(new SaveOrderCallable(this, categoryDao));
			DataCache.getInstance(activity).refresh();
		} catch (Exception e) {
			Log.e("CategoryGridRenderer", "Failed to save category order", e);
		}
	}
	
}
