/*
 * Orders categories by ascending user order priority weight; DataCache reverses it so each type's
 * list is sorted with the highest weight first.
 */
package com.branevex.cache;

import com.branevex.db.model.Category;

import java.util.Comparator;

public final class CategoryUserOrderComparator implements Comparator{
	/**
	 * The public no-argument constructor lets code outside the package create one without a
	 * DataCache.
	 */
	public CategoryUserOrderComparator() {
		this(null);
	}

	CategoryUserOrderComparator(DataCache dataCache) {
		this.cache = dataCache;
	}
	final DataCache cache;
	
    /**
     * Compares categories by their user order priority weight.
     */
	@Override
	public final int compare(Object arg0, Object arg1){
		Category c1 = (Category)arg0;
		Category c2 = (Category)arg1;
		return c1.getUserOrderPriorityWeight() < c2.getUserOrderPriorityWeight() ? -1:
			   c1.getUserOrderPriorityWeight() > c2.getUserOrderPriorityWeight() ?  1:0;
	}
}
