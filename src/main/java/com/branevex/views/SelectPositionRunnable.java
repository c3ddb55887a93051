/*
 * Deferred call to selectPosition, posted by addCategory so the selection runs after the inserted
 * item reaches the grid.
 */
package com.branevex.views;

final class SelectPositionRunnable implements Runnable {

	final CategoryGridRenderer renderer;
	final int position;
	
	SelectPositionRunnable(CategoryGridRenderer renderer, int position) {
		this.renderer = renderer;
		this.position = position;
	}
	
	@Override
	public final void run() {
		renderer.selectPosition(position);
	}

}
