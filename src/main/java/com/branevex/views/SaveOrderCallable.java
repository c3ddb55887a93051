/*
 * Rewrites every category's weight from its adapter position, so earlier items get higher weights,
 * then saves the dragged category and clears it; saveOrder runs this inside one DAO batch.
 */
package com.branevex.views;

import com.branevex.db.CategoryDao;
import com.branevex.db.model.Category;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SaveOrderCallable implements Callable<Object> {
	
	final CategoryGridRenderer renderer;
	final CategoryDao dao;
	
	SaveOrderCallable(CategoryGridRenderer renderer, CategoryDao dao) {
		this.renderer = renderer;
		this.dao = dao;
	}

	@Override
	public final Object call() throws SQLException {
		int index = renderer.gridView.a() ? 1 : 0;
		int delIndexHack = 0;
		final int total = renderer.categories.size();
		final int totalWeight = renderer.categories.size() - 1;
		final int firstWeight = ((Category) renderer.adapter.getItem(0)).getUserOrderPriorityWeight();
		if (renderer.gridView.a()) {
			// Under a(), when item 0's weight is below the top value, weights start one higher so
			// that the loop can step over that weight.
			delIndexHack = firstWeight < totalWeight ? 1 : 0;
		}
		// weights are shifted by one until they reach the first item's weight
		while (index < total) {
			// E.g. 5 items with item 0 at weight 2 give weights 4, 3, 1 and 0 to items 1 to 4,
			// leaving 2 free. The loop count comes from categories but the items come from the
			// adapter, so both must hold the same items.
			if (delIndexHack > 0 && firstWeight == totalWeight - index + delIndexHack) {
				delIndexHack = 0;
			}
			Category category = (Category) renderer.adapter.getItem(index);
			category.setUserOrderPriorityWeight(totalWeight - index + delIndexHack);
			dao.update(category);
			index++;
		}
		if (renderer.dragCategory != null) {
			dao.update(renderer.dragCategory);
		}
		renderer.dragCategory = null;
		return null;
	}
	
}
