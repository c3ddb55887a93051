/*
 * Per-category-type data and flags that CategoryGridRenderer reads in refresh and updates on
 * selection.
 */
package com.branevex.views;

import com.branevex.db.model.Category;

import java.util.List;

public final class CategoryGridState {

	public List<Category> categories;
	public int selectedPosition = -1;
	public boolean deleteEnabled;
	public boolean reorderEnabled;

}
