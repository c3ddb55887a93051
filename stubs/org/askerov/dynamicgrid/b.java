// Stand-in for DynamicGrid (askerov) with obfuscated names.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for DynamicGrid's BaseDynamicGridAdapter (obfuscated name): holds the grid's items in
 * order, with an id per item that stays the same when items move.
 */
public abstract class b extends BaseAdapter {

	private final Context context;
	private final List<Object> items = new ArrayList<Object>();
	private final Map<Object, Long> ids = new IdentityHashMap<Object, Long>();
	private final int columnCount;
	private long nextId;

	protected b(Context context, List<?> items, int columnCount) {
		this.context = context;
		this.columnCount = columnCount;
		for (Object item : items) {
			this.items.add(item);
			ids.put(item, nextId++);
		}
	}

	/** The context the adapter was made with. */
	public Context b() {
		return context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		Long id = position >= 0 && position < items.size() ? ids.get(items.get(position)) : null;
		return id != null ? id : -1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public void addItem(int position, Object item) {
		items.add(position, item);
		ids.put(item, nextId++);
		notifyDataSetChanged();
	}

	public void removeItem(Object item) {
		items.remove(item);
		ids.remove(item);
		notifyDataSetChanged();
	}

	/** Moves the item at from to position to. */
	void reorder(int from, int to) {
		items.add(to, items.remove(from));
		notifyDataSetChanged();
	}
}
