/*
 * Runs a three-step questionnaire: is a bank account present, is the phone linked to it, and is
 * SMS banking enabled, with each question shown only after a yes to the one before. Every answer
 * is saved through Utils as a completed flag and a Yes/No selection, and the four outcome flags
 * record which ending applies. proceed() then either opens SummaryActivity and finishes the flow
 * activity, or asks the flow activity to show bank selection. On a fresh visit, saved answers are
 * replayed, and if proceed had been clicked before, the flow jumps straight on; the onBack
 * argument suppresses that replay and the analytics events.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.branevex.Utils;
import com.branevex.activities.NoDataFlowActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

public class NoDataFragmentIsBankPresent extends BaseFragment implements CompoundButton.OnCheckedChangeListener{

    static String TAG = "NoDataFragmentIsBankPresent";
    RadioButton bankYesRadio, bankNoRadio,phoneYesRadio, phoneNoRadio, smsYesRadio, smsNoRadio;
    RadioGroup bankRadioGroup,phoneRadioGroup,smsRadioGroup;
    Button proceedButton;

    LinearLayout phoneLinkedLayout;
    LinearLayout smsBankingLayout;

    private NoDataFlowActivity flowActivity;
    /**
     * True when the fragment was opened with onBack. It suppresses restoring answers and event
     * logging until backCounter reaches three.
     */
    boolean onBack=false;
    int  backCounter=0;
    /**
     * Outcome flags, read by proceed() in this order. Each terminal answer sets one of them true
     * and clears the other three, while yes answers to the first two questions leave them
     * untouched.
     */
    boolean noBankPresent=false,
	    	phoneNotLinked=false,
	    	noSmsLinkPresent=false,
	    	smsLinkPresent=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_data_ask_bank_phone_sms, container, false);

        Bundle args = getArguments();
        // Without arguments, getArguments() returns null, the resulting exception is swallowed and
        // onBack stays false; a missing key also yields false.
        try{
        	onBack = args.getBoolean("onBack");
        }catch(Exception e){}
        bankYesRadio = (RadioButton) view.findViewById(R.id.radio_is_bank_account_present_yes);
        bankNoRadio = (RadioButton) view.findViewById(R.id.radio_is_bank_account_present_no);
        phoneYesRadio  = (RadioButton) view.findViewById(R.id.radio_is_phone_linked_yes);
        phoneNoRadio  = (RadioButton) view.findViewById(R.id.radio_is_phone_linked_no);
        smsYesRadio  = (RadioButton) view.findViewById(R.id.radio_sms_banking_enabled_yes);
        smsNoRadio  = (RadioButton) view.findViewById(R.id.radio_sms_banking_enabled_no);
        phoneLinkedLayout = (LinearLayout) view.findViewById(R.id.ll_is_phone_linked);
        smsBankingLayout = (LinearLayout) view.findViewById(R.id.ll_sms_banking_enabled);

        bankRadioGroup =(RadioGroup) view.findViewById(R.id.bankRadioGroup);
        phoneRadioGroup =(RadioGroup)  view.findViewById(R.id.phoneRadioGroup);
        smsRadioGroup =(RadioGroup) view.findViewById(R.id.smsRadioGroup);
        proceedButton = (Button) view.findViewById(R.id.proceedBtn);
        
        proceedButton.setOnClickListener(new NoDataBankPresentClickListener(this));
        
        try {
            flowActivity = (NoDataFlowActivity) getBaseActivity();
        } catch ( Exception e){
        	Log.e(TAG,"",e);
        }
        
    	// Set on every view creation, whatever the answers are.
    	Utils.putBoolean(flowActivity, "PROPERTY_NODATA_FLOW_LETS_GO_FRGT_COMPLETED", true);
        
        // Listeners are attached before the saved answers are restored, so each restoring
        // setChecked(true) runs onCheckedChanged and reapplies the same visibility changes and
        // saved values.
        bankYesRadio.setOnCheckedChangeListener(this);
        bankNoRadio.setOnCheckedChangeListener(this);
        phoneYesRadio.setOnCheckedChangeListener(this);
        phoneNoRadio.setOnCheckedChangeListener(this);
        smsNoRadio.setOnCheckedChangeListener(this);
        smsYesRadio.setOnCheckedChangeListener(this);

        if(!onBack){
        	boolean q1Completed = Utils.getBoolean(flowActivity,"PROPERTY_NODATA_FLOW_Q1_COMPLETED",false);	
        	boolean q2Completed = Utils.getBoolean(flowActivity,"PROPERTY_NODATA_FLOW_Q2_COMPLETED",false);
        	boolean q3Completed = Utils.getBoolean(flowActivity,"PROPERTY_NODATA_FLOW_Q3_COMPLETED",false);	
        	boolean proceedClicked  = Utils.getBoolean(flowActivity,"PROPERTY_NODATA_PROCEED_CLICKED",false);;
        	
        	if(q1Completed){
        		String value = Utils.getString(flowActivity, "PROPERTY_NODATA_FLOW_Q1_SELECTION", null);
        		if(StringUtils.isNotEmpty(value)){
        			if(value.equalsIgnoreCase("yes")){
        				bankYesRadio.setChecked(true);
        			}
        			else if(value.equalsIgnoreCase("no")){
        				bankNoRadio.setChecked(true);
        				// A no to the first question is terminal: if proceed was clicked on an
        				// earlier visit, the flow navigates on at once instead of waiting for the
        				// button.
        				if(proceedClicked){
        					noBankPresent=true;
        					phoneNotLinked=false;
        					noSmsLinkPresent=false;
        					smsLinkPresent=false;

        					proceed();
        				}
        			}
        		}
        	}
        	// The second and third answers are restored only when the prior restore checked yes,
        	// since their sections stay hidden otherwise. Restoring phone yes has already cleared
        	// the SMS group before the third answer is reapplied.
        	if(q2Completed && bankYesRadio.isChecked()){
        		String value = Utils.getString(flowActivity, "PROPERTY_NODATA_FLOW_Q2_SELECTION", null);
        		if(StringUtils.isNotEmpty(value)){
        			if(value.equalsIgnoreCase("yes")){
        				phoneYesRadio.setChecked(true);
        			}
        			else if(value.equalsIgnoreCase("no")){
        				phoneNoRadio.setChecked(true);
        				if(proceedClicked){
        					noBankPresent=false;
        					phoneNotLinked=true;
        					noSmsLinkPresent=false;
        					smsLinkPresent=false;
        					proceed();
        				}
        			}
        		}
        	}
        	if(q3Completed && phoneYesRadio.isChecked()){
        		String value = Utils.getString(flowActivity, "PROPERTY_NODATA_FLOW_Q3_SELECTION", null);
        		if(StringUtils.isNotEmpty(value)){
        			if(value.equalsIgnoreCase("yes")){
        				smsYesRadio.setChecked(true);
        				if(proceedClicked){
        					noBankPresent=false;
        					phoneNotLinked=false;
        					noSmsLinkPresent=false;
        					smsLinkPresent=true;
        					proceed();
        				}
        			}
        			else if(value.equalsIgnoreCase("no")){
        				smsNoRadio.setChecked(true);
        				if(proceedClicked){
        					noBankPresent=false;
        					phoneNotLinked=false;
        					noSmsLinkPresent=true;
        					smsLinkPresent=false;
        					proceed();
        				}
        			}
        		}
        	}
        	
        }


        return view;
    }
    /**
     * Acts on the first outcome flag that is set. No bank and unlinked phone each open
     * SummaryActivity with their own extra and finish the flow; SMS no and SMS yes call
     * showSelectABank with 1 and 0. Each path then saves PROCEED_CLICKED as true, so a later fresh
     * visit replays it. With no flag set, only the event is logged.
     */
    final void proceed(){
		// Carries only the source label for the analytics event at the end.
		Bundle bundle = new Bundle();
		if(noBankPresent){
			bundle.putString("source", "No Bank Present");
			Intent i = new Intent(flowActivity, SummaryActivity.class);
			i.putExtra("PROPERTY_NODATA_AFTER_FLOW", true);
        	// CLEAR_TOP removes any activities above an existing SummaryActivity in the task
        	// instead of stacking a new copy on top of them.
        	i.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			startActivity(i);
            flowActivity.finish();
            Utils.putBoolean(flowActivity,"PROPERTY_NODATA_PROCEED_CLICKED",true);
            
		}else if(phoneNotLinked){
			bundle.putString("source", "Not Phone Linked");
			Intent i = new Intent(flowActivity, SummaryActivity.class);
			i.putExtra("PROPERTY_NODATA_FLOW_PHONE_NOT_LINKED", true);
        	i.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			startActivity(i);
            flowActivity.finish();
            Utils.putBoolean(flowActivity,"PROPERTY_NODATA_PROCEED_CLICKED",true);
		}else if(noSmsLinkPresent){
			bundle.putString("source", "No Sms Link Present");
			Log.d(TAG, "Showing the fragment NoDataFragmentNoSmsLinkPresent");
            flowActivity.showSelectABank(1);
            Utils.putBoolean(flowActivity,"PROPERTY_NODATA_PROCEED_CLICKED",true);
            
		}else if(smsLinkPresent){
			bundle.putString("source", "Yes Sms Link Present");
			Log.d(TAG, "Showing the fragment NoDataFragmentNoSmsLinkPresent");
            flowActivity.showSelectABank(0);
            Utils.putBoolean(flowActivity, "PROPERTY_NODATA_PROCEED_CLICKED", true);
		}
        flowActivity.logEvent("No Data - Proceed Button", bundle);
    }

    @Override
    protected final void loadData() {

    }

    @Override
    public final void refreshData() {
    }

	/**
	 * Handles both checks and unchecks, since a RadioButton reports each state change. Every
	 * branch acts only when its button is now checked, so unchecks only count toward backCounter.
	 * Example: choosing bank no shows the proceed button, hides and clears the phone and SMS
	 * questions, sets noBankPresent, and saves Q1 as completed with "No".
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d(TAG,"buttonView:"+buttonView+", isChecked:"+isChecked);
		Bundle bundle = new Bundle();
		if(buttonView.equals(bankYesRadio)){
			if(bankYesRadio.isChecked()){
				phoneLinkedLayout.setVisibility(View.VISIBLE);
	            proceedButton.setVisibility(View.GONE);
	            bundle.putString("Action", "Yes");
	            if(!onBack)
	            	flowActivity.logEvent("No Data - Bank Present?", bundle);
	            Utils.putBoolean(flowActivity,"PROPERTY_NODATA_FLOW_Q1_COMPLETED",true);
	            // Selections are saved as "Yes" or "No" and matched case-insensitively on restore.
	            Utils.putString(flowActivity,"PROPERTY_NODATA_FLOW_Q1_SELECTION","Yes");
			}
		}else if(buttonView.equals(bankNoRadio)){
			if(bankNoRadio.isChecked()){
				proceedButton.setVisibility(View.VISIBLE);
				noBankPresent=true;
				phoneNotLinked=false;
				noSmsLinkPresent=false;
				smsLinkPresent=false;
	            phoneLinkedLayout.setVisibility(View.GONE);
	            smsBankingLayout.setVisibility(View.GONE);
	            // clear the other radio groups
	            phoneRadioGroup.clearCheck();
	            smsRadioGroup.clearCheck();
	            bundle.putString("Action", "No");
	            if(!onBack)
	            	flowActivity.logEvent("No Data - Bank Present?", bundle);
	            Utils.putBoolean(flowActivity,"PROPERTY_NODATA_FLOW_Q1_COMPLETED",true);
	            Utils.putString(flowActivity,"PROPERTY_NODATA_FLOW_Q1_SELECTION","No");
			}
		}
		
		if(buttonView.equals(phoneYesRadio)){
			if(phoneYesRadio.isChecked()){
                // A yes to the phone question reopens the SMS question blank and hides proceed
                // until that question is answered.
                smsBankingLayout.setVisibility(View.VISIBLE);
                // clear the SMS banking 
                smsRadioGroup.clearCheck();
                proceedButton.setVisibility(View.GONE);
                bundle.putString("Action", "Yes");
                if(!onBack)
                	flowActivity.logEvent("No Data - Phone Linked?", bundle);
                Utils.putBoolean(flowActivity,"PROPERTY_NODATA_FLOW_Q2_COMPLETED",true);
                Utils.putString(flowActivity,"PROPERTY_NODATA_FLOW_Q2_SELECTION","Yes");
			}
		}else if(buttonView.equals(phoneNoRadio)){
			if(phoneNoRadio.isChecked()){
				noBankPresent=false;
				phoneNotLinked=true;
				noSmsLinkPresent=false;
				smsLinkPresent=false;
	            proceedButton.setVisibility(View.VISIBLE);
	            smsBankingLayout.setVisibility(View.GONE);
	            // clear the SMS banking 
	            smsRadioGroup.clearCheck();
	            bundle.putString("Action", "No");
	            if(!onBack)
	            	flowActivity.logEvent("No Data - Phone Linked?", bundle);
	            Utils.putBoolean(flowActivity,"PROPERTY_NODATA_FLOW_Q2_COMPLETED",true);
	            Utils.putString(flowActivity,"PROPERTY_NODATA_FLOW_Q2_SELECTION","No");
			}
		}
		if(buttonView.equals(smsYesRadio)){
			if(smsYesRadio.isChecked()){
				noBankPresent=false;
				phoneNotLinked=false;
				noSmsLinkPresent=false;
				smsLinkPresent=true;
	            proceedButton.setVisibility(View.VISIBLE);
	            bundle.putString("Action", "Yes");
	            if(!onBack)
	            	flowActivity.logEvent("No Data - Sms Enabled?", bundle);
	            Utils.putBoolean(flowActivity,"PROPERTY_NODATA_FLOW_Q3_COMPLETED",true);
	            Utils.putString(flowActivity,"PROPERTY_NODATA_FLOW_Q3_SELECTION","Yes");
			}
		}else if(buttonView.equals(smsNoRadio)){
			if(smsNoRadio.isChecked()){
				noBankPresent=false;
				phoneNotLinked=false;
				noSmsLinkPresent=true;
				smsLinkPresent=false;
	            proceedButton.setVisibility(View.VISIBLE);
	            bundle.putString("Action", "No");
	            if(!onBack)
	            	flowActivity.logEvent("No Data - Sms Enabled?", bundle);
	            Utils.putBoolean(flowActivity,"PROPERTY_NODATA_FLOW_Q3_COMPLETED",true);
	            Utils.putString(flowActivity,"PROPERTY_NODATA_FLOW_Q3_SELECTION","No");
			}
		}
		
		// In back mode every callback counts, checks and unchecks alike. On the third, back mode
		// ends, the SMS answer is cleared and PROCEED_CLICKED is reset, so the next fresh visit
		// does not navigate on its own. The clearCheck here fires one more callback, which is not
		// counted because onBack is already false.
		if(onBack){
			++backCounter;
			if(backCounter==3){
				onBack=false;
				backCounter=0;
				smsRadioGroup.clearCheck();
				Utils.putBoolean(flowActivity, "PROPERTY_NODATA_PROCEED_CLICKED", false);
			}
		}
	}
	

}
