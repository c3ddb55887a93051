package com.branevex.fragments;

import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.DateUtils;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Ranks billers by the first bill listed for each in billsByBiller, measured against a fixed
 * cutoff date.
 */
final class BillerDueDateComparator implements Comparator<UserBiller> {
    final UserBillBaseFragment billFragment;
    final Date dueDate;

    BillerDueDateComparator(UserBillBaseFragment userBillBaseFragment, Date dueDate1) {
        billFragment = userBillBaseFragment;
        dueDate = dueDate1;
    }

    // Orders billers by the state and due date of their latest bill
    @Override
    public int compare(UserBiller userBiller, UserBiller userBiller2) {
        List<UserBill> bills = billFragment.billsByBillerId.get(userBiller.getId());
        List<UserBill> bills2 = billFragment.billsByBillerId.get(userBiller2.getId());
        UserBill bill = null;
        if (bills != null && bills.size() > 0) {
            bill = bills.get(0);
        }
        UserBill bill2 = null;
        if (bills2 != null && bills2.size() > 0) {
            bill2 = bills2.get(0);
        }
        // A biller with no bills never counts as due.
        boolean firstDue = bill != null && DateUtils.isBeforeDay(bill.getDueDate(), dueDate);
        boolean secondDue = bill2 != null && DateUtils.isBeforeDay(bill2.getDueDate(), dueDate);
        // Two billers that are both due before the cutoff compare as equal.
        if (firstDue && secondDue) {
            return 0;
        }
        if (!firstDue) {
            if (secondDue) {
                return 1;
            }
            if (bill != null && bill2 != null) {
                // When neither is due, the lower status comes first; with equal status, a missing
                // due date on the first bill gives -1 unless the second bill also lacks one.
                if (bill.getStatus() > bill2.getStatus()) {
                    return 1;
                }
                if (bill.getStatus() >= bill2.getStatus() && bill.getDueDate() == null
                        && bill2.getDueDate() == null) {
                    return 0;
                }
                if (bill.getStatus() >= bill2.getStatus() && bill.getDueDate() != null) {
                    if (bill2.getDueDate() == null) {
                        return 1;
                    }
                    // Statuses 1 and 5 sort the latest due date first; every other status sorts
                    // the earliest first.
                    if (bill.getStatus() != 1 && bill.getStatus() != 5) {
                        return bill.getDueDate().compareTo(bill2.getDueDate());
                    }
                    return bill2.getDueDate().compareTo(bill.getDueDate());
                }
            } else if (bill != null) {
                return 1;
            } else if (bill2 == null) {
                return 0;
            }
        }
        // Every case not decided above puts the first biller ahead, including a first biller that
        // is due or has no bills while the second does.
        return -1;
    }
}
