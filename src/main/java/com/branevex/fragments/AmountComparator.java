/*
 * Comparator over CategoryTotal objects that puts larger totals before smaller ones.
 */
package com.branevex.fragments;

import com.branevex.CategoryTotal;

import java.util.Comparator;

// Sorts by total, highest first
final class AmountComparator implements Comparator
{
    final PeriodCategoryFragment fragment;

    AmountComparator(PeriodCategoryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        obj = (CategoryTotal)obj;
        // The arguments reach Double.compare in reverse order, so for totals 50 and 120 the result
        // is positive and 120 sorts first.
        return Double.compare(((CategoryTotal)obj1).getTotal(), ((CategoryTotal) (obj)).getTotal());
    }
}
