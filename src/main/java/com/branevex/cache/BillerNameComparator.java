/*
 * Orders billers by name using case-sensitive String comparison, while any biller named Others, in
 * any case, sorts after all the rest.
 */
package com.branevex.cache;

import com.branevex.db.model.Biller;

import java.util.Comparator;

final class BillerNameComparator implements Comparator{
	BillerNameComparator(DataCache dataCache) {
		this.cache = dataCache;
	}
	final DataCache cache;
	
	@Override
	public final int compare(Object arg0, Object arg1){
		Biller c1 = (Biller)arg0;
		Biller c2 = (Biller)arg1;
		return c1.getName().equalsIgnoreCase("Others") ? 1:
			   c2.getName().equalsIgnoreCase("Others") ? -1: c1.getName().compareTo(c2.getName());
	}
}
