/*
 * Callback that reports which item the user selected, by its integer id.
 */
package com.branevex;

public interface ItemSelectionListener {
    public void onItemSelected(int itemId);
}
