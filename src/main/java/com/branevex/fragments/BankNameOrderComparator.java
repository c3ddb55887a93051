/*
 * Orders banks by name with case-sensitive String.compareTo, the same rule as BankNameComparator.
 * A null bank on either side compares as equal. The stored fragment reference plays no part in the
 * comparison.
 */
package com.branevex.fragments;

import com.branevex.db.model.Bank;

import java.util.Comparator;

final class BankNameOrderComparator implements Comparator {

    final NoDataFragmentSelectBank bankFragment;

    BankNameOrderComparator(NoDataFragmentSelectBank bankFragment) {
        this.bankFragment = bankFragment;
    }

    @Override
    public final int compare(Object object, Object object1) {
        Bank b1 = (Bank) object;
        Bank b2 = (Bank) object1;

        if (b1 != null && b2 != null) {
            return b1.getName().compareTo(b2.getName());
        } else {
            return 0;
        }
    }
}
