/*
 * Walks the user through splitting one spend inside a single fragment container. When
 * SPLIT_PERSONAL_DETAILS_TAKEN is false it starts with the personal-details fragment, otherwise it
 * goes straight to the new-group fragment. The save action drives the steps. On the details step
 * it swaps in the new-group fragment once the details are valid. On the group step it returns
 * whatever the fragment's hasValidSplit reports.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.fragments.BaseSplitSpendFragment;
import com.branevex.fragments.SplitNewGroupFragment;
import com.branevex.fragments.SplitPersonalDetailsFragment;
import com.branevex.whizlib.R;

public class SplitTransactionActivity extends BaseActivity {

    private int userTransactionId;

    public static final String TAG = "SplitTxnActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle parameters = getIntent().getExtras();
        // Bundle.getInt yields 0 when the key is absent; the extras themselves must exist.
        userTransactionId = parameters.getInt("USER_TRANSACTION_ID");
        if (!Utils.getBoolean(this, "SPLIT_PERSONAL_DETAILS_TAKEN",false)) {
            setTitle("Name/Phone Update");
            // A fragment is added only on a fresh start; after recreation the FragmentManager
            // restores the one already in the container, and adding another would stack a
            // duplicate.
            if (savedInstanceState == null) {
                SplitPersonalDetailsFragment fragment = new SplitPersonalDetailsFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.split_fragment_container, fragment).commit();
            }
        } else {
            setTitle("Split this Spend");
            if (savedInstanceState == null) {
                SplitNewGroupFragment fragment = new SplitNewGroupFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.split_fragment_container, fragment).commit();
            }
        }

        setSaveEnabled(true);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.split_expenses);
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        Log.d(TAG, "onSaveMenuItemClicked");
        boolean canQuit = true;
        // The cast requires that whatever occupies split_fragment_container is a
        // BaseSplitSpendFragment.
        BaseSplitSpendFragment fragment =
                (BaseSplitSpendFragment) getSupportFragmentManager().findFragmentById(R.id.split_fragment_container);
        if (fragment instanceof SplitPersonalDetailsFragment) {
            canQuit = fragment.hasValidSplit();
            if (canQuit) {
                SplitNewGroupFragment newGroupFragment = new SplitNewGroupFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.split_fragment_container, newGroupFragment).commit();
            }
            // Overrides the validity result, so the details step returns true whether the input
            // was valid or not; only the swap to the group fragment depends on it.
            canQuit = true;
        } else {
            canQuit = fragment.hasValidSplit();
        }
        return canQuit;
    }

}
