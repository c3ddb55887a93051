/*
 * Wraps another BaseAdapter and interleaves header rows into its list. sectionPositions maps each
 * header title to its position in the combined list, and toWrappedPosition turns a combined
 * position into the wrapped adapter's index by subtracting the headers before it. Headers are view
 * type 0 and disabled, while item types, enablement, ids and views come from the wrapped adapter.
 * Each header may show a subtitle from sectionSubtitles and, when its title parses as a month, a
 * date range derived from that month.
 */
package com.branevex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branevex.utils.StringUtils;
import com.branevex.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public final class SectionedAdapter<T> extends BaseAdapter {

    /**
     * These static formats are shared by every instance; titles must match "MMM yyyy" in the
     * default locale for a range to appear.
     */
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd");
    private Context context;
    private BaseAdapter wrappedAdapter;
    private Map<String, Integer> sectionPositions;
    /**
     * Keyed by header position in the combined list, not by title.
     */
    private Map<Integer, String> sectionSubtitles;
    private int headerLayout;
    private int titleId;
    private int subtitleId;
    private int rangeId;

    public SectionedAdapter(Context context, BaseAdapter wrappedAdapter,
			            int headerLayout, int titleId,
			            Map<String, Integer> sectionPositions,
			            int subtitleId, int rangeId,
			            Map<Integer, String> sectionSubtitles) {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
        this.sectionPositions = sectionPositions;
        this.headerLayout = headerLayout;
        this.titleId = titleId;
        this.subtitleId = subtitleId;
        this.rangeId = rangeId;
        this.sectionSubtitles = sectionSubtitles;
    }

    public void setSections(Map<String, Integer> sectionPositions, Map<Integer, String> sectionSubtitles) {
        this.sectionPositions = sectionPositions;
        this.sectionSubtitles = sectionSubtitles;
    }

    @Override
    public int getCount() {
        // Each header adds a row: 10 wrapped items and 3 sections give 13.
        return wrappedAdapter.getCount() + sectionPositions.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SectionViewHolder sectionViewHolder = null;
        switch (getItemViewType(position)) {
            case 0:
                // A new header view stores its holder as the tag; subtitle and range are looked up
                // only when their ids are positive, so an id of 0 leaves them null.
                if (convertView == null) {
                    sectionViewHolder = new SectionViewHolder();
                    convertView = View.inflate(context, this.headerLayout, null);
                    sectionViewHolder.title = (TextView) convertView.findViewById(this.titleId);
                    if (this.subtitleId > 0)
                        sectionViewHolder.subtitle = (TextView) convertView.findViewById(this.subtitleId);
                    if (this.rangeId > 0)
                        sectionViewHolder.range = (TextView) convertView.findViewById(this.rangeId);
                    convertView.setTag(sectionViewHolder);
                } else
                    sectionViewHolder = (SectionViewHolder) convertView.getTag();
                view = convertView;
                break;
            default:
                // Item rows pass null as the convert view, so the wrapped adapter never receives a
                // recycled row.
                view = wrappedAdapter.getView(toWrappedPosition(position), null, parent);
                break;
        }
        if (sectionViewHolder != null) {
            String sectionTitle = "";
            // Finds the title whose stored position equals this one; if none matches, the title
            // stays empty, the parse below fails and the range is cleared.
            for (Iterator<Map.Entry<String, Integer>> iterator = sectionPositions.entrySet().iterator(); iterator
                    .hasNext(); ) {
                Map.Entry<String, Integer> pair = iterator.next();
                if (pair.getValue() == position) {
                    sectionTitle = pair.getKey();
                    break;
                }
            }

            sectionViewHolder.title.setText(sectionTitle);
            Date startDate = null;
            try {
                // The range starts on day 25 of the month before the title's month: the start of
                // that month, minus one month, plus 24 days, at start of day, so a "Mar" title
                // starts at Feb 25.
                startDate = monthFormat.parse(sectionTitle);
                startDate = DateUtils.startOfMonth(startDate);
                startDate = DateUtils.addMonths(startDate, -1);
                startDate = DateUtils.addDays(startDate, 24);
                startDate = DateUtils.startOfDay(startDate);
            } catch (ParseException e) {
                // After a parse failure startDate stays null and the range is cleared.
                e.printStackTrace();
            }

            if (startDate != null && sectionViewHolder.range != null) {
                String startDateStr = dayFormat.format(startDate);
                // The end is one month after the start, minus one day, at end of day, so the
                // example above reads "Feb 25 - Mar 24".
                Date endDate = DateUtils.endOfDay(DateUtils.addDays(DateUtils.addMonths(startDate, 1), -1));
                String endDateStr = dayFormat.format(endDate);
                String range = startDateStr + " - " + endDateStr;
                sectionViewHolder.range.setText(range);

            } else if (sectionViewHolder.range != null) {
                sectionViewHolder.range.setText("");
            }

            // With no subtitle view or no subtitle map, the subtitle keeps whatever a recycled
            // header last showed.
            if (sectionViewHolder.subtitle != null && sectionSubtitles != null) {
                String subTitle = sectionSubtitles.get(position);
                if (StringUtils.isNotEmpty(subTitle)) {
                    sectionViewHolder.subtitle.setText(subTitle);
                    sectionViewHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    sectionViewHolder.subtitle.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }


    @Override
    public boolean areAllItemsEnabled() {
        // Any header makes this false, since headers are disabled.
        return wrappedAdapter.areAllItemsEnabled() && sectionPositions.size() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        int typeViewId = 0;
        int wrappedPosition = toWrappedPosition(position);
        // Header positions take type 0, so every wrapped type is shifted up by one, matching the
        // extra type counted in getViewTypeCount.
        if (sectionPositions.values().contains(position))
            typeViewId = 0;
        else
            typeViewId = wrappedAdapter.getItemViewType(wrappedPosition) + 1;
        return typeViewId;
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        if (sectionPositions.values().contains(position))
            return false;
        return wrappedAdapter.isEnabled(toWrappedPosition(position));
    }

    public T getItem(int position) {
        return (T) wrappedAdapter.getItem(toWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public void notifyDataSetChanged() {
        wrappedAdapter.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    /**
     * Counts headers at positions below this one; with headers at 0 and 3, position 4 maps to 2
     * and position 1 maps to 0.
     */
    private int toWrappedPosition(int position) {
        int sectionCount = 0;
        for (Iterator<Map.Entry<String, Integer>> iterator = sectionPositions.entrySet().iterator(); iterator
		        .hasNext(); ) {
            Map.Entry<String, Integer> pair = iterator.next();
            if (pair.getValue() < position) {
                sectionCount++;
            }
        }

        return position - sectionCount;
    }
}
