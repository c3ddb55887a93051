/*
 * Records drag positions on the renderer for DragEndListener: a(int) stores the start and clears
 * the target, and a(int, int) keeps the latest new position.
 */
package com.branevex.views;

import android.util.Log;

final class DragListener implements org.askerov.dynamicgrid.q {

	final CategoryGridRenderer renderer;
	
	DragListener(CategoryGridRenderer renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public final void a(int position) {
		renderer.dragStartPosition = position;
		// Cleared so that a drag which never moves leaves the target at -1 and triggers no save.
		renderer.dragTargetPosition = -1;
		Log.d("DynamicGridRenderer", "drag started at position " + position);
	}

	@Override
	public final void a(int origPos, int newPos) {
		Log.d("DynamicGridRenderer", String.format("drag item position changed from %d to %d", origPos, newPos));
		renderer.dragTargetPosition = newPos;
	}
	
}
