/*
 * Holds the views of one transaction row, so TransactionListAdapter looks them up once at
 * inflation and reads them back from the view tag on reuse.
 */
package com.branevex.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class TransactionRowHolder
{
    TextView amountView;
    TextView accountView;
    TextView dateView;
    TextView merchantView;
    TextView balanceView;
    TextView categoryNameView;
    ImageView categoryIcon;
    View labelIndicator;
    View divider;
    View refundMsgView;
}
