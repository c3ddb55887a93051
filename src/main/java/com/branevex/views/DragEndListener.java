/*
 * Handles the grid's s callback for CategoryGridRenderer: it deletes the dragged category when
 * deleteOnDrop is set, and queues an order save when the item moved or was deleted.
 */
package com.branevex.views;

import android.os.AsyncTask;

final class DragEndListener implements org.askerov.dynamicgrid.s {
	
	final CategoryGridRenderer renderer;
	
	DragEndListener(CategoryGridRenderer renderer) {
		this.renderer = renderer;
	}
	@Override
	public final void a() {
		renderer.gridView.c();
		if (renderer.deleteOnDrop && renderer.dragCategory != null) {
			renderer.adapter.removeItem(renderer.dragCategory);
			renderer.categories.remove(renderer.dragCategory);
			// Negating the weight marks the removed item, e.g. 4 becomes -4; SaveOrderCallable
			// writes it afterwards.
			renderer.dragCategory.setUserOrderPriorityWeight(renderer.dragCategory.getUserOrderPriorityWeight() * -1);
		}
		if ((renderer.dragTargetPosition >= 0 && renderer.dragTargetPosition != renderer.dragStartPosition) || renderer.deleteOnDrop) {
			// SERIAL_EXECUTOR runs the saves one at a time, in the order they were submitted.
			AsyncTask.SERIAL_EXECUTOR.execute(new SaveOrderRunnable(this));
		}
	}
	
}
