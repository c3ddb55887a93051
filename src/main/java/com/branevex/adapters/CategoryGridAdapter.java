/*
 * Grid adapter for category cells. The constructor passes the list and column count to the
 * superclass and keeps the activity for icon lookups. Each cell reuses a CategoryGridViewHolder
 * kept in the view's tag. That holder reads selectedName to decide which cell is highlighted.
 */
package com.branevex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.db.model.Category;
import com.branevex.whizlib.R;

import java.util.List;

public final class CategoryGridAdapter extends org.askerov.dynamicgrid.b
{
    Activity activity;
    /**
     * An empty string means no cell is highlighted. The holder compares names against it without
     * regard to case.
     */
    String selectedName;

    public CategoryGridAdapter(final Activity activity, final List<?> list, final int columnCount) {
        super(activity, list, columnCount);
        this.activity = activity;
        this.selectedName = "";
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final CategoryGridViewHolder categoryGridViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.b()).inflate(R.layout.category_with_type, null);
            convertView.setTag(categoryGridViewHolder = new CategoryGridViewHolder(this, convertView));
        }
        else {
            categoryGridViewHolder = (CategoryGridViewHolder)convertView.getTag();
        }
        categoryGridViewHolder.bind((Category)this.getItem(position));
        return convertView;
    }
}
