/*
 * An Android screen for adding a bank or credit-card account by hand. onCreate reads the "type"
 * extra and closes the screen unless it is "bank" or "credit-card". setupViewComponents relabels
 * the form for that type, initializeData loads and sorts the bank list, and initializeView reveals
 * the form and fills a spinner that starts with a "Select a Bank" header row. The toolbar save and
 * the bank-only debit-card button both go through createAccount, which validates the input, stores
 * a new UserAccount and closes the screen shortly afterwards; the back button asks for
 * confirmation when a bank or account id has been entered.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.BankAdapter;
import com.branevex.HeaderSpinnerAdapter;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.db.BankDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.dialog.SaveChangesDialogFragment;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AddAccountActivity extends BaseActivity {
  /**
   * Label of the spinner's header row at position 0, so every real bank sits one position later.
   */
  public static final String SELECT_A_BANK = "Select a Bank";
  
  //this is ussually either bank or credit-card.
  String accountType;
  
  /**
   * Bank picked in the spinner, or null while the header row is selected; createAccount needs it
   * non-null, and hasUnSavedChanges treats it as unsaved input.
   */
  Bank bank;
  		
  private EditText accountIdET;
  private EditText creditLimitET;
  private EditText accountBalanceET;
  private EditText accountNicknameET;
  private RadioGroup accountTypeRadio;
  private Spinner spinnerBankNames;
  private CheckBox accountHide;
  private TextView accountTypeTV;
  private TextInputLayout tilAddCreditBalance;
  private TextInputLayout tilAddAccountId;
  private TextInputLayout tilAddAccountBalance;
  private LinearLayout creditLimitContainer;

  private LinearLayout mainContainer;
	private ProgressBar progressBar;
	/**
	 * Stays null until initializeData assigns it, and clearCache sets it back to null, so readers
	 * must allow for null.
	 */
	private List<Bank> bankList = null;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitle("Add a new Account");
    Bundle extras = getIntent().getExtras();
    // The extra is only taken when non-empty; otherwise accountType stays null and the check below
    // closes the screen.
    if(extras != null && StringUtils.isNotEmpty(extras.getString("type"))) {
      accountType = extras.getString("type");
    } 
    // finish() does not return from onCreate, so setupViewComponents still runs for an invalid
    // type.
    if(!"bank".equalsIgnoreCase(accountType) && !"credit-card".equalsIgnoreCase(accountType)) {
      finish();  //something's wrong.
    }
		setupViewComponents();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.add_account);
	}
	

	private void setupViewComponents() {
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    mainContainer = (LinearLayout) findViewById(R.id.main_container);
    // The form is hidden while the progress bar shows, and initializeView swaps the two once data
    // is loaded.
    mainContainer.setVisibility(View.GONE);
		accountIdET = (EditText) findViewById(R.id.accountIdET);
    accountTypeTV = (TextView) findViewById(R.id.account_type_tv);
		tilAddAccountId = (TextInputLayout) findViewById(R.id.tilAddAccountId);
		tilAddAccountBalance = (TextInputLayout) findViewById(R.id.tilAddAccountBalance);
		tilAddCreditBalance = (TextInputLayout) findViewById(R.id.tilAddCreditBalance);
		accountBalanceET = (EditText) findViewById(R.id.accountBalanceET);
		creditLimitET = (EditText) findViewById(R.id.credit_limit_et);
		creditLimitContainer = (LinearLayout) findViewById(R.id.ll_credit_limit);
		// Only credit cards turn the credit-limit row visible; for bank accounts the row keeps
		// whatever visibility the layout gives it.
		if("credit-card".equalsIgnoreCase(accountType)) {
      creditLimitContainer.setVisibility(View.VISIBLE);
    }
		accountNicknameET = (EditText) findViewById(R.id.accountNicknameET);
		// The same three fields are relabelled by type: for credit cards the balance field holds
		// the amount outstanding, which createAccount stores as a negative balance.
		if("bank".equalsIgnoreCase(accountType)){
		  tilAddCreditBalance.setHint("Bank Account");
		  tilAddAccountId.setHint("Account number(last 4 digits)");
      tilAddAccountBalance.setHint("Account balance");
		} else if("credit-card".equalsIgnoreCase(accountType)) {
      tilAddCreditBalance.setHint("Total Credit Limit");
      tilAddAccountId.setHint("Card number(last 4 digits)");
      tilAddAccountBalance.setHint("Amount outstanding");
		}
		accountTypeRadio = (RadioGroup) findViewById(R.id.account_label_rg);
		accountHide = (CheckBox) findViewById(R.id.accountHide);
    LinearLayout saveWithDebitCardLayout = (LinearLayout) findViewById(R.id.save_with_debit_card_layout);
		// Only bank accounts get the second save button, which passes true so the edit screen
		// opens afterwards to add a debit card.
		if("bank".equalsIgnoreCase(accountType)){
      saveWithDebitCardLayout.setVisibility(View.VISIBLE);
			Button confirmAddDCButton = ((Button) findViewById(R.id.confirmAddDCBtn));
			confirmAddDCButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createAccount(true);
				}
			});
		} else {
      saveWithDebitCardLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initializeData() {
		ConnectionSource connection = getConnection();
		try {
			if (connection != null) {
				BankDao bankDao = DaoFactory.getBankDao(connection);
				int appVersion = Utils.getAppVersion(context);
        // With crash reporting on and a client id set, the list holds at most the one bank whose
        // id equals that client id, and is empty when no bank matches.
        if(AppConfig.crashReportingEnabled && StringUtils.isNotEmpty(AppConfig.clientId)){
          bankList = new ArrayList<Bank>();
          Bank b = bankDao.queryForId(AppConfig.clientId);
          if(b != null) {
            bankList.add(b);
          }
        } else {
          bankList = bankDao.getBanks(appVersion, "bank", "credit-cards");
        }
				// Sorting uses String.compareTo, which is case-sensitive, so "Zeta" comes before
				// "alpha".
				if (bankList.size() > 1) {
				  Collections.sort(bankList, new Comparator<Bank>() {
            @Override
            public int compare(Bank bank1, Bank bank2) {
              return bank1.getName().compareTo(bank2.getName());
            }
          });
				}				
			}
		} catch (Exception e) {
			// Any failure is only logged; bankList keeps whatever it held, possibly null, and
			// setUpBankSpinner then shows an empty list.
			Log.e("WhizLib", "error initializing bank list.", e);
		}
	}
	
	@Override
	public void initializeView() {
		progressBar.setVisibility(View.GONE);
    mainContainer.setVisibility(View.VISIBLE);
		setUpBankSpinner();
	}
	
	private void setUpBankSpinner() {
		spinnerBankNames = (Spinner) findViewById(R.id.spinner_banks);
		spinnerBankNames.setPrompt("Select a Bank");
		// A local copy backs the adapter and the listener, so clearCache setting bankList to null
		// cannot break index lookups in the spinner.
		final List<Bank> list = new ArrayList<Bank>();
    if(bankList != null) {
      list.addAll(bankList);						
    }
		BankAdapter bankAdapter = new BankAdapter(AddAccountActivity.this,R.layout.add_bank_item, list);
		// The header adapter adds one row in front of the bank rows; for example position 3 maps
		// to list index 2 in the listener below.
		spinnerBankNames.setAdapter(new HeaderSpinnerAdapter(bankAdapter,R.layout.spinner_nothing_selected, SELECT_A_BANK,AddAccountActivity.this));
		spinnerBankNames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the "Select a Bank" header row
				int offset = position - 1;
				// A negative offset means the header row was picked, which clears any earlier
				// choice.
				if (offset >= 0) {
					Log.i("WhizLib", "Setting item selected at: " + offset);
					bank = list.get(offset);
				} else {
					Log.i("WhizLib", "No bank selected");
					bank = null;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// open the bank picker right away
		spinnerBankNames.performClick();
	}
	
	
	/**
	 * Parses the number fields for the current type, where an empty or unparsable field stays 0.0
	 * and only logs a warning, then checks the input, stores the account and after half a second
	 * closes the screen; passing true also opens EditAccountActivity for the new account first.
	 */
	final void createAccount(final boolean showAddDebitCard) {
	  Log.i("WhizLib", "create account confirm clicked");
    String sAcctId = accountIdET.getText().toString();
    String creditLimitText = creditLimitET.getText().toString();
    String acctBalance = accountBalanceET.getText().toString();
    String acctNickName = accountNicknameET.getText().toString();
    double outstanding = 0.0;
    double currentBalance = 0.0;
    double creditLimit = 0.0;
    if("bank".equalsIgnoreCase(accountType)) {
      if(StringUtils.isNotEmpty(acctBalance)) {
        try {
          currentBalance = Double.parseDouble(acctBalance);
        } catch(Exception e) {
          Log.w("WhizLib", "invalid value for account balance", e);
        }
      }
    } else if("credit-card".equalsIgnoreCase(accountType)) {
      if(StringUtils.isNotEmpty(acctBalance)) {
        try {
          outstanding = Double.parseDouble(acctBalance);
        } catch(Exception e) {
          Log.w("WhizLib", "invalid value for outstanding", e);
        }
      }

      if(StringUtils.isNotEmpty(creditLimitText)) {
        try {
          creditLimit = Double.parseDouble(creditLimitText);
        } catch(Exception e) {
          Log.w("WhizLib", "invalid value for creditLimit", e);
        }
      }
      // Empty fields count as 0, so an outstanding of 100 with no limit entered fails here, while
      // both fields left empty pass.
      if(creditLimit < outstanding) {
        displayErrorMessage("Invalid Credit limit, less than outstanding");
        return;
      }
    }
    // Only the length is checked, so any text of four or more characters is accepted, including
    // longer or non-digit input.
    if(bank != null && !StringUtils.isEmpty(sAcctId) && sAcctId.length()>=4) {
      findViewById(R.id.msgContainer).setVisibility(View.VISIBLE);
      // Hides any earlier validation error before showing progress.
      findViewById(R.id.error_msg_container).setVisibility(View.GONE);
      final View progressBar = findViewById(R.id.msgProgressBar);
      if(progressBar != null){
        progressBar.setVisibility(View.VISIBLE);
      }
      final TextView msgText = (TextView) findViewById(R.id.msgText);
      msgText.setText("Creating a new account...");
      ConnectionSource connection = getConnection();
      if (connection != null) {
        try {
          final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connection);
          final UserAccount account = new UserAccount();

          if(StringUtils.isNotEmpty(bank.getBankCode())) {
            // The id joins the upper-cased bank code, "-x" and the entered text; code "abc" and
            // digits "1234" give "ABC-x1234". Without a code the upper-cased bank name is used
            // instead.
            account.setId(bank.getBankCode().toUpperCase() + "-x" + sAcctId);
          } else {
            account.setId(bank.getName().toUpperCase() + "-x" + sAcctId);
          }
          account.setType(accountType);
          account.setUserCreated(true);
          account.setName(bank.getName());
          account.setBankId(bank.getId());
          account.setBankName(bank.getName());
          account.setNickname(acctNickName);
          if(accountTypeRadio.getCheckedRadioButtonId() == R.id.account_label_personal) {
            account.setSystemLabel("personal");
          } else {
            account.setSystemLabel("business");
          }
          if(accountHide.isChecked()) {
            account.setHideAccountTxns(true);
          } else {
            account.setHideAccountTxns(false);
          }
          account.setDateCurrentUpdated(new Date());
          if("bank".equalsIgnoreCase(accountType)) {
            account.setCurrentBalance(currentBalance);
          } else if("credit-card".equalsIgnoreCase(accountType)) {
            // For a limit of 5000 and 1200 outstanding this stores balance -1200, outstanding
            // 1200, available 3800 and total limit 5000.
            account.setCurrentBalance(-1 * outstanding);
            account.setCurrentOutstanding(outstanding);
            account.setCurrentAvailable(creditLimit - outstanding);
            account.setCurrentTotalLimit(creditLimit);
          }
          account.setUserId(getUser().getId());
          userAccountDao.create(account);
          // Reloads the view filter so the new account is included before the screen closes.
          UserViewFilter.reload(context);
          Bundle bundle = new Bundle();
          bundle.putString("Action", "Save");
          bundle.putString("Account Type", accountType);
          bundle.putString("source", "Account Settings");

          logEvent("Add Account", bundle);

          if(progressBar != null){
            progressBar.setVisibility(View.GONE);
          }
          msgText.setText("Account created successfully!");
          msgText.setTextColor(getResources().getColor(R.color.due_green));
          // The 500 ms delay leaves the success message visible before the screen closes or moves
          // on to the edit screen.
          msgText.postDelayed(new Runnable() {
            @Override
            public void run() {
              if(showAddDebitCard) {
                Intent intent = new Intent(AddAccountActivity.this,EditAccountActivity.class);
                intent.putExtra("aId", account.getId());
                intent.putExtra("add_debit_card", true);
                startActivity(intent);
              }
              finish();
            }
          }, 500);
        }catch(Exception e) {
          // Any exception lands here, not only a clashing id, yet the text always blames another
          // account ending with the same digits.
          Log.e("WhizLib", "error creating a new account.", e);
          if(progressBar != null){
            progressBar.setVisibility(View.GONE);
          }
          msgText.setText("Account creation failed: We found another account ending with "+sAcctId);
          msgText.setTextColor(getResources().getColor(R.color.red));
        }
      }

    } else {
      // Only reached when the bank or account-id check failed; the bank message takes priority
      // when both are missing.
      if(bank == null) {
        displayErrorMessage("Please select a bank");
      } else if(StringUtils.isEmpty(sAcctId) || sAcctId.length()<4) {
        if("credit-card".equalsIgnoreCase(accountType)) {
          displayErrorMessage("Please enter last 4 digits of credit card");
        } else {
          displayErrorMessage("Please enter last 4 digits of account number");
        }
      }
    }
	}

  /**
   * Empty messages are ignored, and the error container stays visible until a later valid attempt
   * hides it.
   */
  private void displayErrorMessage(String message) {
    if(StringUtils.isNotEmpty(message)) {
      findViewById(R.id.error_msg_container).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.error_msg_text)).setText(message);
    }
  }

  @Override
  public boolean isSaveEnabled() {
    return true;
  }

  @Override
  protected boolean onSaveMenuItemClicked() {
    // The toolbar save never offers the debit-card step.
    createAccount(false);
    return true;
  }

  @Override
  protected boolean showPinLock() {
    return false;
  }

  @Override
  protected void clearCache() {
    super.clearCache();
    // Releases the cached bank list; the spinner keeps its own copy.
    bankList = null;
  }

	/**
	 * Only the bank choice and the account id count as changes; edits to the balance, limit,
	 * nickname, label or hide box alone do not trigger the prompt.
	 */
	private boolean hasUnSavedChanges() {
	  String sAcctId = accountIdET.getText().toString();
	  if(bank != null || StringUtils.isNotEmpty(sAcctId)) {
	    return true;
    }
	  return false;
  }

  /**
   * Confirming discards the input, logs a cancelled event and closes the screen; declining only
   * dismisses the dialog and keeps the form.
   */
  protected void showSaveChangesDialog() {
    SaveChangesDialogFragment dialog = new SaveChangesDialogFragment();
    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        if(dialog != null) {
          dialog.dismiss();
        }
        Bundle bundle = new Bundle();
        bundle.putString("Action", "Cancelled");
        bundle.putString("Account Type", accountType);
        bundle.putString("source", "Account Settings");

        logEvent("Add Account", bundle);
        finish();
      }
    });
    dialog.setNegativeListener(new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        if(dialog != null) {
          dialog.dismiss();
        }
      }
    });
    dialog.show(getSupportFragmentManager(), "save-changes-dialog");
  }

  @Override
  public void onBackPressed() {
    // Without unsaved changes the cancel event is logged here instead, before the default back
    // handling runs.
    if(hasUnSavedChanges()){
      showSaveChangesDialog();
    } else {
      Bundle bundle = new Bundle();
      bundle.putString("Action", "Cancelled");
      bundle.putString("Account Type", accountType);
      bundle.putString("source", "Account Settings");

      logEvent("Add Account", bundle);
      super.onBackPressed();
    }
  }

  @Override
  public String getScreenName() {
    return "Add Account";
  }
}
