/*
 * Startup screen that chooses what to do each time it resumes. It can run first-run account
 * picking, pick up an unfinished forgot-passcode or backup-restore step, or start StartupService
 * and wait. StartupService reports through local broadcasts, and mvServiceBReceiver turns them
 * into progress updates, passcode prompts, restore steps and finally proceedForFinish.
 * currentBackupState is shared by onResume, the receiver and onActivityResult, so a flow cut off
 * by another screen resumes where it stopped. The receiver is registered only between onResume and
 * onPause. When setup ends, launchActivity opens the screen for the tapped notification, or else
 * the default summary screen.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.branevex.EmailAccountBackupAdapter;
import com.branevex.Utils;
import com.branevex.client.BaseClient;
import com.branevex.config.AppConfig;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBackup;
import com.branevex.filter.UserViewFilter;
import com.branevex.fragments.StartupScreenFragment;
import com.branevex.passcodelock.CapturePasscodeActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.receivers.DailyAlarmBroadcastReceiver;
import com.branevex.services.StartupService;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.DateUtils;
import com.branevex.utils.ForgotPasscodePrefs;
import com.branevex.utils.StringUtils;
import com.branevex.views.vpi.CirclePageIndicator;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherActivity extends BaseActivity {

    public static final String TAG = "LauncherActivity";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. Each launch
     * path uses its own code, so the result shows which flow came back.
     */
    private static final int REQUEST_CODE_BILL_PAY = 1005;
    private static final int REQUEST_CODE_FORGOT_PASSCODE_UNSET = 1004;
    private static final int REQUEST_CODE_BILLER_TYPE_OTHER = 1007;
    public static final int REQUEST_CODE_PASSCODE = 1003;
    public static final int REQUEST_CODE_CREATE_PASSCODE = 1009;
    public static final int REQUEST_CODE_BACKUP_PASSCODE = 1008;
    public static final int REQUEST_CODE_NOTIFICATION_LAUNCH_FINISH = 1001;
    /**
     * Extra keys read from the intent that launched this screen. The bill id also serves as the id
     * of the notification to cancel.
     */
    public static final String KEY_BILL_ID = "BillId";
    public static final String KEY_NOTIFICATION_TAG = "Tag";
    public static final String PAYMENT_PORTAL = "payment_portal";

    /**
     * Opened when no notification target applies, and again after any screen opened from a
     * notification returns.
     */
    static final Class DEFAULT_ACTIVITY = SummaryActivity.class;
    /**
     * When true, screens started from here get a show_progress extra.
     */
    private boolean pendingMessages = false;
    /**
     * Read from the first_run preference in onCreate. It chooses between account picking and a
     * direct StartupService start, and it is cleared once a backup restore finishes.
     */
    protected boolean firstRun = true;
    private boolean doGcmRegistration = false;
    boolean loadedFromDump = false;
    /**
     * -1 means no bill. It is read from the notification intent and reset to -1 once handed to the
     * payment or bills screen.
     */
    private int billId = -1;
    /**
     * Together with a non-empty userName, this lets initView skip the picker and register at once;
     * initData resets both.
     */
    private boolean proceedAhead = false;
    /**
     * De-duplicated device email list built by initData; null until then.
     */
    private List<String> existingSystemAccounts = null;
    /**
     * The server's users for this device, keyed by email and filled by initData. It is checked for
     * a set PIN before creating or restoring an account.
     */
    Map<String, User> existingUserAccountMap = null;
    /**
     * Latest backup per email. Only emails with a backup are keys, and that decides whether the
     * restore option is shown.
     */
    private Map<String, UserBackup> existingUserBackupMap = null;
    /**
     * Email chosen in the picker or recovered from the forgot-passcode flow. It is sent to
     * StartupService as user_name and to the passcode screen as email.
     */
    String userName;
    ViewPager screenPager;
    CirclePageIndicator pageIndicator;
    /**
     * Created once in displayProgressUI and reused afterwards, so the first call's choice between
     * four intro pages and one logo page stays.
     */
    private PagerAdapter pagerAdapter;
    View progressLayout;
    ProgressBar progressBar;
    TextView progressBarText;
    TextView progressTitleText;
    private TextView emailTV;
    private TextView backupInfoTV;
    private View progressContainer;
    View pickAccountLayout;
    private View accountListLayout;
    private View createAccountButton;
    private View emailListDropDown;
    private View tncLayout;
    View firstRunScreen;
    private AlertDialog forgotPasscodeEmailDialog;
    private View restoreAccountLayout;
    private View restoreAccountButton;
    private View selectEmailLayout;
    Spinner emailSpinner;
    Context context;
    /**
     * Set by initView after the first-run load. Later first-run resumes still start the AsyncTask,
     * but it then shows no progress and initData and initView do nothing.
     */
    boolean dataInitialized = false;
    /**
     * Step of an interrupted restore or forgot-passcode flow. onResume replays that step, and the
     * step methods put it back to NONE once their screen is shown.
     */
    CURRENT_BACKUP_STATE currentBackupState = CURRENT_BACKUP_STATE.NONE;

    @Override
    protected void initContentView() {
        setContentView(R.layout.launcher_view_new);
    }

    @Override
    public String getScreenName() {
        return "Launcher View";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Views are bound first because onResume, the receiver and every flow below use these
        // fields.
        setupViewComponents();
        DailyAlarmBroadcastReceiver.setAlarms(this);
        SyncUtils.CreateSyncAccount(this);
        // Defaults to true when the preference has never been written, as on a fresh install.
        firstRun = Utils.getBoolean(context, "first_run", true);
        if (firstRun) {
            Utils.putBoolean(context, "mat_attribution", true);
        }
        updateCurrentVersionLoadCount();

        // A forgot-passcode flow left from an earlier run is considered only while no user id is
        // stored yet.
        boolean forgotPasscodeFlowOn = Utils.getBoolean(context, "forgot_passcode_in_progress", false);
        if (forgotPasscodeFlowOn && StringUtils.isEmpty(getUser().getId())) {
            int installedVersionCode = Utils.getInt(context, "NEW_INSTALL_VERSION", 0);
            // When the recorded install version equals the running version, first run is forced
            // on. Only a different version resumes the saved flow with its email.
            if (installedVersionCode == Utils.getAppVersion(context)) {
                firstRun = true;
                Utils.putBoolean(context, "first_run", true);
            } else {
                String forgotPasscodeEmail = ForgotPasscodePrefs.loadForgotPasscodeEmail(context);
                if (StringUtils.isNotEmpty(forgotPasscodeEmail)) {
                    userName = forgotPasscodeEmail;
                    getUser().setEmail(forgotPasscodeEmail);
                    // onResume sees this state and opens the passcode screen in forgot mode.
                    currentBackupState = CURRENT_BACKUP_STATE.FORGOT_PASSCODE_IN_PROGRESS;
                } else {
                    // With no saved email the flow cannot continue, so its stored state is
                    // cleared.
                    ForgotPasscodePrefs.saveForgotPasscodeState(context, false, null);
                }
            }
        }

        if (isFirstTimeLoad()) {
            logEvent("MV App Launch");
        }
    }

    /**
     * Binds every view field and wires the terms link and the Start button. onCreate calls it
     * before anything else uses these fields.
     */
    public void setupViewComponents() {
        firstRunScreen = findViewById(R.id.first_run_screen);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressContainer = findViewById(R.id.progress_container);
        progressLayout = findViewById(R.id.progress_layout);
        progressBarText = (TextView) findViewById(R.id.progress_bar_text);
        progressTitleText = (TextView) findViewById(R.id.progress_title_text);
        screenPager = (ViewPager) findViewById(R.id.screen_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        accountListLayout = findViewById(R.id.account_list_layout);
        pickAccountLayout = findViewById(R.id.pick_account_layout);
        createAccountButton = findViewById(R.id.create_account_btn);
        emailTV = (TextView) findViewById(R.id.email_tv);
        emailListDropDown = findViewById(R.id.spinner_dropdown);
        selectEmailLayout = findViewById(R.id.select_email_layout);
        emailSpinner = (Spinner) findViewById(R.id.spinner_email_account);
        backupInfoTV = (TextView) findViewById(R.id.backup_info);
        restoreAccountLayout = findViewById(R.id.restore_account_layout);
        restoreAccountButton = findViewById(R.id.restore_account_button);

        tncLayout = findViewById(R.id.tnc_layout);
        // The terms line exists only when categoryEditEnabled is on, and proceedForFinish checks
        // the same flag before showing its layout.
        if (AppConfig.categoryEditEnabled) {
            TextView tncText = (TextView) findViewById(R.id.tnc_text);
            String message1 = getString(R.string.app_tnc);
            String message2 = getString(R.string.app_tnc_agree);
            // The agreement text comes first and the terms text after it, so only the span from
            // message2.length() to the end is coloured and underlined. For example, with 10 and 20
            // characters, characters 10 to 30 are styled.
            SpannableString wordToSpan = new SpannableString(message2 + message1);

            wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), message2.length(), message2.length() + message1.length(), 0);
            wordToSpan.setSpan(new UnderlineSpan(), message2.length(), message2.length() + message1.length(), 0);
            tncText.setText(wordToSpan);

            tncText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent viewTnCIntent = new Intent(LauncherActivity.this, TnCActivity.class);
                    startActivity(viewTnCIntent);
                }
            });
        }


        start = (Button) findViewById(R.id.start_btn);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("MV Summary Open");
                Utils.putBoolean(LauncherActivity.this, "mv_open_logged", true);

                LauncherActivity.this.logEvent("Touch Done Open MoneyView");
                // With bankPrefixEnabled and no passcode set yet, setPin runs first; otherwise the
                // default screen opens directly.
                if (AppConfig.bankPrefixEnabled && !PasscodeLockManager.getInstance().getPasscodeLock().isPasscodeSet()) {
                    setPin("Launcher");
                } else {
                    startActivity(DEFAULT_ACTIVITY);
                }
            }
        });
    }

    /**
     * Assigned in setupViewComponents. proceedForFinish shows it on first run, so the user opens
     * the app with a tap.
     */
    private Button start;

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.branevex.services.StartupService");
        // The action string matches what StartupService broadcasts. The receiver is registered
        // here and unregistered in onPause, so broadcasts sent while this screen is paused are not
        // received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mvServiceBReceiver, filter);

        Utils.activateMAT(this);
        // A dialog kept from before the pause is dismissed and dropped.
        if (forgotPasscodeEmailDialog != null) {
            forgotPasscodeEmailDialog.dismiss();
            forgotPasscodeEmailDialog = null;
        }

        // If StartupService is already running, no new start is made. An indeterminate progress
        // view waits for the next broadcast to drive the screen.
        if (Utils.isServiceRunning(this, StartupService.class)) {
            displayProgressUI(true);
            progressBar.setIndeterminate(true);
            progressLayout.setVisibility(View.VISIBLE);
            progressTitleText.setText(R.string.processing_);
            Log.w(TAG, "Wait for the StartupService to broadcast progress...");
        } else {
            // Same check as in onCreate, repeated because the stored flow may have changed while
            // another screen was in front. A RECOVERED state is kept, so it is not turned back
            // into IN_PROGRESS.
            if (Utils.getBoolean(context, "forgot_passcode_in_progress", false) && StringUtils.isEmpty(getUser().getId())) {
                int installedVersionCode = Utils.getInt(context, "NEW_INSTALL_VERSION", 0);
                if (installedVersionCode != Utils.getAppVersion(context)) {
                    String forgotPasscodeEmail = ForgotPasscodePrefs.loadForgotPasscodeEmail(context);
                    if (StringUtils.isNotEmpty(forgotPasscodeEmail)) {
                        getUser().setEmail(forgotPasscodeEmail);
                        if (currentBackupState != CURRENT_BACKUP_STATE.FORGOT_PASSCODE_RECOVERED) {
                            currentBackupState = CURRENT_BACKUP_STATE.FORGOT_PASSCODE_IN_PROGRESS;
                        }
                    } else {
                        ForgotPasscodePrefs.saveForgotPasscodeState(context, false, null);
                    }
                }
            }

            // A pending step from an earlier pass is handled here before normal startup.
            if (currentBackupState != CURRENT_BACKUP_STATE.NONE) {
                // The forgot-passcode flow has finished. The email is filled in if missing, and
                // the state is cleared in memory and in preferences; startup then continues below.
                if (currentBackupState == CURRENT_BACKUP_STATE.FORGOT_PASSCODE_RECOVERED) {
                    if (StringUtils.isEmpty(getUser().getEmail())) {
                        getUser().setEmail(ForgotPasscodePrefs.loadForgotPasscodeEmail(this));
                    }

                    currentBackupState = CURRENT_BACKUP_STATE.NONE;
                    ForgotPasscodePrefs.saveForgotPasscodeState(context, false, null);
                } else if (currentBackupState == CURRENT_BACKUP_STATE.FORGOT_PASSCODE_IN_PROGRESS) {
                    // Passcode screen limited to forgot mode for the saved email. Its result
                    // arrives as REQUEST_CODE_FORGOT_PASSCODE_UNSET.
                    Intent intent = new Intent(LauncherActivity.this, CapturePasscodeActivity.class);
                    intent.putExtra("enter_forgot_mode", true);
                    intent.putExtra("user_email", getUser().getEmail());
                    intent.putExtra("only_show_forgot_mode", true);
                    intent.putExtra("dont_send_pin_request", true);
                    intent.putExtra("clear-forgot-mode", true);

                    startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSCODE_UNSET);
                    // Returning here keeps StartupService from starting until the passcode screen
                    // reports back.
                    return;
                } else if (currentBackupState == CURRENT_BACKUP_STATE.CHECK_BACKUP) {
                    // These three steps only redraw the progress screen for their step and reset
                    // the state; control then falls through to the non-first-run start below.
                    preCheckBackupExecution();
                } else if (currentBackupState == CURRENT_BACKUP_STATE.PRE_BACKUP_DOWNLOAD) {
                    preDownloadBackupExecution();
                } else if (currentBackupState == CURRENT_BACKUP_STATE.POST_BACKUP_DOWNLOAD) {
                    postDownloadBackupExecution();
                }
            } else {
                // First run with nothing pending: device data loads on a worker thread, then
                // initView picks the next screen. The return keeps the start below from also
                // running.
                if (firstRun) {
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Progress is shown only before the first load completes.
                            if (!dataInitialized) {
                                // Show progress UI if first run.
                                progressBar.setIndeterminate(true);
                                progressLayout.setVisibility(View.VISIBLE);
                                progressTitleText.setText(R.string.initializing_money_view);
                                pageIndicator.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.VISIBLE);
                                firstRunScreen.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            initData();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Runs on the main thread after doInBackground, so initView can touch
                            // views and sees the fields initData wrote.
                            initView();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }
            }

            // Only a non-first run starts StartupService here, showing the single logo page rather
            // than the intro pages.
            if (!firstRun) {
                initInBackground(null, false);
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mvServiceBReceiver);
    }

    /**
     * Handles every StartupService broadcast. The extras select one of three kinds: a backup check
     * result, download progress or result, or general setup progress, passcode prompts and
     * completion.
     */
    private BroadcastReceiver mvServiceBReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              boolean checkBackup = intent.getBooleanExtra("check_backup", false);
              boolean downloadBackup = intent.getBooleanExtra("download_backup", false);

              if (checkBackup) {
                  int code = intent.getIntExtra("code", -1);
                  // error defaults to true here but to false for the download below, so a check
                  // broadcast with no error extra counts as a failure.
                  boolean error = intent.getBooleanExtra("error", true);

                  // A failure with no message is ignored and leaves the current progress screen in
                  // place.
                  if (error) {
                      String errorMsg = intent.getStringExtra("message");
                      if (StringUtils.isNotEmpty(errorMsg)) {
                          displayBackupFailedState(errorMsg, code);
                      }
                  } else if (code == 1) {
                      currentBackupState = CURRENT_BACKUP_STATE.PRE_BACKUP_DOWNLOAD;
                      preDownloadBackupExecution();
                  }
              } else if (downloadBackup) {
                  int code = intent.getIntExtra("code", -1);
                  boolean error = intent.getBooleanExtra("error", false);

                  if (error) {
                      String errorMsg = intent.getStringExtra("message");
                      if (StringUtils.isNotEmpty(errorMsg)) {
                          displayBackupFailedState(errorMsg, code);
                      }
                  } else if (code == 1) {
                      currentBackupState = CURRENT_BACKUP_STATE.POST_BACKUP_DOWNLOAD;
                      postDownloadBackupExecution();
                      firstRun = false;
                      Bundle bundle = new Bundle();
                      bundle.putBoolean("success", true);
                      logEvent("Existing User - Restore", bundle);

                      initInBackground(null, true);
                  } else {
                      // Any other code is a progress update, applied only when 0 <= progress <=
                      // total. For example, 30 of 120 sets max 120 and progress 30, while a
                      // missing extra reads as -1 and is skipped.
                      int size = intent.getIntExtra("total", -1);
                      int prog = intent.getIntExtra("progress", -1);
                      if (size >= 0 && prog >= 0 && prog <= size) {
                          progressBar.setIndeterminate(false);
                          progressBar.setMax(size);
                          progressBar.setProgress(prog);
                          progressTitleText.setText(R.string.downloading_backup_);
                      }
                  }
              } else {
                  boolean passwordWrong = intent.getBooleanExtra("passwordWrong", false);
                  boolean passwordPrompt = intent.getBooleanExtra("passwordPrompt", false);

                  boolean registered = intent.getBooleanExtra("registered", false);
                  // Registration is logged and flagged even when this screen is not resumed,
                  // because it runs before the check below.
                  if (registered) {
                      Utils.sendRegistrationEvent(LauncherActivity.this);
                      Utils.putBoolean(LauncherActivity.this, "PROPERTY_REGISTRATION_EVENT_LOGGED", true);
                  }

                  boolean done = intent.getBooleanExtra("done", false);
                  if (done) {
                      getUser();
                  }

                  // UI work below is skipped while paused, so a late broadcast does not change a
                  // hidden screen.
                  if (!isActivityResumed()) {
                      return;
                  }

                  if (loadedFromDump) {
                      Toast.makeText(getApplicationContext(), R.string.initializing_from_dump, Toast.LENGTH_LONG).show();
                  }

                  // A passcode prompt takes precedence over done and progress. Request code 0
                  // makes showPasswordDialog use REQUEST_CODE_PASSCODE, and that result restarts
                  // the service with the entered passcode.
                  if (passwordPrompt) {
                      if (passwordWrong) {
                          showPasswordDialog(0, null, true);
                      } else {
                          showPasswordDialog(0, null, false);
                      }
                  } else if (done) {
                      proceedForFinish();
                  } else {
                      // Plain setup progress. pc is a percentage, so max is 100; pc 40 fills 40 of
                      // 100 and puts "40%" into the title.
                      displayProgressUI(true);
                      int percentComplete = intent.getIntExtra("pc", 0);
                      String progressDesc = intent.getStringExtra("desc");
                      progressBar.setProgress(percentComplete);
                      progressBar.setMax(100);
                      progressBar.setIndeterminate(false);
                      progressLayout.setVisibility(View.VISIBLE);
                      if (StringUtils.isNotEmpty(progressDesc)) {
                          progressBarText.setText(progressDesc);
                      }
                      progressTitleText.setText(getString(R.string.set_up_progress, percentComplete + "%"));
                  }
              }
          }
    };

    @Override
    protected boolean isInitAsync() {
        return false;
    }

    /**
     * Runs on an AsyncTask worker thread, so it must not touch views. It builds a de-duplicated
     * list from the comma-separated device emails: "a@x,b@y,a@x" gives [a@x, b@y]. A failed install
     * check is logged and leaves the account maps empty; any other exception is logged, and fields
     * not yet assigned stay null.
     */
    protected void initData() {
        try {
            // Runs once per first run; after initView sets dataInitialized, later calls do
            // nothing.
            if (firstRun && !dataInitialized) {
                BaseClient baseClient = new BaseClient(this, null);
                List<User> installedUsers = null;
                try {
                    installedUsers = baseClient.checkInstall();
                } catch (Exception ex) {
                    Log.e(TAG, "Install check failed", ex);
                }

                // Both maps are replaced before filling, so a repeated load never mixes in users
                // from an earlier call.
                existingUserBackupMap = new HashMap<String, UserBackup>();
                existingUserAccountMap = new HashMap<String, User>();
                // The server's users of this device, by e-mail, and the latest backup of each.
                for (User installedUser : installedUsers != null ? installedUsers : new ArrayList<User>()) {
                    existingUserAccountMap.put(installedUser.getEmail(), installedUser);
                    if (installedUser.getLatestBackup() != null) {
                        existingUserBackupMap.put(installedUser.getEmail(), installedUser.getLatestBackup());
                    }
                }
                existingSystemAccounts = new ArrayList<String>();
                String userAccounts = Utils.getUserEmailIds(this);
                String[] userArr = userAccounts.split(",");
                for (String email : userArr) {
                    if (existingSystemAccounts.indexOf(email) == -1) {
                        existingSystemAccounts.add(email);
                    }
                }

                // userName and proceedAhead are reset, so initView shows the picker rather than
                // registering at once.
                userName = null;
                proceedAhead = false;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to load device accounts", ex);
        }
    }

    /**
     * Called on the main thread after initData. It either starts registration at once or shows the
     * account picker, and in both cases marks the data as loaded.
     */
    public void initView() {
        progressBar.setIndeterminate(false);

        if (firstRun && !dataInitialized) {
            if (proceedAhead && StringUtils.isNotEmpty(userName)) {
                logEvent("MV Auto Registered");
                initInBackground(null, true);
            } else {
                setUpPickAccountSpinner();
            }
        }
        dataInitialized = true;
    }

    /**
     * Hides the first-run progress, shows the picker, fills the spinner from the device emails and
     * selects an account. The selection in turn sets up the create and restore buttons.
     */
    private void setUpPickAccountSpinner() {
        // Show Spinner
        firstRunScreen.setVisibility(View.GONE);
        pickAccountLayout.setVisibility(View.VISIBLE);
        accountListLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        // The spinner's list is a local copy of existingSystemAccounts, and the listener reads the
        // same local list by position.
        final List<String> newArrList = new ArrayList<String>();
        if (existingSystemAccounts != null) {
            newArrList.addAll(existingSystemAccounts);
        }

        // This local map shadows the field and is the copy handed to the adapter; the button
        // listeners still read the field.
        Map<String, User> existingUserAccountMap = new HashMap<String, User>();
        if (this.existingUserAccountMap != null && !this.existingUserAccountMap.isEmpty()) {
            for (String mailId : this.existingUserAccountMap.keySet()) {
                existingUserAccountMap.put(mailId, this.existingUserAccountMap.get(mailId));
            }
        }

        // With a single account there is nothing to choose, so the drop-down view is hidden.
        if (newArrList.size() == 1) {
            emailListDropDown.setVisibility(View.GONE);
        } else {
            emailListDropDown.setVisibility(View.VISIBLE);
        }

        EmailAccountBackupAdapter customAdapter = new EmailAccountBackupAdapter(this, newArrList, existingUserAccountMap);
        emailSpinner.setAdapter(customAdapter);
        // Each selection is saved under account_name and applied through setEmailAccount, so the
        // next first-run pass can restore the choice.
        emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                Utils.putString(LauncherActivity.this, "account_name", newArrList.get(position));
                setEmailAccount(newArrList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Tapping the whole row opens the spinner.
        selectEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailSpinner.performClick();
            }
        });

        String previousAccount = Utils.getString(this, "account_name", null);
        // The previous choice is restored only if that account is still on the device; otherwise
        // the first entry is used. The list is empty only when the device email lookup failed,
        // and then no account is selected.
        if (StringUtils.isNotEmpty(previousAccount) && newArrList.indexOf(previousAccount) != -1) {
            setEmailAccount(previousAccount);
        } else if (!newArrList.isEmpty()) {
            Utils.putString(this, "account_name", newArrList.get(0));
            setEmailAccount(newArrList.get(0));
        }
    }

    /**
     * Makes the given email current, shows it and rebuilds both action buttons for it. It runs on
     * every selection, so each call replaces the listeners.
     */
    final void setEmailAccount(String userName) {
        this.userName = userName;
        emailTV.setText(this.userName);

        createAccountButton.setVisibility(View.VISIBLE);
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("MV New Account");
                // User pressed Done / Fresh button
                Utils.putBoolean(LauncherActivity.this, "mv_restore", false);
                Utils.putString(LauncherActivity.this, "PROPERTY_REG_METHOD", "new");
                // The name is read when the button is clicked, not when the listener is created,
                // so a later selection changes which account it acts on.
                String currentUserName = LauncherActivity.this.userName;
                // An existing server user with a PIN must enter it first, and the result returns
                // as REQUEST_CODE_CREATE_PASSCODE. Otherwise StartupService starts at once with
                // the intro pages.
                if (existingUserAccountMap != null && existingUserAccountMap.get(currentUserName) != null && existingUserAccountMap.get(currentUserName).isPinSet()) {
                    if (existingUserAccountMap.get(currentUserName).isPinSet()) {
                        showPasswordDialog(REQUEST_CODE_CREATE_PASSCODE, null, false);
                    }
                } else {
                    progressBar.setIndeterminate(true);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressTitleText.setText(R.string.processing_);
                    initInBackground(null, true);
                }
            }
        });

        // Hidden by default and shown only when this email has a backup.
        restoreAccountLayout.setVisibility(View.GONE);
        if (existingUserBackupMap.containsKey(this.userName)) {
            UserBackup userBackup = existingUserBackupMap.get(this.userName);
            String model = userBackup.getDeviceModel();
            String brand = userBackup.getDeviceManufacturer();

            StringBuilder infoStrBldr = new StringBuilder("Last backup: ");
            // The brand is prefixed only when the model does not already contain it, ignoring
            // case. With brand "abc", model "ABC 5" gives "Last backup: ABC 5 - date", and model
            // "Z5" gives "Last backup: ABC Z5 - date".
            if (StringUtils.isNotEmpty(brand) && (StringUtils.isEmpty(model) || model.toLowerCase().indexOf(brand.toLowerCase()) == -1)) {
                infoStrBldr.append(brand.toUpperCase()).append(" ");
            }
            if (StringUtils.isNotEmpty(model)) {
                infoStrBldr.append(model);
            }
            // new Date(long) reads getDateCreated as epoch milliseconds.
            infoStrBldr.append(" - " + DateUtils.formatDisplayDate(new Date(userBackup.getDateCreated())));
            backupInfoTV.setText(infoStrBldr.toString());
            restoreAccountLayout.setVisibility(View.VISIBLE);

            restoreAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("MV Restore Backup");
                    Utils.putBoolean(LauncherActivity.this, "mv_restore", true);
                    Utils.putString(LauncherActivity.this, "PROPERTY_REG_METHOD", "restore");
                    String currentUserName = LauncherActivity.this.userName;
                    // PIN-protected accounts go through the passcode screen first, with the result
                    // as REQUEST_CODE_BACKUP_PASSCODE. Others start the restore straight away.
                    if (existingUserAccountMap != null && existingUserAccountMap.get(currentUserName) != null) {
                        if (existingUserAccountMap.get(currentUserName).isPinSet()) {
                            showPasswordDialog(REQUEST_CODE_BACKUP_PASSCODE, getString(R.string.enter_pin_to_restore), false);
                        } else {
                            // Start the restore
                            screenPager.setVisibility(View.GONE);
                            pageIndicator.setVisibility(View.GONE);
                            firstRunScreen.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.VISIBLE);
                            pickAccountLayout.setVisibility(View.GONE);

                            // The service gets forgot_mode and no passcode extra. The check_backup
                            // and download_backup broadcasts then drive the screen.
                            preCheckBackupExecution();
                            Intent startInstallIntent = new Intent(LauncherActivity.this, StartupService.class);
                            startInstallIntent.putExtra("backup_restore", true);
                            startInstallIntent.putExtra("user_name", currentUserName);
                            startInstallIntent.putExtra("forgot_mode", true);
                            startService(startInstallIntent);
                        }
                    } else {
                        Toast.makeText(context, R.string.something_went_wrong_contact_support, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Each step method redraws the restore progress screen for its step and resets the state to
     * NONE, but only while resumed. When paused nothing changes, so onResume finds the step and
     * calls the method again.
     */
    final void preCheckBackupExecution() {
        if (isActivityResumed()) {
            screenPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            pickAccountLayout.setVisibility(View.GONE);
            firstRunScreen.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressTitleText.setText(R.string.authenticating_);
            currentBackupState = CURRENT_BACKUP_STATE.NONE;
        }
    }

    /**
     * Download step: the bar stays indeterminate until download_backup broadcasts give a total and
     * progress.
     */
    final void preDownloadBackupExecution() {
        if (isActivityResumed()) {
            progressBar.setIndeterminate(true);
            screenPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            firstRunScreen.setVisibility(View.VISIBLE);
            pickAccountLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressTitleText.setText(R.string.downloading_backup_);
            currentBackupState = CURRENT_BACKUP_STATE.NONE;
        }
    }

    /**
     * Shown when the download broadcast reports code 1, and initInBackground follows at once in
     * that case.
     */
    final void postDownloadBackupExecution() {
        if (isActivityResumed()) {
            progressBar.setIndeterminate(true);
            screenPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            firstRunScreen.setVisibility(View.VISIBLE);
            pickAccountLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            progressTitleText.setText(R.string.restoring_backup_);
            currentBackupState = CURRENT_BACKUP_STATE.NONE;
        }
    }

    /**
     * Ends a failed restore. It logs the failure with the service's code, returns to the account
     * picker and shows the message as a toast at the top, offset 30 pixels down.
     */
    final void displayBackupFailedState(String msg, int code) {
        currentBackupState = CURRENT_BACKUP_STATE.NONE;
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", false);
        bundle.putInt("error-code", code);
        logEvent("Existing User - Restore", bundle);

        screenPager.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        firstRunScreen.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        progressLayout.setVisibility(View.GONE);
        pickAccountLayout.setVisibility(View.VISIBLE);

        Toast t = Toast.makeText(LauncherActivity.this, msg, Toast.LENGTH_LONG);
        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
        t.show();
    }

    /**
     * Called when StartupService reports done while this screen is resumed. On first run it stops
     * at the Start button; otherwise it opens the next screen, or first asks for a PIN when
     * bankPrefixEnabled is on and none is set.
     */
    public void proceedForFinish() {
        Utils.publishUserQuality(this);
        progressContainer.setVisibility(View.GONE);
        if (firstRun) {
            start.setVisibility(View.VISIBLE);
            if (AppConfig.categoryEditEnabled) {
                tncLayout.setVisibility(View.VISIBLE);
            }
        } else if (!AppConfig.bankPrefixEnabled || PasscodeLockManager.getInstance().getPasscodeLock().isPasscodeSet()) {
            // firstRun is false in this branch, so true is passed and the default screen opens
            // when no notification target applies.
            launchActivity(!firstRun);
        } else {
            setPin("Launcher");
        }
    }


    /*
     * This part will redirect to respective screen if application receives notification and
     * user Tapps on it.
     *
     * */
    protected void launchActivity(boolean proceedWithOtherActivity) {
        // cls is the target for the notification type. intent, when set, only carries extras that
        // startActivityForResult copies onto the real launch intent.
        Class<?> cls = null;
        Intent intent = null;
        // Types are matched ignoring case. An unknown type leaves cls null and falls through to
        // the default screen when that is allowed.
        if (StringUtils.isNotEmpty(getNotificationType())) {
            Bundle bundle = new Bundle();
            bundle.putString("source", getNotificationType());
            logEvent("Touch Notifications", bundle);
            final UserViewFilter viewFilter = UserViewFilter.load(context);
            viewFilter.setShowFlags(context, true, true);

            if ("bills".equalsIgnoreCase(getNotificationType())) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                logEvent("Bills", bundle1);
                cls = UserBillDetailsActivity.class;
            } else if ("spend_monthly".equalsIgnoreCase(getNotificationType())) {
                Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY", 2);
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                bundle1.putString("Type", "Monthly");
                logEvent("Spend Summary", bundle1);
                cls = SpendSummaryActivity.class;
            } else if ("spend_weekly".equalsIgnoreCase(getNotificationType())) {
                Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY", 1);
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                bundle1.putString("Type", "Weekly");
                logEvent("Spend Summary", bundle1);
                cls = SpendSummaryActivity.class;
                intent = new Intent();
                intent.putExtra("HIDE_THIS_WEEK_SUMMARY", true);
            } else if ("spend_daily".equalsIgnoreCase(getNotificationType())) {
                Utils.putInt(context, "GET_LAST_VIEWED_SUMMARY", 0);
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                bundle1.putString("Type", "Daily");
                logEvent("Spend Summary", bundle1);
                cls = SpendSummaryActivity.class;
                intent = new Intent();
                intent.putExtra("HIDE_TODAY_SUMMARY", true);
            } else if ("income_realtime".equalsIgnoreCase(getNotificationType())) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                logEvent("Touch Income alert", bundle1);
                cls = IncomeTransactionActivity.class;
            } else if ("cash-spend".equalsIgnoreCase(getNotificationType())) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                logEvent("Cash", bundle1);
                cls = CashTransactionsActivity.class;
            } else if ("settings".equalsIgnoreCase(getNotificationType())) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                logEvent("Settings", bundle1);
                PasscodeLockManager.getInstance().getPasscodeLock().setTargetActivity(SettingsActivity.class.getName());
                cls = SettingsActivity.class;
            } else if ("whiz_pay".equalsIgnoreCase(getNotificationType())) {
                // The bill id is kept in billId: cancelNotification uses it as the notification
                // id, and startActivityForResult passes it to PaymentActivity.
                billId = getIntent().getIntExtra(KEY_BILL_ID, -1);
                String biller = getIntent().getStringExtra("BillerName");
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                bundle1.putString("Mode", "WhizPay");
                if (StringUtils.isNotEmpty(biller)) {
                    bundle1.putString("Biller", biller);
                } else {
                    bundle1.putString("Biller", "null");
                }
                logEvent("Bill Pay", bundle1);
                cancelNotification();
                cls = PaymentActivity.class;
            } else if ("bill_pay".equalsIgnoreCase(getNotificationType())) {
                billId = getIntent().getIntExtra(KEY_BILL_ID, -1);
                String biller = getIntent().getStringExtra("BillerName");
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                bundle1.putString("Mode", "External-Web");
                if (StringUtils.isNotEmpty(biller)) {
                    bundle1.putString("Biller", biller);
                } else {
                    bundle1.putString("Biller", "null");
                }
                logEvent("Bill Pay", bundle1);
                cancelNotification();
                // Bills of the other biller type open the bills history. Otherwise the payment
                // portal URL opens in a browser, and with no URL cls stays null, so the default
                // screen follows.
                if (getIntent().getBooleanExtra("biller_type_other", false)) {
                    cls = UserBillsHistoryActivity.class;
                } else {
                    String paymentPortal = getIntent().getStringExtra(PAYMENT_PORTAL);
                    if (StringUtils.isNotEmpty(paymentPortal)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(paymentPortal));
                        // Returning skips the launch logging below. The browser's return arrives
                        // as REQUEST_CODE_BILL_PAY and opens the default screen.
                        startActivityForResult(browserIntent, REQUEST_CODE_BILL_PAY);
                        return;
                    }
                }
            } else if ("add-cash-spend".equalsIgnoreCase(getNotificationType())) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                logEvent("Cash Add", bundle1);
                cls = AddNeoTransactionActivity.class;
                intent = new Intent();
                intent.putExtra("aId", "cash");
            } else if ("budget".equalsIgnoreCase(getNotificationType())) {
                // These types cancel using their own tag and the notification_id extra; an id of 0
                // cancels nothing.
                cancelNotification("budget", getIntent().getIntExtra("notification_id", 0));
                cls = SummaryActivity.class;
            } else if ("cash_txn".equalsIgnoreCase(getNotificationType())) {
                cancelNotification("cash_txn", getIntent().getIntExtra("notification_id", 0));
                cls = AddNeoTransactionActivity.class;
                intent = new Intent();
                intent.putExtra("aId", "cash");
                Bundle bundle1 = new Bundle();
                if (StringUtils.isNotEmpty(getIntent().getStringExtra("title"))) {
                    bundle1.putString("source", "Notification-Bar" + "-" + getIntent().getStringExtra("title"));
                } else {
                    bundle1.putString("source", "Notification-Bar" + "-Cash-Txn-Alert");
                }
                logEvent("Cash Add", bundle1);
            } else if ("split_txn".equalsIgnoreCase(getNotificationType()) || "user_account_user_type".equalsIgnoreCase(getNotificationType())) {
                cls = SplitAccountTransactionsActivity.class;
                intent = new Intent();
                // Every extra of the launching intent is forwarded to the target screen.
                intent.putExtras(getIntent().getExtras());
            } else if ("referral_enabled".equalsIgnoreCase(getNotificationType())) {
                cls = ReferralInfoActivity.class;
                intent = new Intent();
                intent.putExtras(getIntent().getExtras());
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar" + "-" + "Referral-Enabled-Alert");
                logEvent("Refer and Earn", bundle1);
            }  else if ("referral_voucher_credits".equalsIgnoreCase(getNotificationType()) || "referral_voucher_bonanza".equalsIgnoreCase(getNotificationType())) {
                cls = MoneyViewCreditsActivity.class;
                intent = new Intent();
                intent.putExtras(getIntent().getExtras());
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar" + "-" + "Coupons-Received-Alert");
                logEvent("Referral Credits", bundle1);
            } else if ("set_budget".equalsIgnoreCase(getNotificationType())) {
                cancelNotification("set_budget", getIntent().getIntExtra("notification_id", 0));
                Bundle bundle1 = new Bundle();
                bundle1.putString("source", "Notification-Bar");
                logEvent("Touch Budget", bundle1);
                cls = SummaryActivity.class;
                intent = new Intent();
                intent.putExtras(getIntent().getExtras());
            }
        }

        // The load count is logged with each launch. A set cls means a notification target that
        // reports back by request code, while the default path starts the summary screen and
        // finishes this one.
        Bundle bundle = new Bundle();
        bundle.putLong("count", getLoadCount());
        if (cls != null) {
            bundle.putString("source", "Notification-Bar");
            Utils.logFBEvent(this, "App Launch", bundle);
            logEvent("App Launch", bundle);
            startActivityForResult(cls, intent);
        } else if (proceedWithOtherActivity) {
            // The summary-open event is logged once across launches, guarded by mv_open_logged,
            // which the Start button also sets.
            if (!Utils.getBoolean(this, "mv_open_logged", false)) {
                logEvent("MV Summary Open");
                Utils.putBoolean(this, "mv_open_logged", true);
            }

            Utils.logFBEvent(this, "App Launch", bundle);
            logEvent("App Launch", bundle);
            startActivity(DEFAULT_ACTIVITY);
        }
    }

    private void cancelNotification(String tag, int id) {
        if (StringUtils.isNotEmpty(tag) && (id != 0)) {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(tag, id);
        }
    }

    /**
     * Uses the Tag extra with billId as the id, so it must run after billId is read from the
     * intent, as both bill-pay branches do.
     */
    private void cancelNotification() {
        String tag = getIntent().getStringExtra(KEY_NOTIFICATION_TAG);
        if (StringUtils.isNotEmpty(tag) && billId != -1) {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(tag, billId);
        }
    }

    /**
     * Starts c and finishes this screen. For the default screen on a first run with no valid
     * transactions at init, it sends the user to NoDataFlowActivity instead, unless that flow is
     * completed or bankPrefixEnabled is on.
     */
    private void startActivity(Class<?> c) {
        boolean isPostCondition = AppConfig.bankPrefixEnabled || Utils.getBoolean(this,
                "PROPERTY_NODATA_FLOW_COMPLETED", false);

        if (c.equals(DEFAULT_ACTIVITY)) {
            // A missing count reads as -1, so it also counts as no data.
            if (Utils.getInt(context, "PROPERTY_VALID_TXN_COUNT_AT_INIT", -1) <= 0 && !isPostCondition && firstRun) {
                startActivity(new Intent(this, NoDataFlowActivity.class));
                finish();
                return;
            }
        }

        // The no-data in-progress flag is cleared when it is set together with the completion
        // condition, and always under bankPrefixEnabled.
        boolean isPreCondition = Utils.getBoolean(context, "PROPERTY_NODATA_FLOW_IN_PROGRESS", false) && isPostCondition;
        if (isPreCondition || AppConfig.bankPrefixEnabled) {
            Utils.putBoolean(context, "PROPERTY_NODATA_FLOW_IN_PROGRESS", false);
        }

        Intent i = new Intent(this, c);
        if (pendingMessages) {
            i.putExtra("show_progress", true);
        }
        // CLEAR_TOP removes screens above an existing instance of the target, and finishing here
        // keeps Back from returning to this launcher.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Starts a notification target and waits for its result, choosing by class. The payment screen
     * needs a bill id, the bills history gets the biller extras, and any other class gets i1's
     * extras.
     */
    private void startActivityForResult(Class<?> c, Intent i1) {
        Intent i = new Intent(this, c);
        if (c.getSimpleName().equalsIgnoreCase(PaymentActivity.class.getSimpleName())) {
            // Without a bill id the payment screen is not opened. Only a toast shows, and this
            // screen stays.
            if (billId != -1) {
                i.putExtra("bill_id", String.valueOf(billId));
                // billId is reset once handed over, so a later launch does not reuse it.
                billId = -1;
                startActivityForResult(i, 20001);
            } else {
                Toast.makeText(context, R.string.invalid_bill_info_contact_support, Toast.LENGTH_LONG).show();
            }
        } else if (c.getSimpleName().equalsIgnoreCase(UserBillsHistoryActivity.class.getSimpleName()) && billId != -1) {
            billId = -1;
            i.putExtra("user_biller_id", getIntent().getIntExtra("user_biller_id", -1));
            i.putExtra("period_type", getIntent().getStringExtra("period_type"));
            i.putExtra("showBillerLabel", getIntent().getBooleanExtra("showBillerLabel", false));
            i.putExtra("biller_type_other", getIntent().getBooleanExtra("biller_type_other", false));
            if (pendingMessages) {
                i.putExtra("show_progress", true);
            }
            startActivityForResult(i, REQUEST_CODE_BILLER_TYPE_OTHER);
        } else {
            if (pendingMessages) {
                i.putExtra("show_progress", true);
            }
            if (i1 != null && i1.getExtras() != null) {
                i.putExtras(i1.getExtras());
            }
            startActivityForResult(i, REQUEST_CODE_NOTIFICATION_LAUNCH_FINISH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A result under request code 0 continues to launchActivity with the default screen
            // allowed.
            case 0:
                launchActivity(true);
                break;
            // Passcode asked for by a passwordPrompt broadcast. On OK, StartupService starts again
            // with it; a cancel only shows a toast.
            case REQUEST_CODE_PASSCODE:
                switch (resultCode) {
                    case RESULT_OK:
                        currentBackupState = CURRENT_BACKUP_STATE.NONE;
                        String passcode = data != null ? data.getStringExtra("passcode") : null;
                        initInBackground(passcode, true);
                        break;
                    case RESULT_CANCELED:
                    default:
                        Toast.makeText(context, R.string.something_went_wrong_contact_support, Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            case REQUEST_CODE_CREATE_PASSCODE:
                // The state is reset before the result is checked, so a cancel also leaves no step
                // pending.
                currentBackupState = CURRENT_BACKUP_STATE.NONE;
                switch (resultCode) {
                    case RESULT_OK:
                        String passcode = data != null ? data.getStringExtra("passcode") : null;
                        // An OK with an empty passcode is refused with a toast rather than
                        // starting without one.
                        if (StringUtils.isEmpty(passcode)) {
                            Toast.makeText(this, R.string.pin_cannot_be_empty, Toast.LENGTH_SHORT).show();
                        } else {
                            initInBackground(passcode, true);

                            progressBar.setIndeterminate(true);
                            progressLayout.setVisibility(View.VISIBLE);
                            progressTitleText.setText("Processing...");
                        }
                        break;
                    case RESULT_CANCELED:
                    default:
                        Toast.makeText(context, R.string.something_went_wrong_contact_support, Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            case REQUEST_CODE_BACKUP_PASSCODE:
                currentBackupState = CURRENT_BACKUP_STATE.NONE;
                switch (resultCode) {
                    case RESULT_OK:
                        String passcode = data != null ? data.getStringExtra("passcode") : null;
                        if (StringUtils.isEmpty(passcode)) {
                            Toast.makeText(this, R.string.pin_cannot_be_empty, Toast.LENGTH_SHORT).show();
                        } else {
                            // Start the restore
                            preCheckBackupExecution();
                            Intent startInstallIntent = new Intent(this, StartupService.class);
                            startInstallIntent.putExtra("backup_restore", true);
                            startInstallIntent.putExtra("user_name", userName);
                            if (StringUtils.isNotEmpty(passcode)) {
                                startInstallIntent.putExtra("passcode", passcode);
                                // A passcode equal to the email, ignoring case, also sets
                                // forgot_mode. initInBackground drops the passcode in that same
                                // case.
                                if (passcode.equalsIgnoreCase(userName)) {
                                    startInstallIntent.putExtra("forgot_mode", true);
                                }
                            }
                            startService(startInstallIntent);
                        }
                        break;
                    case RESULT_CANCELED:
                    default:
                        Toast.makeText(context, R.string.something_went_wrong_contact_support, Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            // Result of the forgot-passcode screen opened from onResume. A result other than OK
            // does nothing, so the state stays IN_PROGRESS and the next onResume opens that screen
            // again.
            case REQUEST_CODE_FORGOT_PASSCODE_UNSET:
                switch (resultCode) {
                    case RESULT_OK:
                        userName = ForgotPasscodePrefs.loadForgotPasscodeEmail(this);
                        ForgotPasscodePrefs.saveForgotPasscodeState(context, false, null);
                        if (StringUtils.isEmpty(getUser().getEmail())) {
                            getUser().setEmail(userName);
                        }

                        // mv_restore, written by the restore and create buttons, decides whether
                        // the recovered account restores its backup or sets up fresh. If this
                        // screen is not resumed yet, preCheckBackupExecution leaves CHECK_BACKUP
                        // set for onResume to replay.
                        if (Utils.getBoolean(this, "mv_restore", false)) {
                            currentBackupState = CURRENT_BACKUP_STATE.FORGOT_PASSCODE_RECOVERED;
                            currentBackupState = CURRENT_BACKUP_STATE.CHECK_BACKUP;
                            preCheckBackupExecution();
                            Intent startInstallIntent = new Intent(LauncherActivity.this, StartupService.class);
                            startInstallIntent.putExtra("backup_restore", true);
                            startInstallIntent.putExtra("user_name", userName);
                            startInstallIntent.putExtra("forgot_mode", true);
                            startService(startInstallIntent);
                        } else {
                            currentBackupState = CURRENT_BACKUP_STATE.NONE;

                            progressBar.setIndeterminate(true);
                            progressLayout.setVisibility(View.VISIBLE);
                            progressTitleText.setText(R.string.processing_);
                            initInBackground(null, true);
                        }
                        break;
                }
                break;
            // The PIN asked for by Start or proceedForFinish is set: on to the screen they open.
            case Utils.REQUEST_CODE_SET_PIN:
                if (resultCode == RESULT_OK) {
                    launchActivity(true);
                }
                break;
            // When a screen opened from a notification or the bill-pay browser returns, the
            // default screen opens.
            case REQUEST_CODE_NOTIFICATION_LAUNCH_FINISH:
                startActivity(DEFAULT_ACTIVITY);
                break;
            case LauncherActivity.REQUEST_CODE_BILL_PAY:
                startActivity(DEFAULT_ACTIVITY);
                break;
            case REQUEST_CODE_BILLER_TYPE_OTHER:
                startActivity(DEFAULT_ACTIVITY);
                break;
            // The payment screen's return opens the default screen unless its result code is
            // -10001; in that case this screen stays.
            case 20001:
                if (resultCode != -10001) {
                    startActivity(DEFAULT_ACTIVITY);
                }
                break;
        }
    }

    /**
     * Starts StartupService for userName, falling back to the stored user's email, and shows the
     * progress pager. Results come back through mvServiceBReceiver.
     */
    protected void initInBackground(String passcode, boolean displayProgress) {
        displayProgressUI(displayProgress);
        Intent intent = new Intent(this, StartupService.class);

        if (StringUtils.isEmpty(userName)) {
            userName = getUser().getEmail();
        }
        intent.putExtra("user_name", userName);
        // A passcode equal to the email, ignoring case, is not sent. User "a@x" with passcode
        // "A@X" starts the service with user_name only.
        if (StringUtils.isNotEmpty(passcode) && !passcode.equalsIgnoreCase(userName)) {
            intent.putExtra("passcode", passcode);
        }
        startService(intent);
    }

    /**
     * Swaps the first-run screen for the pager and progress bar. The flag picks four intro pages
     * with the indicator or one logo page, but only on the first call, because the adapter is
     * kept.
     */
    final void displayProgressUI(boolean provideValuePropsInfo) {
        firstRunScreen.setVisibility(View.GONE);
        screenPager.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        pickAccountLayout.setVisibility(View.GONE);
        if (!provideValuePropsInfo) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }

        if (pagerAdapter == null) {
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), provideValuePropsInfo);
            screenPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(screenPager);
            pageIndicator.setViewPager(screenPager);

            final int count = pagerAdapter.getCount();
            final Handler handler = new Handler();
            // Auto-advances the intro screens every 7 seconds until the user swipes or the last page is reached
            handler.postDelayed(new Runnable() {
                // currentIndex is the page this runnable last set; a different current page means
                // the user swiped, and the timer stops. With 4 pages it moves to index 3 by 21
                // seconds and stops on the next run; with 1 page it stops at the first run.
                int currentIndex = 0;

                @Override
                public void run() {
                    int newItem = screenPager.getCurrentItem();
                    if (currentIndex == count - 1 || currentIndex != newItem) {
                        handler.removeCallbacks(this);
                    } else {
                        ++currentIndex;
                        handler.postDelayed(this, 7000L);
                        screenPager.setCurrentItem(currentIndex, true);
                    }
                }
            }, 7000L);
        }
    }

    /**
     * Opens the passcode screen for userName, using the given message or a default one. A
     * requestCode of 0 or less means REQUEST_CODE_PASSCODE, as with the receiver's 0.
     */
    final void showPasswordDialog(int requestCode, String msg, boolean wrongPassword) {
        Intent intent = new Intent(this, CapturePasscodeActivity.class);
        if (StringUtils.isNotEmpty(msg)) {
            intent.putExtra("message", msg);
        } else {
            intent.putExtra("message", getString(R.string.user_exists_for_email_enter_pin));
        }
        intent.putExtra("email", userName);
        intent.putExtra("clear-forgot-mode", true);
        intent.putExtra("error", wrongPassword);

        if (requestCode > 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, REQUEST_CODE_PASSCODE);
        }
    }

    /**
     * Counts loads of the current version under CURRENT_VERSION_LOAD_COUNT. The count restarts at
     * 1 when the running version code is above the stored first-run version code (3 if absent),
     * else it goes up by one: stored 12, running 12 and count 4 give 5, and running 13 gives 1.
     */
    private void updateCurrentVersionLoadCount() {
        int currentVersionCode = Utils.getAppVersion(context);
        int firstRunVersionCode = Utils.getInt(context, "moneyview.version", 3);
        int currentVersionCount = Utils.getInt(context, "CURRENT_VERSION_LOAD_COUNT", 0);
        if (currentVersionCode > firstRunVersionCode) {
            // another new version of app
            currentVersionCount = 0;
        }
        currentVersionCount++;
        Utils.putInt(context, "CURRENT_VERSION_LOAD_COUNT", currentVersionCount);
    }

    /**
     * Step of a restore or forgot-passcode flow for onResume to pick up; NONE means nothing is
     * pending.
     */
    enum CURRENT_BACKUP_STATE {
        FORGOT_PASSCODE_RECOVERED, FORGOT_PASSCODE_IN_PROGRESS, CHECK_BACKUP, PRE_BACKUP_DOWNLOAD, POST_BACKUP_DOWNLOAD, NONE
    }

    /**
     * Holds a fixed array of startup pages: four intro pages, each with its own background and
     * image, or a single white page with the logo. Positions run from 0 to getCount() - 1.
     */
    class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        StartupScreenFragment[] fragments;

        public ScreenSlidePagerAdapter(FragmentManager fm, boolean displayValuePropKeys) {
            super(fm);
            if (displayValuePropKeys) {
                fragments = new StartupScreenFragment[4];
                StartupScreenFragment fragment = new StartupScreenFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("bgColor", R.color.screen1_bg);
                bundle.putInt("image", R.drawable.screen1);
                fragment.setArguments(bundle);
                fragments[0] = fragment;

                fragment = new StartupScreenFragment();
                bundle = new Bundle();
                bundle.putInt("bgColor", R.color.screen2_bg);
                bundle.putInt("image", R.drawable.screen2);
                fragment.setArguments(bundle);
                fragments[1] = fragment;

                fragment = new StartupScreenFragment();
                bundle = new Bundle();
                bundle.putInt("bgColor", R.color.screen3_bg);
                bundle.putInt("image", R.drawable.screen3);
                fragment.setArguments(bundle);
                fragments[2] = fragment;

                fragment = new StartupScreenFragment();
                bundle = new Bundle();
                bundle.putInt("bgColor", R.color.screen4_bg);
                bundle.putInt("image", R.drawable.screen4);
                fragment.setArguments(bundle);
                fragments[3] = fragment;
            } else {
                fragments = new StartupScreenFragment[1];
                StartupScreenFragment fragment = new StartupScreenFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("bgColor", R.color.white);
                bundle.putInt("image", R.drawable.mv_app_logo);
                fragment.setArguments(bundle);
                fragments[0] = fragment;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance on each call, and FragmentStatePagerAdapter asks for one
            // only when it holds no fragment for that position.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }
}
