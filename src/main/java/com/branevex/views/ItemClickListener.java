/*
 * Selects the tapped grid cell: it clears the old highlight, records the id, category and position
 * on the renderer, highlights the new view and calls the renderer's ClickListener.
 */
package com.branevex.views;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.Category;

final class ItemClickListener implements AdapterView.OnItemClickListener {

	final CategoryGridRenderer renderer;
	
	ItemClickListener(CategoryGridRenderer renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id1) {
		final Category category = (Category) parent.getItemAtPosition(position);
		category.getCategoryId();
		// Under b(), a click on the last adapter position is ignored and
		// leaves the selection unchanged.
		if (renderer.gridView.b() && position == parent.getCount() - 1) {
			return;
		}
		final long id = id1;
		// gridView.a may return no view for the old id, so the null check guards the reset.
		if (renderer.selectedItemId > -1) {
			final View selectedView = renderer.gridView.a(renderer.selectedItemId);
			if (selectedView != null) {
				selectedView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		renderer.selectedItemId = id;
		renderer.selectedCategory = category;
		// Unlike selectPosition, this does not update selectedPosition in the shared
		// CategoryGridState.
		renderer.selectedPosition = position;
		v.setBackgroundColor(Color.parseColor("#D8D8D8"));
		if (renderer.clickListener != null) {
			renderer.clickListener.onClick();
		}
	}
	
}
