package com.branevex.views;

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
			// On any exception the update is dropped silently and the cache is not refreshed.
			categoryDao.update(category);
			DataCache.getInstance(renderer.activity).refresh();
		} catch (Exception e) {
		}
	}

}
