/*
 * Receives the outer list position of a row swiped in ReimbursableAdapter.
 */
package com.branevex;

public interface ReimbursableItemListener {
    void onItemClick(final int position);
}
