/*
 * Builds the app's settings screen from the preferences XML and wires each preference to a
 * listener object that is given this fragment. onCreate removes entries that do not apply: the
 * unlink-account entry, the notification-access switch, and the passcode switch when
 * AppConfig.bankPrefixEnabled is on. It also fills the initial switch states and summaries.
 * onActivityResult then updates the passcode, backup and notification switches from the results of
 * screens started elsewhere, and restorePending carries a restore request from that callback to
 * the next onResume. onResume registers the fragment as a shared-preference listener and onPause
 * unregisters it, so summaries follow changes only while the screen is active.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.preference.PreferenceFragment;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.dialog.BackupDialogFragment;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.filter.UserViewFilter;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.services.SmsAccessibilityService;
import com.branevex.whizlib.R;

public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private SwitchPreference passcodePreference = null;
    private SwitchPreference autoBackupPreference;
    private SwitchPreference notificationAccessPreference;
    private Preference changePasscodePreference = null;
    Preference budgetPreference = null;

    /**
     * Set when request 3 or 10002 returns RESULT_OK; the next onResume consumes it by showing the
     * backup restore dialog once.
     */
    private boolean restorePending = false;
    int counter = 0;
    /**
     * Monthly budget read as an int from default shared preferences; 0 or less means no budget is
     * set, which selects the prompt summary instead of the amount.
     */
    private int budgetAmount = 0;

    /**
     * Created lazily on the first pending restore and reused for later ones.
     */
    BackupDialogFragment backupDialog;

    /**
     * Set after a successful result for request 6 or 10003, and reset to false on each onResume
     * when bank-prefix mode is off.
     */
    boolean backupRestored = false;

    /**
     * These four listeners are built once per fragment instance, each given this fragment, and
     * onCreate attaches them to their preferences.
     */
    Preference.OnPreferenceChangeListener passcodeChangeListener = new PinToggleListener(this);

    Preference.OnPreferenceChangeListener autoBackupChangeListener = new AutoBackupToggleListener(this);

    Preference.OnPreferenceClickListener changePasscodeClickListener = new ChangePinClickListener(this);

    Preference.OnPreferenceClickListener backupStateClickListener = new BackupClickListener(this);

    /**
     * Static entry point for listener classes: shows the unlinked-accounts dialog under the tag
     * protect-balance-dialog, so the fragment must be attached because getActivity() is
     * dereferenced.
     */
    static void showUnlinkedAccountsDialog(SettingsFragment fragment) {
        new UnlinkedAccountsDialogFragment()
                .show(fragment.getActivity().getSupportFragmentManager(), "protect-balance-dialog");
    }

    /**
     * Clears backupRestored and returns false whatever the restored argument is.
     */
    static boolean resetBackupRestored(SettingsFragment fragment, boolean restored) {
        fragment.backupRestored = false;
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // These lookups and casts assume the keys exist in R.xml.preferences with matching types;
        // a missing key leaves null and fails at its first use below.
        passcodePreference = (SwitchPreference) findPreference("turn_passcode_on_off");
        changePasscodePreference = findPreference("change_passcode");

        budgetPreference = findPreference("pref_key_set_budget");

        Preference unlinkAccount = findPreference("pref_unlink_bank_account");

        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_key_general");

        // The unlink-account entry stays only when the stored flag SET_LINK_BANK_ACCOUNT is true,
        // and it defaults to hidden.
        if(!Utils.getBoolean(getActivity(),"SET_LINK_BANK_ACCOUNT",false)){
            generalCategory.removePreference(unlinkAccount);
        } else {
            unlinkAccount.setOnPreferenceClickListener(new SettingsPreferenceClickListener(this));
        }

        notificationAccessPreference = (SwitchPreference) findPreference("pref_enable_notification_access");

        notificationAccessPreference.setOnPreferenceClickListener(new NotificationSettingsClickListener(this));
        // The notification-access switch is kept only when the device check in Utils passes. Up to
        // API 19 it is checked when the accessibility service is on, and above that when the
        // notification listener is on; otherwise the stored state is left as is.
        boolean isMIUI = Utils.isXiaomi();
        if(isMIUI){
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if(Utils.isAccessibilityServiceEnabled(getActivity())){
                    notificationAccessPreference.setChecked(true);
                }
            }else if (Utils.isNotificationListenerEnabled(getActivity())){
                notificationAccessPreference.setChecked(true);
            }
        }else{
            generalCategory.removePreference(notificationAccessPreference);
        }

        // The bill, report and cash reminder listeners, like the backup entries further down, are
        // wired only when bank-prefix mode is off.
        if(!AppConfig.bankPrefixEnabled) {
            Preference alarmDueToday = findPreference("pref_key_bill_reminders_alarm_due_today");
            Preference dailyReport = findPreference("pref_key_daily_report");
            Preference cashReminder = findPreference("pref_key_cash_txn_reminder");

            alarmDueToday.setOnPreferenceChangeListener(createTouchListener("Touch Settings pay alarm", false));

            dailyReport.setOnPreferenceChangeListener(createTouchListener("Touch Settings daily report", false));

            cashReminder.setOnPreferenceChangeListener(createTouchListener("Touch Settings cash transactions reminder", false));
        }
        Preference showCashCard = findPreference("show_cash_card");
        Preference showBalance = findPreference("show_balance");
        Preference showIncome = findPreference("show_income");
        Preference protectBalance = findPreference("protect_balance_income");

        Preference setMarkAsTransfer = findPreference("pref_key_general_transfer_amount");

        // Each listener gets an event label and a flag; the flag is true for the balance, income
        // and protect-balance switches and false for the rest.
        showCashCard.setOnPreferenceChangeListener(createTouchListener("Touch Settings show cash income-wdl", false));

        showBalance.setOnPreferenceChangeListener(createTouchListener("Touch Settings Show Balance", true));

        showIncome.setOnPreferenceChangeListener(createTouchListener("Touch Settings show income", true));

        setMarkAsTransfer.setOnPreferenceChangeListener(createTouchListener("Touch Settings Mark As Transfer", false));

        protectBalance.setOnPreferenceChangeListener(createTouchListener("Touch Settings protect balance", true));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Worked case: a stored 5000 gives "Monthly Budget set to " followed by 5000 in the
        // no-decimals currency format, while a stored 0 or a negative value shows the setup
        // prompt.
        budgetAmount = pref.getInt("pref_key_set_budget", 0);
        if (budgetAmount > 0) {
            budgetPreference.setSummary("Monthly Budget set to " + Utils.getCurrencyFormatNoDecimals().format(budgetAmount));
        }
        else {
            budgetPreference.setSummary("Set monthly budget for your personal expenses.");
        }

        UserViewFilter filter = UserViewFilter.getInstance();
        // True when the filter has no business accounts and no business billers, or when it shows
        // personal accounts without business ones.
        boolean showingAll =
                (filter.getBusinessAccountIds().size() == 0 && filter.getBusinessBillerIds().size() == 0)
                        ||
                (filter.getShowPersonalAccounts() && !filter.getShowBusinessAccounts());

        // Only when showingAll is false and a budget exists is the suffix added, giving the amount
        // line followed by " for your personal expenses".
        if (!showingAll && budgetAmount > 0) {
            budgetPreference.setSummary(budgetPreference.getSummary() + " for your personal expenses");
        }

        budgetPreference.setOnPreferenceClickListener(new BudgetClickListener(this));

        if(!AppConfig.bankPrefixEnabled) {
            Preference backupState = findPreference("backup_state");
            // autoBackupPreference is assigned only in this branch, so it stays null in
            // bank-prefix mode; onResume checks the same flag before using it.
            backupState.setOnPreferenceClickListener(backupStateClickListener);

            autoBackupPreference = (SwitchPreference) findPreference("pref_key_auto_daily_backup_enabled");
            autoBackupPreference.setOnPreferenceChangeListener(autoBackupChangeListener);
        }

        PreferenceCategory parentPref = (PreferenceCategory)  findPreference("wp_passlock_pref_root");

        // In bank-prefix mode the passcode switch is removed, and clearing the dependency detaches
        // change-passcode from that removed switch.
        if(AppConfig.bankPrefixEnabled) {
            parentPref.removePreference(passcodePreference);
            changePasscodePreference.setDependency(null);
        } else {

            // The title, checked state and change-passcode enablement follow the lock manager's
            // current state, not the stored switch value.
            if (PasscodeLockManager.getInstance().getPasscodeLock().isPasscodeSet()) {
                passcodePreference.setTitle(R.string.passcode_turn_off);
                passcodePreference.setChecked(true);
            } else {
                passcodePreference.setTitle(R.string.passcode_turn_on);
                passcodePreference.setChecked(false);
                changePasscodePreference.setEnabled(false);
            }
            passcodePreference.setOnPreferenceChangeListener(passcodeChangeListener);
        }

        // Wired in both modes and even while disabled, so the entry responds once onActivityResult
        // enables it.
        changePasscodePreference.setOnPreferenceClickListener(changePasscodeClickListener);

    }

    /**
     * Wraps the event label and flag in a SettingChangeListener that is given this fragment.
     */
    private Preference.OnPreferenceChangeListener createTouchListener(String eventCategory, boolean value) {
        return new SettingChangeListener(this, value, eventCategory);
    }

    /**
     * True only when an active network exists and reports both available and connected; with no
     * active network getActiveNetworkInfo returns null, which yields false.
     */
    protected final boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Shows the connection dialog with positive and negative listeners built from this fragment,
     * under the tag connection-dialog; this requires an attached activity.
     */
    protected final void showConnectionDialog() {
        ConnectionDialogFragment dialog = new ConnectionDialogFragment();
        dialog.setPositiveListener(new SettingsDialogDismissListener(this));
        dialog.setNegativeListener(new OpenSettingsClickListener(this));
        dialog.show(getActivity().getSupportFragmentManager(), "connection-dialog");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean autoBackupPref = false;

        // Cases 3, 0 and 2 fall through deliberately. Trace for request 3 with RESULT_OK:
        // restorePending becomes true, the switch is checked with the turn-off title, then the
        // passcode-set toast shows. Request 0 skips the restore flag, and request 2 only shows the
        // toast.
        switch(requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    restorePending = true;
                }
                // falls through
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    passcodePreference.setTitle(R.string.passcode_turn_off);
                    passcodePreference.setChecked(true);
                } else {
                    passcodePreference.setChecked(false);
                }
                // falls through
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), getString(R.string.passcode_set), Toast.LENGTH_SHORT).show();
                }
                break;
            // Request 1 with RESULT_OK unchecks the switch and disables change-passcode; any other
            // result rechecks the switch, undoing the toggle.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    passcodePreference.setTitle(R.string.passcode_turn_on);
                    passcodePreference.setChecked(false);
                    changePasscodePreference.setEnabled(false);
                } else {
                    passcodePreference.setChecked(true);
                }
                break;
            // Requests 6 and 10003 act the same: on success the auto-backup switch is set to the
            // opposite of the stored value and backupRestored is set.
            case 6:
                if(resultCode == Activity.RESULT_OK) {
                    backupRestored = true;
                    autoBackupPref = pref.getBoolean("pref_key_auto_daily_backup_enabled", false);
                    autoBackupPreference.setChecked(!autoBackupPref);
                }
                break;
            // Request 101 ignores resultCode and re-reads the system setting, so the switch
            // reflects the actual service state; up to API 19, an enabled service also gets a
            // startService call for SmsAccessibilityService.
            case 101:
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if(Utils.isAccessibilityServiceEnabled(getActivity())) {
                        notificationAccessPreference.setChecked(true);
                        Intent stopService = new Intent(getActivity(), SmsAccessibilityService.class);
                        getActivity().startService(stopService);
                    } else {
                        notificationAccessPreference.setChecked(false);
                    }
                } else {
                    if(Utils.isNotificationListenerEnabled(getActivity()))
                        notificationAccessPreference.setChecked(true);
                    else
                        notificationAccessPreference.setChecked(false);
                }
                break;
            case 10002:
                if (resultCode == Activity.RESULT_OK) {
                    restorePending = true;
                }
                break;
            case 10003:
                if(resultCode == Activity.RESULT_OK) {
                    backupRestored = true;
                    autoBackupPref = pref.getBoolean("pref_key_auto_daily_backup_enabled", false);
                    autoBackupPreference.setChecked(!autoBackupPref);
                }
                break;
        }

        // Runs after every request code, unknown ones included, so the passcode title and
        // change-passcode enablement always match the lock state; this is what enables
        // change-passcode after a successful request 0 or 3.
        if (PasscodeLockManager.getInstance().getPasscodeLock().isPasscodeSet()) {
            passcodePreference.setTitle(R.string.passcode_turn_off);
            changePasscodePreference.setEnabled(true);
        } else {
            passcodePreference.setTitle(R.string.passcode_turn_on);
            changePasscodePreference.setEnabled(false);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With readAgain false, the XML defaults are written only if they have not been applied
        // before, so values the user has chosen are not overwritten.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if(!AppConfig.bankPrefixEnabled) {
            // Re-reads auto-backup from storage on each resume, so the switch matches the stored
            // value.
            autoBackupPreference.setChecked(pref.getBoolean("pref_key_auto_daily_backup_enabled", false));
            backupRestored = false;
        }

        // Set up a listener whenever a key changes
        updatePreferenceSummaries(findPreference("pref_key_preferences"));
        // Registration here pairs with unregistration in onPause; summaries are refreshed first
        // because changes made while the fragment is paused are not delivered.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // onActivityResult runs before onResume, so a restore flagged there is shown here; the
        // flag is cleared first so a later resume does not show the dialog again.
        if(restorePending) {
            restorePending = false;
            if(backupDialog == null) {
                backupDialog = new BackupDialogFragment();
                Bundle params = new Bundle();
                backupDialog.setArguments(params);
            }
            backupDialog.show(getActivity().getSupportFragmentManager(), "backup-restore-dialog");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys not on this screen, and null fails every instanceof
        // test in updateSummary, so such changes are ignored.
        updateSummary(findPreference(key));
    }

    /**
     * Recurses depth first through groups and updates each leaf preference.
     */
    private void updatePreferenceSummaries(Preference preference) {
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                updatePreferenceSummaries(group.getPreference(i));
            }
        } else {
            updateSummary(preference);
        }
    }

    /**
     * Only list entries, the transfer-amount text field and multi-select values get summaries;
     * other types are left unchanged.
     */
    private static void updateSummary(Preference preference) {
        if (preference instanceof ListPreference) {
            // Set summary to be the user-description for the selected value
            preference.setSummary(((ListPreference) preference).getEntry());

        } else if(preference instanceof EditTextPreference) {
            EditTextPreference pref = ((EditTextPreference) preference);
            if(preference.getKey().equalsIgnoreCase("pref_key_general_transfer_amount")) {
                // Null or non-numeric text makes parseDouble throw, which gives 0; for example
                // "1500" shows as 1500 in the no-decimals currency format, and "abc" shows as 0.
                String summary = pref.getText();
                double value = 0d;
                try {
                    value = Double.parseDouble(summary);
                } catch(Exception ex) {
                    value = 0d;
                }
                preference.setSummary(Utils.getCurrencyFormatNoDecimals().format(value) );
            }
        }
        if (preference instanceof MultiSelectListPreference) {
            // The summary is the value set's toString, for example [a, b].
            preference.setSummary(((MultiSelectListPreference) preference).getValues().toString());
        }
    }

}
