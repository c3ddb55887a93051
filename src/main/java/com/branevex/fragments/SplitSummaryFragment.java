/*
 * Shows one split-expense balance read from the fragment's arguments. The amount is printed
 * without its sign. A positive balance takes the credit color, and zero or a negative balance
 * takes the debit color with the label changed to "You owe". A tap anywhere on the view goes to
 * ShowSplitAccountsClickListener. loadData and refreshData are empty because all data arrives with
 * the arguments.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.whizlib.R;

public class SplitSummaryFragment extends BaseFragment {

	TextView totalOwedView;
	double splitTotalOwed;
	private TextView owedToYouView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = LayoutInflater.from(this.getActivity()).inflate(R.layout.split_summary_fragment, container, false);

		totalOwedView = (TextView) v.findViewById(R.id.totalOwed);
		owedToYouView = (TextView) v.findViewById(R.id.owedToYou);

		Bundle args = this.getArguments();
		// getArguments() must be non-null here. A missing key reads as 0.0, which lands in the
		// debit branch. For example, -25.0 prints as 25 in the debit color with "You owe".
		splitTotalOwed = args.getDouble("PROPERTY_SPLIT_TOTAL_OWED");

		// The sign is dropped from the text because the color and label already tell credit from
		// debit.
		if (splitTotalOwed < 0) {
			totalOwedView.setText(Utils.getCurrencyFormatNoDecimals().format(splitTotalOwed * -1));
		} else {
			totalOwedView.setText(Utils.getCurrencyFormatNoDecimals().format(splitTotalOwed));
		}

		if (splitTotalOwed > 0) {
			totalOwedView.setTextColor(getResources().getColor(R.color.credit_color));
		} else {
			totalOwedView.setTextColor(getResources().getColor(R.color.debit_color));
			owedToYouView.setText("You owe");
		}

		v.setClickable(true);
		v.setOnClickListener(new ShowSplitAccountsClickListener(this));
		return v;
	}
	
	@Override
	protected final void loadData() {}

	@Override
	public final void refreshData() {}
}
