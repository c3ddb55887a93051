/*
 * Drives a three-step bill payment flow inside one LinearLayout, switching between a details form,
 * a tabbed payment-mode pager and a captcha view so that at most one of them is visible. It must
 * be constructed first, then setupViews inflates the views and creates the mode handlers, and then
 * load binds the biller data; only after that can goForward and goBack move between steps.
 * currentStep picks the view through showStep, whose step order depends on paymentModesFirst.
 * currentHandler holds the validator for the visible step and is also changed by
 * PageChangeListener. Step changes report titles and global values to the host and log analytics
 * events on the activity.
 */
package com.branevex.payments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.FragmentTabsAdapter;
import com.branevex.activities.BaseActivity;
import com.branevex.utils.StringUtils;
import com.branevex.views.SlidingTabLayout;
import com.branevex.whizlib.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class BillPaymentForm {
	
	/**
	 * Validator for the visible step, which goForward consults. It is reassigned by step changes,
	 * selectPaymentModes, showCaptcha and PageChangeListener, which is why it is package-private.
	 */
	PaymentFormValidator currentHandler;
	private int totalSteps = 3;
	/**
	 * One-based step index. goBack puts it back to 1 when it reaches 0, and the step methods
	 * decrement it again when the details form yields no bundle.
	 */
	private int currentStep = 1;
	private View detailsView;
	private View modeView;
	private View captchaView;
	private PaymentHandlerCallback host;
	private BillPayDetailsForm detailsHandler;
	private SavedCardsHandler savedCardsHandler;
	private NewCardHandler newCardHandler;
	private NetBankingHandler netBankingHandler;
	private boolean dataLoaded;
	private TextView.OnEditorActionListener editorActionListener;
	private Bundle formArgs;
	private ImageView billTypeIcon;
	private TextView accountIdView;
	private TextView amountView;
	private BaseActivity activity;
	private boolean netBankingOnly;
	private ViewPager modePager;
	FragmentTabsAdapter pagerAdapter;
	private SlidingTabLayout tabLayout;
	private CaptchaPaymentHandler captchaHandler;
	/**
	 * Elevation captured at construction, so that steps which set the toolbar elevation to 0 can
	 * restore it later.
	 */
	private float toolbarElevation;
	/**
	 * When true, step 1 is the mode pager, step 2 the details form and step 3 starts the request.
	 * Otherwise the order is details, modes, captcha.
	 */
	private boolean paymentModesFirst;
	
	public BillPaymentForm(BaseActivity activity, PaymentHandlerCallback callback, TextView.OnEditorActionListener listener) {
		host = callback;
		editorActionListener = listener;
		this.activity = activity;
		// Elevation APIs exist only from Lollipop. On older versions toolbarElevation stays 0 and
		// every elevation call in this class is skipped.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			toolbarElevation = activity.getToolbar().getElevation();
		}
	}

	/**
	 * Must run before load, because load sets up the handlers created here. Views are inflated
	 * without a parent and added in details, mode, captcha order, and only the details view is
	 * left visible.
	 */
	public final void setupViews(LayoutInflater inflater, LinearLayout layout, boolean showPayNowFirst) {
		paymentModesFirst = showPayNowFirst;
		detailsView = inflater.inflate(R.layout.bill_payment_form_details, null);
		modeView = inflater.inflate(R.layout.bill_payment_form_details_mode, null);
		
		billTypeIcon = (ImageView) modeView.findViewById(R.id.icon_bill_type);
		accountIdView = (TextView) modeView.findViewById(R.id.account_id);
		amountView = (TextView) modeView.findViewById(R.id.amount);
		captchaView = inflater.inflate(R.layout.bill_payment_form_details_captcha, null);
		
		tabLayout = (SlidingTabLayout) modeView.findViewById(R.id.sliding_tabs);
		// Divider colour 0 is fully transparent. The white indicator is replaced further down once
		// the pager is attached.
		tabLayout.setDividerColor(0);
		tabLayout.setSelectedIndicatorColors(new int[] {0xffffffff});
		tabLayout.setTabTextColor(0xffffffff);
		
		layout.addView(detailsView);
		layout.addView(modeView);
		layout.addView(captchaView);
		modeView.setVisibility(View.GONE);
		captchaView.setVisibility(View.GONE);
		
		// In modes-first order the bill summary header above the tabs is hidden, and the details
		// button is relabelled because details are the last step before the request.
		if (showPayNowFirst) {
			modeView.findViewById(R.id.bill_info_container).setVisibility(View.GONE);
			Button proceedBtn = (Button) detailsView.findViewById(R.id.proceedBtn);
			proceedBtn.setText("Pay Securely");
		}
		
		modePager = (ViewPager) modeView.findViewById(R.id.payment_modes_pager);
        
        pagerAdapter = new FragmentTabsAdapter(activity.getSupportFragmentManager());
        modePager.setAdapter(pagerAdapter);
    	
    	tabLayout.setViewPager(modePager);
    	tabLayout.setSelectedIndicatorColors(new int[] {activity.getResources().getColor(R.color.sliding_tabs_default_selected_indicator_color)});
    	
    	// Keeps currentHandler on whichever tab is selected, so validation follows the mode shown.
    	tabLayout.setOnPageChangeListener(new PageChangeListener(this));

		savedCardsHandler = new SavedCardsHandler();
		newCardHandler = new NewCardHandler();
		netBankingHandler = new NetBankingHandler();
		
		// Only the net banking handler receives the step order, through the payment_mode_first
		// argument.
		Bundle args = new Bundle();
		args.putBoolean("payment_mode_first", paymentModesFirst);
		netBankingHandler.setArguments(args);
	}

	/**
	 * Returns the new step, or -1 when leaving step 1. For example, from step 1 currentStep drops
	 * to 0, showStep matches no case and changes nothing, the step is reset to 1 and -1 is
	 * returned. From step 2 it returns 1.
	 */
	public final int goBack() {
		currentStep--;
		
		showStep(false);
		
		if (currentStep == 0) {
			currentStep = 1;
			return -1;
		} else {
			return currentStep;
		}
	}
	
	/**
	 * Shows the view for currentStep after the caller has moved it. next tells whether the move
	 * was forward, which decides the logged event and whether data is rebuilt. It reads formArgs
	 * and detailsHandler, so load must have run.
	 */
	private void showStep(boolean next) {
		if (paymentModesFirst) {
			switch (currentStep) {
			case 1:
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					activity.getToolbar().setElevation(0);
				}
				host.setTitleText(formArgs.getString("biller_name"));
				
				if (next) {
					detailsView.setVisibility(View.GONE);
					modeView.setVisibility(View.VISIBLE);
					captchaView.setVisibility(View.GONE);
					// selectPaymentModes fills the pager only on its first call. Later calls only
					// choose the handler.
					selectPaymentModes();
					
					Bundle data = new Bundle();
					data.putString("Biller", formArgs.getString("biller_name"));
					data.putString("Direction", "Forward");
					activity.logEvent("Bill Pay Details", data);
					
					data = new Bundle();
					data.putString("LAST_STEP", "Payment Mode");
					host.updateGlobals(data);
					break;
				}
				
				detailsView.setVisibility(View.GONE);
				modeView.setVisibility(View.VISIBLE);
				captchaView.setVisibility(View.GONE);
				
				Bundle data = new Bundle();
				data.putString("Biller", formArgs.getString("biller_name"));
				data.putString("Direction", "Backward");
				activity.logEvent("Bill Pay Mode", data);
				
				break;
			case 2:
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					activity.getToolbar().setElevation(toolbarElevation);
				}
				
				currentHandler = detailsHandler;
				detailsView.setVisibility(View.VISIBLE);
				modeView.setVisibility(View.GONE);
				captchaView.setVisibility(View.GONE);
				host.setTitleText("Bill Details");
				
				break;
			case 3: {
				// A null bundle rolls currentStep back to 2, and the details view stays visible as
				// step 2 left it.
				Bundle preDetails = detailsHandler.buildBundle();
				
				if (preDetails == null) {
					currentStep--;
				} else {
					detailsView.setVisibility(View.GONE);
					modeView.setVisibility(View.GONE);
					captchaView.setVisibility(View.GONE);
					// All three views are hidden and the details are merged into the host's
					// globals before initiateRequest is called.
					host.updateGlobals(preDetails);
	    			
	    			data = new Bundle();
					data.putString("Biller", formArgs.getString("biller_name"));
					data.putString("Direction", "Forward");
					activity.logEvent("Bill Pay Details", data);
					
					data = new Bundle();
					data.putString("LAST_STEP", "Details");
					host.updateGlobals(data);
					host.initiateRequest();
				}
				
				break;
			} default:
				break;
			}
		} else {
			showNonModeStep(next);
		}
	}
	
	/**
	 * Details-first order: step 1 is the details form, step 2 the payment modes with a summary
	 * header built from the details, and step 3 the captcha.
	 */
	private void showNonModeStep(boolean next) {
		switch (currentStep) {
		case 1:
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				activity.getToolbar().setElevation(toolbarElevation);
			}
			
			currentHandler = detailsHandler;
			detailsView.setVisibility(View.VISIBLE);
			modeView.setVisibility(View.GONE);
			captchaView.setVisibility(View.GONE);
			host.setTitleText(formArgs.getString("biller_name"));
			
			if (!next) {
    			Bundle data = new Bundle();
				data.putString("Biller", formArgs.getString("biller_name"));
				data.putString("Direction", "Backward");
				activity.logEvent("Bill Pay Mode", data);
			}
			break;
		case 2: {
			host.setTitleText("Payment Details");
			
			// Coming back from step 3, currentHandler still points at the captcha handler. The
			// pager is therefore reset to its first tab and selectPaymentModes picks a mode
			// handler again.
			if (!next) {
				detailsView.setVisibility(View.GONE);
				modeView.setVisibility(View.VISIBLE);
				captchaView.setVisibility(View.GONE);
				modePager.setCurrentItem(0);
				selectPaymentModes();
			}
			
			if (next) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					activity.getToolbar().setElevation(0);
				}
				
				// On the way forward, a null bundle rolls currentStep back to 1 and leaves the
				// details form visible.
				Bundle preDetails = detailsHandler.buildBundle();

				if (preDetails == null) {
					currentStep--;
				} else {
					detailsView.setVisibility(View.GONE);
					modeView.setVisibility(View.VISIBLE);
					captchaView.setVisibility(View.GONE);
					selectPaymentModes();
					
					// substitute every detail key in the account id expression with its value
					String expression = preDetails.getString("final_account_id_expr");
					
					// replaceAll treats each key as a regular expression and each value as a
					// replacement string. For example, the expression "acct-NUM" with NUM mapped
					// to "1234" becomes "acct-1234".
					for (String key : preDetails.keySet()) {
						expression = expression.replaceAll(key, preDetails.getString(key));
					}
	    			
	    			// With an amount of "500", the header shows "₹ 500" plus the "For:" line, and
	    			// both card handlers receive the amount. Without an amount, the "For:" text
	    			// goes into the amount view and the account line is hidden.
	    			if (StringUtils.isNotEmpty(preDetails.getString("final_amount"))) {
	    				amountView.setText("₹ " + preDetails.getString("final_amount"));
	    				accountIdView.setVisibility(View.VISIBLE);
	    				accountIdView.setText("For: " + expression.trim());
	    				
	    				savedCardsHandler.setAmount(preDetails.getString("final_amount"));
	    				newCardHandler.setAmount(preDetails.getString("final_amount"));
	    			} else {
	    				amountView.setText("For: " + expression.trim());
	    				accountIdView.setVisibility(View.GONE);
	    			}
	    			
	    			host.updateGlobals(preDetails);
	    			
	    			Bundle data = new Bundle();
					data.putString("Biller", formArgs.getString("biller_name"));
					data.putString("Direction", "Forward");
					activity.logEvent("Bill Pay Details", data);
					
					data = new Bundle();
					data.putString("LAST_STEP", "Payment Mode");
					host.updateGlobals(data);
				}
			}
			
			break;
		} case 3:
			currentHandler = captchaHandler;
			detailsView.setVisibility(View.GONE);
			modeView.setVisibility(View.GONE);
			captchaView.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stores args as formArgs, which every step reads, builds the details form over detailsView
	 * and sets up the three mode handlers created by setupViews. It then shows the first step for
	 * the chosen order directly rather than through showStep.
	 */
	public final void load(JSONObject details, Bundle args, Map<String, String[]> paymentModes) {
		formArgs = args;
		
		detailsHandler = new BillPayDetailsForm(activity, detailsView, details, args, editorActionListener);
		
		savedCardsHandler.setup(activity, host, args, editorActionListener);
		newCardHandler.setup(host, args);
		netBankingHandler.setup(activity, args, editorActionListener, host, paymentModes);
		
		// Each handler is given its constant key: BILL_DETAILS for the details form and
		// PAYMENT_MODE_DETAILS for the three mode handlers.
		detailsHandler.setPendingValue("BILL_DETAILS");
		savedCardsHandler.setTitle("PAYMENT_MODE_DETAILS");
		newCardHandler.setPaymentDescription("PAYMENT_MODE_DETAILS");
		netBankingHandler.setSelectedBank("PAYMENT_MODE_DETAILS");
		dataLoaded = true;
		
		if (!paymentModesFirst) {
			// The drawable name is the biller_type_icon value with "_light" appended, so "water"
			// looks up water_light. getIdentifier returns 0 when no such drawable exists, and then
			// the icon is left as it was.
			if (formArgs.containsKey("biller_type_icon")) {
    	    	int resId = activity.getResources().getIdentifier(formArgs.getString("biller_type_icon") + "_light", "drawable", activity.getPackageName());
    	    	
    	    	if (resId != 0) {
        	    	billTypeIcon.setImageDrawable(activity.getResources().getDrawable(resId));
    	    	}
    	    }

			currentHandler = detailsHandler;
			
			Bundle data = new Bundle();
			data.putString("LAST_STEP", "Details");
			host.updateGlobals(data);
		} else {
			// Modes-first starts directly on the pager, with the same elevation and visibility as
			// showStep step 1. selectPaymentModes then replaces the net banking handler set here
			// if cards are allowed.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				activity.getToolbar().setElevation(0);
			}
			detailsView.setVisibility(View.GONE);
			modeView.setVisibility(View.VISIBLE);
			captchaView.setVisibility(View.GONE);
			currentHandler = netBankingHandler;
			selectPaymentModes();
			
			
			Bundle data = new Bundle();
			data.putString("LAST_STEP", "Payment Mode");
			host.updateGlobals(data);
		}
	}

	/**
	 * Only the name CAPTCHA_HANDLER is handled, ignoring case. For any other name only formArgs
	 * changes and null is returned. The captcha handler is built once and reused, so props passed
	 * on later calls reach formArgs but not the handler.
	 */
	public final BasePaymentHandler showCaptcha(String captcha, Bundle props) {
		formArgs = props;
		BasePaymentHandler handler = null;

		if (captcha.equalsIgnoreCase("CAPTCHA_HANDLER")) {
			host.setTitleText("Enter Captcha");
			
			if (captchaHandler == null) {
				captchaHandler = new CaptchaPaymentHandler(activity, captchaView, host, props, editorActionListener);
				captchaHandler.setInputText("CAPTCHA_VERIFICATION");
			}
			
			handler = captchaHandler;
			detailsView.setVisibility(View.GONE);
			modeView.setVisibility(View.GONE);
			captchaView.setVisibility(View.VISIBLE);
			currentHandler = captchaHandler;

			Bundle data = new Bundle();
			data.putString("LAST_STEP", "Captcha");
			host.updateGlobals(data);
		}
		
		return handler;
	}
	
	public final boolean isDataLoaded() {
		return dataLoaded;
	}
	
	/**
	 * Advances one step and shows it when there is no active handler or its isValid returns false.
	 * Otherwise currentStep is left unchanged.
	 */
	public final void goForward() {
		if (currentHandler == null || !currentHandler.isValid()) {
			currentStep++ ;
			
			showStep(true);
			
			if (currentStep != totalSteps) {
				int nextStep = currentStep + 1;
			}
		}
	}

	/**
	 * Needs a payment_modes list in formArgs. Once netBankingOnly is set it stays true for this
	 * form. On the first call, modes [CC, NB] with no saved cards give the tabs new card and net
	 * banking, and currentHandler becomes newCardHandler.
	 */
	private void selectPaymentModes() {
		List<String> modes = formArgs.getStringArrayList("payment_modes");
		if (!modes.contains("CC") && !modes.contains("DC")) {
			netBankingOnly = true;
		}
		
		if (pagerAdapter.getFragments().size() > 0) {
			if (netBankingOnly) {
				currentHandler = netBankingHandler;
			} else {
				if (savedCardsHandler.hasSavedCards()) {
					currentHandler = savedCardsHandler;
				} else {
					currentHandler = newCardHandler;
				}
			}
		} else {
			if (netBankingOnly) {
				pagerAdapter.addFragment(netBankingHandler);
				currentHandler = netBankingHandler;
			} else {				
				if (savedCardsHandler.hasSavedCards()) {
					pagerAdapter.addFragment(savedCardsHandler);
					currentHandler = savedCardsHandler;
					newCardHandler.setCardTitle("New Card");
				} else {
					currentHandler = newCardHandler;
				}
				
				pagerAdapter.addFragment(newCardHandler);
				
				if (modes.contains("NB")) {
					pagerAdapter.addFragment(netBankingHandler);
				}
			}
			
			// The tab strip is attached again so that it rebuilds its tabs from the new page list.
			pagerAdapter.notifyDataSetChanged();
			tabLayout.setViewPager(modePager);
		}
	}
	
	/**
	 * Does nothing before Lollipop, like flattenToolbar below.
	 */
	public final void restoreElevation() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			activity.getToolbar().setElevation(toolbarElevation);
		}
	}
	
	public final void flattenToolbar() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			activity.getToolbar().setElevation(0);
		}
	}
	
	/**
	 * Returns false until load has created the details form, and after that reports
	 * isExpressionChanged.
	 */
	public final boolean hasValidDetails() {
		return detailsHandler != null ? detailsHandler.isExpressionChanged() : false;
	}
}
