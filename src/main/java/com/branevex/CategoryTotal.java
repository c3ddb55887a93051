/*
 * Sums amounts for one Category starting from 0; addAmount accepts any double, so negative amounts
 * lower the total.
 */
package com.branevex;

import com.branevex.db.model.Category;

public final class CategoryTotal {

  Category category;

  double total = 0;

  public CategoryTotal(Category category) {
    this.category = category;
  }

  public final void addAmount(double amount) {
    total += amount;
  }

  public final Category getCategory() {
    return category;
  }

  public final double getTotal() {
    return total;
  }
}
