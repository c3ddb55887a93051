/*
 * Shows the user's bills by putting a UserBillDetailsFragment into the bills container, and
 * reloads it through refreshView whenever a "com.branevex.NEW_ALERTS" broadcast arrives while the
 * screen is resumed. After the options menu is created, a posted runnable looks up the settings
 * action icon and signals mTutorialWaiter. That handler builds circle overlays around the settings
 * icon and the add button, then shows a one-time tutorial dialog. Other methods handle a
 * dismissable duplicate-bills banner and open the biller-type picker for adding a biller. Offline
 * mode hides the add button and skips the tutorial.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.View;

import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.fragments.SelectBillerTypeDialog;
import com.branevex.fragments.UserBillDetailsFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.OverlayPosition;
import com.branevex.tutorial.SingleViewFocusedDialogFragment;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserBillDetailsActivity extends BaseActivity {
	private View addNewBillerFAB = null;
	private UserBillDetailsFragment fragment = null;
	View navSettingsIcon;
	/**
	 * Points to the same R.id.add_button view as addNewBillerFAB; it is looked up lazily in
	 * fillUpTutorialScreens and cast so its size and position can be read.
	 */
	private FloatingActionButton fabAdd;
	private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
	private SingleViewFocusedDialogFragment mSingleViewFocusedDialogFragment;
	/**
	 * Tutorial steps in display order; when the settings icon is found, its step is added before
	 * the add-button step.
	 */
	private List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addNewBillerFAB = findViewById(R.id.add_button);
		if (AppConfig.offlineModeEnabled) {
			addNewBillerFAB.setVisibility(View.GONE);
		}
		this.fragment = new UserBillDetailsFragment();
		// The fragment is kept in a field because refreshView and the alerts receiver call
		// startLoad on it.
		getSupportFragmentManager().beginTransaction().replace(R.id.bills_container, fragment).commit();
		setTitle("Bills & EMIs");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Handler handler = new Handler();
		// The lookup is posted so it runs after this method returns and the menu's action views
		// exist; run inline, findViewById would return null and only the add-button step would be
		// shown.
		handler.post(new Runnable() {
			public void run() {
				navSettingsIcon = findViewById(R.id.action_bill_settings);
				mTutorialWaiter.sendEmptyMessage(0);
			}
		});
		return super.onCreateOptionsMenu(menu);

	}


	@Override
	protected void initContentView() {
		setContentView(R.layout.user_bill_details);
	}
	
	@Override
	public String getScreenName() {
		return "Bills View";
	}
	
	@Override
	protected boolean showActionBillsManagement() {
		return true;
	}
	
	@Override
	protected boolean showActionViewFilter() {
		return true;
	}

	@Override
	public void initializeView() {
		
	}
	
	@Override
	public void refreshView() {
		// Also invoked by updatesHandler on each alerts broadcast.
		fragment.startLoad();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PasscodeLockManager.getInstance().getAppLock().onActivityResumed(this.getClass().getName());

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.branevex.NEW_ALERTS");
		// The receiver is registered here and unregistered in onPause, so refreshes only happen
		// while visible; the two calls must stay paired, since unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(updatesHandler, filter);
	}

	@Override
	public void onPause(){
		super.onPause();
		unregisterReceiver(updatesHandler);
	}

	private final BroadcastReceiver updatesHandler = new BroadcastReceiver(){
		@Override
		public void onReceive(Context c, Intent i){
			refreshView();
		}
	};
	
	/**
	 * The banner is shown only when the duplicated flag is set, the user has not hidden it, and
	 * any snooze time stored by remindLaterForBillReload is more than one day old; otherwise the
	 * container is hidden and false is returned.
	 */
	private boolean showUserBillsDuplicatedMsg() {
		View dmc = findViewById(R.id.bills_duplicated_msg_container);
		boolean isDup = Utils.getBoolean(this, "bills.duplicated", false);
		boolean isDupMsgHidden = Utils.getBoolean(this, "bills.duplicated.hide", false);
		if (!isDup || isDupMsgHidden) {
			if (dmc != null) {
				dmc.setVisibility(View.GONE);
			}
			return false;
		}
		
		// find the time when the dup msg was last shown
		Date lastShownTime = null;
		long lsts = Utils.getLong(this, "bills.duplicated.lsts", 0);
		if (lsts > 0) {
			lastShownTime = new Date(lsts);
		}
		// For example, if the snooze was stored at 10:00 on one day, the banner stays hidden until
		// 10:00 the next day. A missing container always yields false.
		if ((lastShownTime == null || DateUtils.addDays(lastShownTime, 1).before(new Date())) && dmc != null) {
			dmc.setVisibility(View.VISIBLE);
			return true;
		}
		
		if (dmc != null) {
			dmc.setVisibility(View.GONE);
		}
		return false;
	}
	
	public void closeDuplicateBillMsg(View v) {
		View dmc = findViewById(R.id.bills_duplicated_msg_container);
		if (dmc != null) {
			dmc.setVisibility(View.GONE);
		}
		// Hides the banner permanently, whereas remindLaterForBillReload only snoozes it for a
		// day.
		Utils.putBoolean(this, "bills.duplicated.hide", true);
	}
	
	public void remindLaterForBillReload(View v) {
		View dmc = findViewById(R.id.bills_duplicated_msg_container);
		if (dmc != null) {
			dmc.setVisibility(View.GONE);
		}
		Utils.putLong(this, "bills.duplicated.lsts", System.currentTimeMillis());
	}
	
	public void reloadBills(View v) {
		showReloadBillsDialog(findViewById(R.id.bills_duplicated_msg_container));
	}

	public void addNewBiller(View v) {
		SelectBillerTypeDialog sbtdialog = new SelectBillerTypeDialog();
		Bundle args = new Bundle();
		args.putString("action", "add_new_biller");
		args.putString("source", this.getScreenName());
		sbtdialog.setArguments(args);
		sbtdialog.show(getSupportFragmentManager(), "biller-type-select-dialog");

	}

	/**
	 * Runs on the main looper, so view geometry can be read when the message posted from
	 * onCreateOptionsMenu arrives.
	 */
	Handler mTutorialWaiter = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message inputMessage) {
			super.handleMessage(inputMessage);
			if(!AppConfig.offlineModeEnabled){
				// isFirstTimeLoad decides whether the tutorial is actually shown.
				fillUpTutorialScreens(isFirstTimeLoad());
			}
		}
	};

	final void fillUpTutorialScreens(boolean forceLoad) {
		if(fabAdd == null){
			fabAdd = (FloatingActionButton) findViewById(R.id.add_button);
		}
		float fabWidth = fabAdd.getWidth();
		float fabHeight = fabAdd.getHeight();
		// The center comes from the view's position in its parent plus half its size; a 112-wide
		// button at x=600 gives a center x of 656.
		float fabCenterX = fabAdd.getX() +fabWidth/2;
		float fabCenterY  = fabAdd.getY() +fabHeight/2;
		CircleOverlayProperties circleOverlayPropertiesForFab = new CircleOverlayProperties(fabCenterX,fabCenterY,fabWidth,fabHeight,Color.parseColor("#D9000000"),"Add billers\nmobile, utility & others",50, OverlayPosition.ABOVE);
		if(navSettingsIcon!=null){
			int[] loc = new int[2];
			navSettingsIcon.getLocationOnScreen(loc);
			float navSettingsWidth = navSettingsIcon.getWidth();
			float navSettingsHeight = navSettingsIcon.getHeight();
			float settingsIconCenterX = loc[0]+navSettingsWidth/2;
			// Uses the icon's top edge on screen, not its vertical center, and places the caption
			// BELOW it.
			float settingsIconCenterY = loc[1];
			CircleOverlayProperties circleOverlayPropertiesForSettingsIon = new CircleOverlayProperties(settingsIconCenterX,settingsIconCenterY,navSettingsWidth,navSettingsHeight,Color.parseColor("#D9000000"),"Manage your bills",50, OverlayPosition.BELOW);
			mCircleOverlayProperties.add(circleOverlayPropertiesForSettingsIon);
			mCircleOverlayProperties.add(circleOverlayPropertiesForFab);
			showMeSomeTutorial(forceLoad);
		}else {
			mCircleOverlayProperties.add(circleOverlayPropertiesForFab);
			showMeSomeTutorial(forceLoad);
		}
	}

	private void showMeSomeTutorial(boolean forceLoad) {
		// The dialog is created at most once per activity instance, and only when forceLoad is
		// true.
		if(multiViewFocusedDialogFragment == null && forceLoad){
			multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance().setActivity(this).setSteps(mCircleOverlayProperties);
			multiViewFocusedDialogFragment.show(getSupportFragmentManager(),"SomeTag");
		}
	}
}
