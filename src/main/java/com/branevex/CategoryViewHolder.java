/*
 * Caches a category row's name and icon views and whether its category is customized.
 */
package com.branevex;

import android.widget.ImageView;
import android.widget.TextView;

public final class CategoryViewHolder {
  TextView nameView;

  ImageView iconView;

  boolean customized;

  public final boolean isCustomized() {
    return customized;
  }
}
