/*
 * Binds a category to a list row for CategoryAdapter: its name, an optional meta line, an icon and
 * a tinted circle background. The meta text is shown only when non-empty and is removed from the
 * layout otherwise. Icons come from app storage for customized categories and from drawables named
 * after the icon file for the rest, with icon_lg_cat_unknown as the fallback. Row highlighting is
 * handled by the adapter, not here.
 */
package com.branevex.adapters;

import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.Category;
import com.branevex.utils.AppStorage;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;

final class CategoryViewHolder
{
    final CategoryAdapter adapter;
    private TextView metaView;
    private TextView nameView;
    private ImageView iconView;
    private View root;

    CategoryViewHolder(final CategoryAdapter adapter, final View view) {
        this.adapter = adapter;
        this.nameView = (TextView) view.findViewById(R.id.categoryName);
        this.metaView = (TextView) view.findViewById(R.id.categoryMeta);
        this.iconView = (ImageView) view.findViewById(R.id.categoryIcon);
        this.root = view;
    }

    /**
     * name is the subtitle text for the meta line, not the category's name. A null category leaves
     * the row untouched.
     */
    final void bind(final Category category, final String name) {
        if (category != null) {
            this.metaView.setText(name);
            // GONE rather than INVISIBLE, so an empty meta line takes up no space.
            if (StringUtils.isNotEmpty(name)) {
                this.metaView.setVisibility(View.VISIBLE);
            }
            else {
                this.metaView.setVisibility(View.GONE);
            }
            this.nameView.setText(category.getName());
            if (category.isCustomized()) {
                // The stored file name is "icon_lg_cat_" plus the raw icon file name. A missing
                // file falls back to the unknown icon.
                final File resolveFile = new AppStorage(this.adapter.context).resolveFile("icon_lg_cat_" + category.getIconFileName(), false);
                if (!resolveFile.exists()) {
                    this.iconView.setImageResource(R.drawable.icon_lg_cat_unknown);
                }
                else {
                    this.iconView.setImageURI(Uri.parse(resolveFile.toURI().toString()));
                    final ViewGroup.LayoutParams layoutParams = this.iconView.getLayoutParams();
                    // Only found files get the fixed square size from getIconDimensionOnDevice,
                    // which is based on the icon's top padding.
                    layoutParams.width = (layoutParams.height = Utils.getIconDimensionOnDevice(this.adapter.context, true, this.iconView.getPaddingTop()));
                }
            }
            else {
                // For example, an icon file name of "Bills/Utilities" gives
                // icon_lg_cat_billsutilities.
                final String resourceName = "icon_lg_cat_" + category.getIconFileName().toLowerCase().replaceAll("[^a-z0-9]+", "");
                final int identifier = this.adapter.context.getResources().getIdentifier(resourceName, "drawable", this.adapter.context.getPackageName());
                int iconResource;
                // An identifier of 0 means no drawable of that name exists in this package.
                if (identifier == 0) {
                    iconResource = R.drawable.icon_lg_cat_unknown;
                }
                else {
                    iconResource = identifier;
                }
                this.iconView.setImageResource(iconResource);
                final ViewGroup.LayoutParams layoutParams = this.iconView.getLayoutParams();
                // WRAP_CONTENT undoes any fixed size left by a custom icon on a recycled row.
                layoutParams.height = layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.iconView.setLayoutParams(layoutParams);
            }
            // The icon view's background must be a LayerDrawable, or this cast throws.
            Utils.prepareIconBackground((LayerDrawable) this.iconView.getBackground(), R.drawable.circle_dynamic_color, category.getColorCode());
        }
    }
}
