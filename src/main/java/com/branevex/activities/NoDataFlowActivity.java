/*
 * Runs a step-by-step flow for users without data, showing one fragment at a time in
 * R.id.container and tracking steps in its own fragments list and count instead of the
 * FragmentManager back stack. onCreate marks the flow as in progress and, unless a stored flag
 * says it is completed, shows the start fragment, or jumps to the bank question when the "lets go"
 * step was already seen. Each public show method pushes a new fragment, and a back press pops one
 * and shows the previous fragment again with an "onBack" argument.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.branevex.Utils;
import com.branevex.fragments.NoDataFragmentIsBankPresent;
import com.branevex.fragments.NoDataFragmentLinkPhoneToBank;
import com.branevex.fragments.NoDataFragmentNoSmsLinkPresent;
import com.branevex.fragments.NoDataFragmentSelectBank;
import com.branevex.fragments.NoDataFragmentStart;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class NoDataFlowActivity extends BaseActivity {


    /**
     * Key under which showSelectABank passes one of the two BANK_SELECTION_TYPE constants to
     * NoDataFragmentSelectBank.
     */
    public static final String BANK_SELECTION_TYPE = "BANK_SELECTION_TYPE";

    public static final int BANK_SELECTION_TYPE_SMS_BANKING_PRESENT = 0;
    public static final int BANK_SELECTION_TYPE_SMS_BANKING_NOT_PRESENT = 1;
    List<Fragment> fragments = new ArrayList<>();
    /**
     * count is the number of steps on the stack and starts at 1 for the start fragment, which
     * onCreate adds without calling pushFragmentToStack.
     */
    int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Utils.putBoolean(this,"PROPERTY_NODATA_FLOW_IN_PROGRESS",true);
        logEvent("No Data Screen");
        boolean nodataScreenCompleted = Utils.getBoolean(this, "PROPERTY_NODATA_FLOW_COMPLETED", false);
        boolean letsgoAlreadySeen = Utils.getBoolean(this,"PROPERTY_NODATA_FLOW_LETS_GO_FRGT_COMPLETED",false);
        // The start fragment goes on the stack without being shown, so the first screen is the
        // bank question, count becomes 2, and back returns to the start fragment.
        if (!nodataScreenCompleted && letsgoAlreadySeen) {
            NoDataFragmentStart noDataFragmentStart = new NoDataFragmentStart();
            fragments.add(noDataFragmentStart);
            showBankDetailsQuestionsFragment();
        } else if(!nodataScreenCompleted){
            NoDataFragmentStart noDataFragmentStart = new NoDataFragmentStart();
            fragments.add(noDataFragmentStart);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
            fragmentTransaction.replace(R.id.container, noDataFragmentStart);
            fragmentTransaction.commit();
        }

    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.no_data_flow);
    }


    public void showBankDetailsQuestionsFragment() {
        NoDataFragmentIsBankPresent noDataFragmentIsBankPresent = new NoDataFragmentIsBankPresent();
        pushFragmentToStack(noDataFragmentIsBankPresent);
    }

    @Override
    public void onBackPressed() {
        // At the first step the back press is ignored and the activity stays open, since
        // super.onBackPressed is never called.
        if(count > 1) {
            popFragmentFromStack();
        }
    }

    public void showLinkPhoneToBankFragment() {
        NoDataFragmentLinkPhoneToBank noDataFragmentLinkPhoneToBank = new NoDataFragmentLinkPhoneToBank();
        pushFragmentToStack(noDataFragmentLinkPhoneToBank);
    }


    public void showLinkSmsToBankFragment() {
        NoDataFragmentNoSmsLinkPresent noDataFragmentNoSmsLinkPresent = new NoDataFragmentNoSmsLinkPresent();
        pushFragmentToStack(noDataFragmentNoSmsLinkPresent);
    }

    public void showSelectABank(int type) {
        NoDataFragmentSelectBank noDataFragmentSelectBank = new NoDataFragmentSelectBank();
        Bundle bundle = new Bundle();
        bundle.putInt(BANK_SELECTION_TYPE, type);
        noDataFragmentSelectBank.setArguments(bundle);
        pushFragmentToStack(noDataFragmentSelectBank);
    }

    private void pushFragmentToStack(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragments.add(fragment);
        // count grows with the list, so after the start fragment and the bank question both the
        // list size and count are 2.
        count++;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    private void popFragmentFromStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: with count 3, index 2 is removed, count becomes 2, and fragments.get(1) is
        // shown again with reversed animations.
        fragments.remove(--count);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
        Fragment previousFragment = fragments.get(count -1);
        Bundle bd = new Bundle();
        bd.putBoolean("onBack", true);
        // The fragment being shown again gets a new arguments bundle holding only onBack=true,
        // which lets it tell a return apart from a first showing.
        previousFragment.setArguments(bd);
        fragmentTransaction.replace(R.id.container, previousFragment);
        fragmentTransaction.commit();
    }
}
