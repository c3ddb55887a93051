package com.branevex.views;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.cache.DataCache;
import com.branevex.db.CategoryDao;
import com.branevex.db.model.Category;

/**
 * Persists one category off the UI thread.
 */
final class SaveCategoryRunnable implements Runnable {
	
	final CategoryGridRenderer renderer;
	final Category category;
	
	SaveCategoryRunnable(CategoryGridRenderer renderer, Category category) {
		this.renderer = renderer;
		this.category = category;
	}
	
	@Override
	public final void run() {
		try {
			CategoryDao categoryDao = DaoFactory.getCategoryDao(renderer.activity.getConnection());
			// On any exception the update is not applied, the cache is not refreshed, and the error is reported.
			categoryDao.update(category);
			DataCache.getInstance(renderer.activity).refresh();
		} catch (Exception e) {
			Log.e("CategoryGridRenderer", "Failed to save category", e);
		}
	}

}
