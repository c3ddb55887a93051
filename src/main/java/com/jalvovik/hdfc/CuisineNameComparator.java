/*
 * Orders cuisine names alphabetically while ignoring case, so "chinese" sorts before "Indian";
 * both arguments must be Strings or compare throws ClassCastException.
 */
package com.jalvovik.hdfc;

import java.util.Comparator;

class CuisineNameComparator implements Comparator {
    final ShowOffersActivity.GetOffersTask task;

    CuisineNameComparator(ShowOffersActivity.GetOffersTask task) {
	this.task = task;
    }

    @Override
    public int compare(Object o1, Object o2) {
	return compareNames((String) o1, (String) o2);
    }

    public int compareNames(String name1, String name2) {
	return name1.compareToIgnoreCase(name2);
    }
}
