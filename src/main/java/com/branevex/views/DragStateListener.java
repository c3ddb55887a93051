/*
 * Registered on the grid by refresh; holds the renderer and declares no methods.
 */
package com.branevex.views;

final class DragStateListener implements org.askerov.dynamicgrid.r {

	final CategoryGridRenderer renderer;
	
	DragStateListener(CategoryGridRenderer renderer) {
		this.renderer = renderer;
	}
	
}
