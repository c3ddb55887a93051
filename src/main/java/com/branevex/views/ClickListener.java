/*
 * Callback run by ItemClickListener after a grid item becomes selected.
 */
package com.branevex.views;

public interface ClickListener {

	void onClick();

}
