/*
 * Runs the renderer's saveOrder on the executor that DragEndListener submits it to.
 */
package com.branevex.views;

final class SaveOrderRunnable implements Runnable {

	final DragEndListener dragEndListener;
	
	SaveOrderRunnable(DragEndListener dragEndListener) {
		this.dragEndListener = dragEndListener;
	}
	
	@Override
	public final void run() {
		dragEndListener.renderer.saveOrder();
	}

}
