/*
 * Feeds a list of biller types to the list view of a biller-type selection dialog, one row per
 * type showing the type's name in upper case and an icon. The icon resource is looked up by name
 * at bind time, and its background layer is tinted with the type's color code. Rows are recycled
 * through a view holder kept in each row's tag, so only new rows are inflated.
 */
package com.branevex.fragments;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.BillerType;
import com.branevex.whizlib.R;

import java.util.List;

final class BillerTypeAdapter extends BaseAdapter {
    final SelectBillerTypeDialog dialog;
    private List<BillerType> billerTypes;
    private Context context;

    public BillerTypeAdapter(SelectBillerTypeDialog selectBillerTypeDialog, Context context, List list) {
        dialog = selectBillerTypeDialog;
        this.context = context;
        billerTypes = list;
    }

    @Override
    public final int getCount() {
        // A null list yields zero rows, so the list never calls getItem or getView for it.
        return billerTypes != null ? billerTypes.size() : 0;
    }

    @Override
    public final Object getItem(int i) {
        return billerTypes.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The id is just the row position.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        BillerTypeViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row reuses the holder stored
        // in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.biller_type_item, null);
            holder = new BillerTypeViewHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (BillerTypeViewHolder) view.getTag();
        }
        BaseActivity baseActivity = (BaseActivity) dialog.getActivity();
        BillerType billerType = billerTypes.get(i);
        String drawableName = billerType.getDrawable();
        // getIdentifier returns 0 when no drawable has that name.
        int identifier = baseActivity.getResources().getIdentifier(drawableName, "drawable", baseActivity.getPackageName());
        holder.iconView.setImageResource(identifier);
        holder.nameView.setText(billerType.getName().toUpperCase());
        // The icon's background must be a LayerDrawable, or this cast throws.
        Utils.prepareIconBackground((LayerDrawable) holder.iconView.getBackground(), R.drawable.circle_dynamic_color, billerType.getColorCode());
        return view;
    }
}
