/*
 * Adapter listing transaction type names. Each row shows the name and, when the descriptions map
 * has a non-empty entry for that name, a second line with the description. The closed view and the
 * drop-down rows both go through bindView, so they look alike and recycle views the same way.
 */
package com.branevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;
import java.util.Map;

public final class TxnTypeAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private List<String> items;
    Map<String, String> descriptions;

    public TxnTypeAdapter(BaseActivity activity, List<String> items,
                          Map<String, String> descriptions) {
        super(activity, R.layout.txn_type_item, items);
        this.items = items;
        this.descriptions = descriptions;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // Counts the list held here, with a null list counting as zero.
        return items != null ? items.size() : 0;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View view, ViewGroup viewgroup) {
        // With a null or empty list the view is returned exactly as passed, possibly null.
        if (items != null && items.size() > 0) {
            if (view == null) {
                view = inflater.inflate(R.layout.txn_type_item, viewgroup, false);
            }
            TextView titleView = (TextView) view.findViewById(R.id.text1);
            TextView descriptionView = (TextView) view.findViewById(R.id.text2);

            titleView.setText(items.get(position));

            // Descriptions are looked up by the item's text, so the map must be non-null. A
            // missing key gives null and hides the line.
            String description = descriptions.get(items.get(position));
            // Visibility is set in both branches so a recycled row never keeps a previous
            // description.
            if (!StringUtils.isNotEmpty(description)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(description);
                descriptionView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }


}
