/*
 * Starts a drag on long press by storing the pressed category as the renderer's dragCategory and
 * passing the position to gridView.a.
 */
package com.branevex.views;

import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.Category;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final CategoryGridRenderer renderer;

	ItemLongClickListener(CategoryGridRenderer renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
		if (renderer.activity != null) {
			renderer.activity.logEvent("Category Grid Long Press");
		}
		// Slot 0 under a() and the last slot under b() never start a drag.
		if ((renderer.gridView.a() && position == 0) || (renderer.gridView.b() && position == renderer.adapter.getCount() - 1)) {
			return true;
		}
		renderer.dragCategory = (Category) renderer.adapter.getItem(position);
		renderer.gridView.a(position);
		// Returning true consumes the long press in every case.
		return true;
	}
	
}
