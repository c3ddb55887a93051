/*
 * List adapter for categories, with an optional parallel list of subtitle strings matched by index
 * and one highlighted row. getView reuses rows through a CategoryViewHolder stored in the view's
 * tag and paints the selected row grey. removeCategory deletes from both lists at the same index
 * to keep them aligned. setSelectedPosition does not notify, so callers must refresh the list
 * themselves.
 */
package com.branevex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branevex.db.model.Category;
import com.branevex.whizlib.R;

import java.util.List;

public final class CategoryAdapter extends BaseAdapter
{
    List<Category> categories;
    Context context;
    /**
     * When present, it must have the same length and order as categories, because both lists are
     * read and removed by the same index.
     */
    List<String> subtitles;
    /**
     * A value of -1 means no row is highlighted.
     */
    private int selectedPosition;

    public CategoryAdapter(Context context, List<Category> categories, List<String> subtitles)
    {
        selectedPosition = -1;
        this.categories = categories;
        this.context = context;
        this.subtitles = subtitles;
    }
    
    public CategoryAdapter(Context context, List<Category> categories)
    {
        this(context, categories, null);
    }

    @Override
    public final int getCount()
    {
        return this.categories.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return this.categories.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        final CategoryViewHolder holder;
        if (convertView == null)
        {
            View inflated = LayoutInflater.from(this.context).inflate(R.layout.category_with_type, null);
            CategoryViewHolder newHolder = new CategoryViewHolder(this, inflated);
            inflated.setTag(newHolder);
            holder = newHolder;
            convertView = inflated;
        }
        else
        {
            holder = (CategoryViewHolder)convertView.getTag();
        }
        // Without subtitles, an empty string is bound, and the holder hides the meta line for
        // empty text.
        if (subtitles == null) {
            holder.bind((Category)getItem(position), "");
        } else {
            holder.bind((Category)getItem(position), subtitles.get(position));
        }
        // Both branches set a colour because rows are recycled. A reused row would otherwise keep
        // the grey of an earlier selection.
        if (selectedPosition == position) {
            convertView.setBackgroundColor(Color.parseColor("#D8D8D8"));
        } else {
            convertView.setBackgroundColor(0);
        }
        return convertView;
    }

    public final void removeCategory(Category category)
    {
        // indexOf matches using Category.equals. A category not in the list changes nothing, but
        // listeners are still notified.
        int index = this.categories.indexOf(category);
        if (index >= 0) {
            this.categories.remove(index);
            if (subtitles != null) {
                subtitles.remove(index);
            }
        }
        notifyDataSetChanged();
    }
    
    public final void setSelectedPosition(int position)
    {
        selectedPosition = position;
    }


}
