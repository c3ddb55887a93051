/*
 * Lists Category objects as rows with a name and a colored circular icon, holding the list and an
 * optional search text that setData swaps together. Rows keep their views in a CategoryViewHolder
 * tag for reuse. Customized categories take their icon from a file in app storage, others from a
 * bundled drawable derived from the icon file name, and both fall back to icon_lg_cat_unknown.
 */
package com.branevex;

import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.db.model.Category;
import com.branevex.utils.AppStorage;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.util.List;

public final class CategoryAdapter extends BaseAdapter {

  private final BaseActivity activity;

  private List<Category> categories;

  private String searchText;

  public CategoryAdapter(BaseActivity activity, List<Category> categoryList) {
    this.activity = activity;
    this.categories = categoryList;
  }

  /**
   * Only the fields change; the caller must call notifyDataSetChanged for the list to redraw.
   */
  public void setData(List<Category> categoryList, String searchText) {
    this.searchText = searchText;
    this.categories = categoryList;
  }

  @Override
  public int getCount() {
    return categories != null ? categories.size() : 0;
  }

  @Override
  public Category getItem(int position) {
    // A null list or a position at or past the end yields null instead of an exception.
    return categories != null && position < categories.size() ? categories.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CategoryViewHolder holder;
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(activity);
      convertView = inflater.inflate(R.layout.item_category, parent, false);
      holder = new CategoryViewHolder();
      holder.nameView = (TextView) convertView.findViewById(R.id.category_name);
      holder.iconView = (ImageView) convertView.findViewById(R.id.category_icon);
      convertView.setTag(holder);
    } else {
      holder = (CategoryViewHolder) convertView.getTag();
    }

    Category category = categories.get(position);
    // Non-empty search text sends the name through Utils.highlight with that text; otherwise the
    // plain name is shown.
    if (StringUtils.isNotEmpty(this.searchText)) {
      holder.nameView.setText(Utils.highlight(activity, this.searchText, category.getName()));
    } else {
      holder.nameView.setText(category.getName());
    }
    holder.customized = category.isCustomized();

    int catIconResId = R.drawable.icon_lg_cat_unknown;
    if (category.isCustomized()) {
      // The file is named "icon_lg_cat_" plus the category's icon file name, without lowercasing;
      // if it does not exist the unknown-category drawable is used.
      File iconFile = new AppStorage(activity).resolveFile("icon_lg_cat_"
          + category.getIconFileName(), false);
      if (iconFile.exists()) {
        holder.iconView.setImageURI(Uri.parse(iconFile.toURI().toString()));
      } else {
        holder.iconView.setImageResource(catIconResId);
      }
    } else {
      // The name is lowercased, then characters outside a-z and 0-9 are dropped: "Food-Drinks"
      // gives "icon_lg_cat_fooddrinks".
      String catIconFileName = "icon_lg_cat_"
          + category.getIconFileName().toLowerCase().replaceAll("[^a-z0-9]+", "");
      int resourceId = activity.getResources().getIdentifier(catIconFileName, "drawable",
          activity.getPackageName());
      // getIdentifier returns 0 for a name with no drawable, which leaves the unknown-category
      // icon in place.
      catIconResId = resourceId != 0 ? resourceId : catIconResId;
      holder.iconView.setImageResource(catIconResId);
    }
    // The icon view's background has to be a LayerDrawable, or this cast fails; it is prepared
    // with circle_dynamic_color and the category's color code.
    Utils.prepareIconBackground((LayerDrawable) holder.iconView.getBackground(),
        R.drawable.circle_dynamic_color, category.getColorCode());

    return convertView;
  }

}
