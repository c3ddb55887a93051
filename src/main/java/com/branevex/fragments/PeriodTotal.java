/*
 * Holds a running amount and item count, tied to the PeriodCategoryFragment that creates it.
 */
package com.branevex.fragments;

final class PeriodTotal
{
    double amount;
    int count;
    final PeriodCategoryFragment fragment;

    public PeriodTotal(PeriodCategoryFragment fragment)
    {
        this.fragment = fragment;
    }
}
