/*
 * Orders Category objects ascending by getUserOrderPriorityWeight, so lower weights sort first and
 * equal weights compare as 0.
 */
package com.branevex;

import com.branevex.db.model.Category;

import java.util.Comparator;

final class UserOrderComparator implements Comparator {
  public final int compare(Object obj1, Object obj2) {
    Category cat1 = (Category) obj1;
    Category cat2 = (Category) obj2;

    return cat1.getUserOrderPriorityWeight() < cat2.getUserOrderPriorityWeight() ? -1 : (cat1
        .getUserOrderPriorityWeight() > cat2.getUserOrderPriorityWeight() ? 1 : 0);
  }
}
