/*
 * Callback through which SelectColorConfirmListener hands the picked colour to the host.
 */
package com.branevex.dialog;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
