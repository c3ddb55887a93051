/*
 * Orders categories by ascending order priority weight; DataCache wraps it in
 * Collections.reverseOrder so each bucket list ends up with the highest weight first.
 */
package com.branevex.cache;

import com.branevex.db.model.Category;

import java.util.Comparator;

final class CategoryOrderComparator implements Comparator{
	CategoryOrderComparator(DataCache dataCache) {
		this.cache = dataCache;
	}
	final DataCache cache;
	
    /**
     * Compares categories by their order priority weight.
     */
	@Override
	public final int compare(Object arg0, Object arg1){
		Category c1 = (Category)arg0;
		Category c2 = (Category)arg1;
		// Equal weights compare as 0, and Collections.sort is stable, so tied categories keep
		// their existing order.
		return c1.getOrderPriorityWeight() < c2.getOrderPriorityWeight() ? -1:
			   c1.getOrderPriorityWeight() > c2.getOrderPriorityWeight() ?  1:0;
	}
}
