/*
 * Wraps another list adapter and inserts section header rows at the positions held in a
 * title-to-position map, with optional subtitles keyed by position. Every call maps a combined
 * list position back to the wrapped adapter by subtracting the number of headers that sit before
 * it. Header rows are built here from headerLayout and are always disabled. Section positions
 * count rows in the combined list, so they already include earlier headers.
 */
package com.branevex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branevex.utils.StringUtils;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class SectionedListAdapter<T> extends BaseAdapter {

    private BaseAdapter adapter;
    private Context context;
    private int headerLayout;
    private int titleId;
    private Map<String, Integer> sections;
    private int subtitleId;
    private Map<Integer, String> subtitles;

    public SectionedListAdapter(Context context, BaseAdapter adapter,
                                int headerLayout, int titleId, Map<String, Integer> sections,
                                int subtitleId, Map<Integer, String> subtitles) {
        this.context = context;
        this.adapter = adapter;
        this.sections = sections;
        this.headerLayout = headerLayout;
        this.titleId = titleId;
        this.subtitleId = subtitleId;
        this.subtitles = subtitles;
    }

    /**
     * Only swaps the maps and does not notify observers, so call notifyDataSetChanged afterwards
     * for the list to re-read counts and rows.
     */
    public void updateSections(Map<String, Integer> sections, Map<Integer, String> subtitles) {
        this.sections = sections;
        this.subtitles = subtitles;
    }

    @Override
    public int getCount() {
        // For example, 4 wrapped items with headers at 0 and 3 give 6 rows.
        return adapter.getCount() + sections.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewHolder holder = null;

        switch (getItemViewType(position)) {
            case 0:
                // A header view carries its TextViewHolder as its tag. Separate view types ensure
                // that only a header view is recycled here and only wrapped views are passed to
                // the wrapped adapter.
                if (convertView == null) {
                    holder = new TextViewHolder();
                    convertView = View.inflate(context, headerLayout, null);
                    holder.text = (TextView) convertView.findViewById(titleId);
                    // A subtitleId of 0 or less means the header has no subtitle view, so
                    // holder.subtitle stays null and subtitles are skipped.
                    if (subtitleId > 0) {
                        holder.subtitle = (TextView) convertView.findViewById(subtitleId);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (TextViewHolder) convertView.getTag();
                }
                break;
            default:
                convertView = adapter.getView(toAdapterPosition(position), convertView, parent);
        }

        // holder is set only for header rows.
        if (holder != null) {
            // text of a section item
            String sectionText = "";
            // The title comes from a linear scan for the entry whose value equals this position.
            // If no entry matches, the header text is empty.
            Set<Entry<String, Integer>> entrySet = sections.entrySet();
            for (Entry<String, Integer> entry : entrySet) {
                if (entry.getValue() == position) {
                    sectionText = entry.getKey();
                    break;
                }
            }
            holder.text.setText(sectionText);

            if (holder.subtitle != null && subtitles != null) {
                // Subtitles are keyed by combined position. A missing or empty subtitle hides the
                // view, so a recycled header never shows a stale one.
                String eachSubtitle = subtitles.get(position);
                if (StringUtils.isNotEmpty(eachSubtitle)) {
                    holder.subtitle.setText(eachSubtitle);
                    holder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitle.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Any header is a disabled row, so all items are enabled only when there are no sections.
        return adapter.areAllItemsEnabled() && sections.size() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        int wrappedItemPosition = toAdapterPosition(position);
        // Wrapped types are shifted up by one so they never collide with header type 0. For
        // example, wrapped type 0 becomes 1.
        return sections.values().contains(position)
               ? 0 : adapter.getItemViewType(wrappedItemPosition) + 1;
    }

    @Override
    public int getViewTypeCount() {
        // section header + wrapped adapter's view types count
        return 1 + adapter.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        if (sections.values().contains(position)) {
            return false;
        }
        int wrappedItemPosition = toAdapterPosition(position);
        return adapter.isEnabled(wrappedItemPosition);
    }

    /**
     * Counts headers strictly before the position. With headers at 0 and 3, position 4 maps to 4 -
     * 2 = 2 and position 1 maps to 0. For a header position such as 3, the result (3 - 1 = 2) is
     * the wrapped item right after it.
     */
    private int toAdapterPosition(int position) {
        int count = 0;
        Set<Entry<String, Integer>> entrySet = sections.entrySet();
        for (Entry<String, Integer> entry : entrySet) {
            if (entry.getValue() < position) {
                count++;
            }
        }
        return position - count;
    }

    @Override
    public T getItem(int position) {
        // For a header position this returns the wrapped item that follows the header.
        return (T) adapter.getItem(toAdapterPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(toAdapterPosition(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapped adapter is notified first so its count is current when this adapter's
        // observers re-read getCount.
        adapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

}
