/*
 * Opens the bill history screen for one user biller when a card's history action is tapped. It
 * passes the user biller id, a period type derived from the biller's bill cycle, and the adapter's
 * label setting.
 */
package com.branevex;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.db.model.UserBiller;

final class BillHistoryListener implements View.OnClickListener {

    BillHistoryListener(BillsAdapter billsAdapter, UserBiller userBiller) {
        this.adapter = billsAdapter;
        this.biller = userBiller;
    }

    public final void onClick(View v) {

        Intent showHistoryIntent = new Intent(adapter.activity, UserBillsHistoryActivity.class);
        showHistoryIntent.putExtra("user_biller_id", biller.getId());
        showHistoryIntent.putExtra("period_type", Utils.getPeriodTypeFromBillCycle(biller.getBillCycle()));
        // Read at click time, so this value follows the latest updateData call rather than the
        // value at bind time.
        showHistoryIntent.putExtra("showBillerLabel", adapter.showLabels);
        adapter.activity.startActivity(showHistoryIntent);
    }

    final BillsAdapter adapter;

    final UserBiller biller;
}
