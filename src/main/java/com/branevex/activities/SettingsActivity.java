/*
 * Shows SettingsFragment across the whole window and adds screen-level behavior around it: a
 * slide-up entry animation, up navigation in the action bar, a passcode-lock notice on pause and a
 * sync started by shaking the device. The public constants hold preference keys and integer
 * request codes that any class can refer to.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.Toast;

import com.branevex.fragments.SettingsFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.sync.SyncUtils;
import com.branevex.whizlib.R;

public class SettingsActivity extends BaseActivity {

  /**
   * Preference keys; each value is the stored key itself, so changing a string changes which saved
   * value is read.
   */
  public static final String PREF_KEY_ENABLE_NOTIFICATION_ACCESS = "pref_enable_notification_access";

  public static final String PREF_KEY_CASH_TXN_REMAINDER = "pref_key_cash_txn_reminder";

  public static final String PREF_KEY_SHOW_CASH_CARD = "show_cash_card";

  public static final String PREF_KEY_GROUP_PASSCODE = "wp_passlock_pref_root";

  public static final String PREF_KEY_TURN_PASSCODE_ON_OFF = "turn_passcode_on_off";

  public static final String PREF_KEY_CHANGE_PASSCODE = "change_passcode";

  public static final String PREF_KEY_AUTO_DAILY_BACKUP_ENABLED =
      "pref_key_auto_daily_backup_enabled";

  public static final String PREF_KEY_DAILY_REPORT = "pref_key_daily_report";

  public static final String PREF_KEY_BILL_REMINDERS_ALARM_DUE_TODAY =
      "pref_key_bill_reminders_alarm_due_today";

  public static final String PREF_KEY_GENERAL_CATEGORY = "pref_key_general";

  public static final String PREF_KEY_GENERAL_TRANSFER_AMOUNT = "pref_key_general_transfer_amount";

  public static final String PREF_KEY_PREFERENCES = "pref_key_preferences";

  public static final String PREF_KEY_SHOW_BALANCE = "show_balance";

  public static final String PREF_KEY_PROTECT_BALANCE_INCOME = "protect_balance_income";

  public static final String PREF_KEY_SHOW_INCOME = "show_income";

  public static final String PREF_KEY_UNLINK_BANK_ACCOUNT = "pref_unlink_bank_account";

  public static final String PREF_KEY_BACKUP = "backup_state";

  public static final String PREF_KEY_FACEBOOK_CONNECT = "pref_key_facebook_connect";

  public static final String PREF_KEY_TWITTER_CONNECT = "pref_key_twitter_connect";

  public static final String PREF_KEY_SET_BUDGET = "pref_key_set_budget";

  public static final String PREF_KEY_BUDGET_MONTHLY_VALUE = "pref_key_budget_monthly_value";

  /**
   * Request codes with distinct values 0 to 6, so each can be matched on its own.
   */
  public static final int ENABLE_PASSLOCK = 0;
  public static final int DISABLE_PASSLOCK = 1;
  public static final int CHANGE_PASSWORD = 2;
  public static final int ENABLE_PASSLOCK_FOR_BACKUP = 3;
  public static final int FACEBOOK_CONNECT = 4;
  public static final int TWITTER_CONNECT = 5;
  public static final int ENABLE_PASSLOCK_FOR_AUTO_BACKUP =6;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Sets the enter animation to slide_up, with do_nothing for the screen being left.
    overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);
    // Replacing android.R.id.content makes the fragment fill the window.
    getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, new SettingsFragment()).commit();

    // The action bar can be absent, so it is checked before enabling the up button.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }
    setTitle("Settings");
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Reports the pause to the app lock under this class's name, after super.onPause.
    PasscodeLockManager.getInstance().getAppLock().onActivityPaused(SettingsActivity.class.getName());
  }

  @Override
  protected void initContentView() {
    setContentView(R.layout.preference_list_fragment);
  }

  @Override
  public String getScreenName() {
    return "Settings View";
  }

  @Override
  protected boolean showPinLock() {
    return false;
  }

  @Override
  protected boolean needsShakeEvent() {
    // Turns on the shake callback handled by onShake.
    return true;
  }

  @Override
  public void onShake() {
    Toast.makeText(this, "Triggering a sync...", Toast.LENGTH_LONG).show();
    Bundle bundle = new Bundle();
    bundle.putString("Action", "Shake");
    logEvent("Sync", bundle);
    // The toast and the log come first; starting the sync is left to SyncUtils.TriggerRefresh.
    SyncUtils.TriggerRefresh(this);
  }
}
