/*
 * Hosts the bill-history fragment for one biller and passes the launching intent's extras through
 * to it. If there is no "user_biller_id" extra, the activity finishes instead. Menu actions from
 * the base activity all read the fragment's selected bill. Edit opens a non-cancelable dialog
 * keyed by bill id, delete asks for confirmation before starting a background delete task, and
 * bill settings open the biller editor. An OK result for request 999 reloads the fragment, and
 * pausing cancels any pending delete task.
 */
package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.dialog.EditUserBillDialogFragment;
import com.branevex.fragments.UserBillsHistoryFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.tasks.DeleteUserBillTask;
import com.branevex.whizlib.R;

public class UserBillsHistoryActivity extends BaseActivity {
	UserBillsHistoryFragment fragment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Bill History");
		final Bundle extras = getIntent().getExtras();
		// The fragment is created only when a biller id is present; otherwise the activity
		// finishes and fragment stays null.
		if(extras != null && extras.containsKey("user_biller_id")) {
			fragment = new UserBillsHistoryFragment();
			fragment.setArguments(extras);
			getSupportFragmentManager().beginTransaction().replace(R.id.bills_container, fragment).commit();
		} else
			finish();
	}
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.user_bill_history);
	}

	@Override
	public String getScreenName() {
		return "Bill History";
	}

	@Override
	public void refreshView() {		
		// Reloads the fragment's data; it runs after a request-999 result comes back with
		// RESULT_OK.
		fragment.startLoad();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 999:
			if(resultCode == Activity.RESULT_OK)
				refreshView();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's class name to the app lock each time it returns to the foreground.
		PasscodeLockManager.getInstance().getAppLock().onActivityResumed(UserBillsHistoryActivity.this.getClass().getName());
	}
	
	@Override
	protected boolean onEditMenuItemClicked() {
		EditUserBillDialogFragment fd = new EditUserBillDialogFragment();
		Bundle args = new Bundle();
		// A bill must already be selected in the fragment, because its id is read directly with no
		// null check.
		args.putInt("bill_id", fragment.getSelectedBill().getId());
		fd.setArguments(args);
		fd.setCancelable(false);
		fd.show(getSupportFragmentManager(), "edit-bill-dialog");
		return true;
	}

	/**
	 * Builds a non-cancelable confirmation dialog; the checkbox state at the moment OK is pressed
	 * becomes the third argument of DeleteUserBillTask.
	 */
	private void showDialogForDeleteConfirm() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Delete Bill");
		View view = getLayoutInflater().inflate(R.layout.delete_bill_dialog, null);
		final CheckBox box = (CheckBox) view.findViewById(R.id.cb_delete_auto_bill);
		UserBiller biller = fragment.getSelectedBill().getUserBiller();
		// The checkbox is shown and pre-checked when the biller is unknown or auto-generates
		// bills; otherwise it is hidden and unchecked, so false is always sent.
		if(biller == null || biller.isAutoGenerateBill()) {
			box.setChecked(true);
			box.setVisibility(View.VISIBLE);
		} else {
			box.setChecked(false);
			box.setVisibility(View.GONE);
		}
		alertDialogBuilder.setView(view);
		// set dialog buttons
		alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null) {
					dialog.dismiss();
					// The running task is stored in deleteUserBillTask so onPause can cancel it.
					deleteUserBillTask = new DeleteUserBillTask(UserBillsHistoryActivity.this, fragment.getSelectedBill().getId(), box.isChecked()).execute();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(dialog != null) {
					dialog.dismiss();
					// Cancelling deletes nothing and only records a cancellation under the "Delete
					// Bill" name.
					logEventCancelled("Delete Bill");
				}
			}
		});
		// Create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Since the dialog is not cancelable, only OK or Cancel can close it.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	protected boolean onDeleteMenuItemClicked() {
		showDialogForDeleteConfirm();
		return true;
	}
	
	@Override
	protected boolean showActionBillsManagement() {
		return true;
	}

	@Override
	protected void onBillSettingsItemClicked() {
		UserBill userBill = fragment.getSelectedBill();
		// Only a selected bill linked to a biller with a positive id opens the biller editor;
		// otherwise the click does nothing.
		if(userBill != null && userBill.getUserBillerId() > 0) {
			Intent intent = new Intent(this, EditUserBillerActivity.class);
			intent.putExtra("biller_id", userBill.getUserBillerId());
			startActivity(intent);
		}
	}
	
	@Override
	protected boolean showPinLock() {
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) allows the running task to be interrupted, and clearing the field keeps a
		// later pause from cancelling it a second time.
		if(deleteUserBillTask != null) {
			deleteUserBillTask.cancel(true);
			deleteUserBillTask = null;
		}
	}
	
	/**
	 * Holds the delete task started from the dialog, or null when none is pending.
	 */
	AsyncTask<Void, Void, Void> deleteUserBillTask;
}
