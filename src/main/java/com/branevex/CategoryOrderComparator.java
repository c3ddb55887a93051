/*
 * Orders Category objects by getOrderPriorityWeight ascending, so lower weights sort first and
 * equal weights compare as 0.
 */
package com.branevex;

import com.branevex.db.model.Category;

import java.util.Comparator;

final class CategoryOrderComparator implements Comparator {
  public final int compare(Object obj1, Object obj2) {
    Category cat1 = (Category) obj1;
    Category cat2 = (Category) obj2;

    return cat1.getOrderPriorityWeight() < cat2.getOrderPriorityWeight() ? -1 : (cat1
        .getOrderPriorityWeight() > cat2.getOrderPriorityWeight() ? 1 : 0);
  }
}
