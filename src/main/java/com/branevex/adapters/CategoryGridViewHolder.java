/*
 * Binds one category to a grid cell: its name, its icon, a tinted circle background and a grey
 * highlight when it matches the adapter's selected name. Customized categories load their icon
 * from a file in app storage. Built-in ones look up a drawable resource whose name is derived from
 * the icon file name. Both paths fall back to icon_lg_cat_unknown, and the type label is always
 * cleared.
 */
package com.branevex.adapters;

import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.Category;
import com.branevex.utils.AppStorage;
import com.branevex.whizlib.R;

import java.io.File;

final class CategoryGridViewHolder
{
    final CategoryGridAdapter adapter;
    private ImageView iconView;
    private TextView nameView;
    private View root;
    private TextView typeView;
    CategoryGridViewHolder(final CategoryGridAdapter adapter, final View view) {
        this.adapter = adapter;
        this.typeView = (TextView)view.findViewById(R.id.typeName);
        this.nameView = (TextView)view.findViewById(R.id.categoryName);
        this.iconView = (ImageView)view.findViewById(R.id.categoryIcon);
        this.root = view;
    }

    /**
     * A null category leaves the cell's previous contents as they were.
     */
    final void bind(final Category category) {
        if (category != null) {
            this.typeView.setText("");
            this.nameView.setText(category.getName());
            if (category.isCustomized()) {
                // Custom icons are files named "icon_lg_cat_" plus the category's icon file name,
                // used as is without cleaning.
                final File resolveFile = new AppStorage(this.adapter.activity).resolveFile("icon_lg_cat_" + category.getIconFileName(), false);
                if (!resolveFile.exists()) {
                    this.iconView.setImageResource(R.drawable.icon_lg_cat_unknown);
                }
                else {
                    this.iconView.setImageURI(Uri.parse(resolveFile.toURI().toString()));
                    final ViewGroup.LayoutParams layoutParams = this.iconView.getLayoutParams();
                    // Found files are sized to a square whose side comes from the device helper,
                    // using the view's top padding. Resource icons below wrap their content
                    // instead.
                    layoutParams.height = layoutParams.width = Utils.getIconDimensionOnDevice(this.adapter.activity, true, this.iconView.getPaddingTop());
                }
            }
            else {
                // The name is lower-cased, and every run of characters outside a-z and 0-9 is
                // removed. For example, "Food & Drink" becomes icon_lg_cat_fooddrink.
                final String resourceName = "icon_lg_cat_" + category.getIconFileName().toLowerCase().replaceAll("[^a-z0-9]+", "");
                final int identifier = this.adapter.activity.getResources().getIdentifier(resourceName, "drawable", this.adapter.activity.getPackageName());
                int iconResource;
                // getIdentifier returns 0 when no drawable of that name exists in this package.
                if (identifier == 0) {
                    iconResource = R.drawable.icon_lg_cat_unknown;
                }
                else {
                    iconResource = identifier;
                }
                this.iconView.setImageResource(iconResource);
                final ViewGroup.LayoutParams layoutParams = this.iconView.getLayoutParams();
                // Reset to WRAP_CONTENT because a recycled cell may still carry the fixed size set
                // for a custom icon.
                layoutParams.height = layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.iconView.setLayoutParams(layoutParams);
            }
            // The cast requires the icon view's background to be a LayerDrawable. The category's
            // colour code is passed along with the circle drawable id.
            Utils.prepareIconBackground((LayerDrawable)this.iconView.getBackground(), R.drawable.circle_dynamic_color, category.getColorCode());
            // Both branches set the background, so recycled cells drop a stale highlight. An empty
            // selectedName highlights nothing.
            if (!this.adapter.selectedName.isEmpty() && category.getName().equalsIgnoreCase(this.adapter.selectedName)) {
                this.root.setBackgroundColor(Color.parseColor("#D8D8D8"));
            }
            else {
                this.root.setBackgroundColor(0);
            }
        }
    }
}
