/*
 * Orders biller types by descending order value, so a larger order comes first; DataCache wraps it
 * in reverseOrder to get ascending order.
 */
package com.branevex.cache;

import com.branevex.db.model.BillerType;

import java.util.Comparator;

final class BillerTypeOrderComparator implements Comparator{
	BillerTypeOrderComparator(DataCache dataCache) {
		this.cache = dataCache;
	}
	final DataCache cache;
	
	@Override
	public final int compare(Object arg0, Object arg1){
		BillerType c1 = (BillerType)arg0;
		BillerType c2 = (BillerType)arg1;
		return c1.getOrder() < c2.getOrder() ? 1:
			   c1.getOrder() > c2.getOrder() ? -1:0;
	}
}
