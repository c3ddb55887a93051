/*
 * Builds a settings screen that lists the user's stored accounts in four groups: bank accounts,
 * credit cards, debit cards not attached to a bank account, and other accounts. initializeData
 * reads all accounts and user billers through DAOs on the connection from getConnection. It sorts
 * the accounts into four lists, attaches debit cards to their parent bank account, clears parent
 * ids that match no stored account, and orders three of the lists. initializeView then rebuilds
 * the row containers from those lists through createAccountView, so it needs the lists
 * initializeData builds, and clearCache drops them. Tapping a row opens an edit screen for the
 * account, or for the biller of a credit card.
 */
package com.branevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountSettingsActivity extends BaseActivity {

  /**
   * The four account lists are allocated or cleared by initializeData, read by initializeView, and
   * set to null by clearCache.
   */
  private List<UserAccount> bankAccountList;
  private List<UserAccount> unlinkedDebitCardList;
  private List<UserAccount> otherAccountList;
  private List<UserAccount> creditCardList;
  /**
   * Each list container holds the inflated rows of its group, while the matching section layout
   * below wraps it and is shown or hidden as a whole.
   */
  private LinearLayout bankAccountListContainer;
  private LinearLayout otherAccountListContainer;
  private LinearLayout unlinkedDebitCardListContainer;
  private LinearLayout creditCardListContainer;
  private LinearLayout bankAccountLayout;
  private LinearLayout otherAccountLayout;
  private LinearLayout unlinkedDebitCardLayout;
  private LinearLayout creditCardLayout;
  private CardView debitCardCardView;
  private ProgressBar progressBar;

  /**
   * Maps account id to the user biller that names it, filled in initializeData and read by the row
   * click listener; initializeData only adds to it, and only clearCache empties it.
   */
  CaseInsensitiveMap<UserBiller> ccAccountBiller = new CaseInsensitiveMap<UserBiller>();
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Account Settings");
    // Runs after super.onCreate, since the findViewById lookups return nothing until a content
    // view is set.
    initViewComponents();
  }
  
  @Override
  protected void initContentView() {
    setContentView(R.layout.account_settings);
  }

  /**
   * Looks up the section views once and keeps them in fields; initializeView later fills and
   * toggles them.
   */
  private void initViewComponents() {
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    bankAccountLayout=   (LinearLayout) findViewById(R.id.bank_account_layout);
    otherAccountLayout=   (LinearLayout) findViewById(R.id.other_account_layout);
    unlinkedDebitCardLayout=   (LinearLayout) findViewById(R.id.debit_card_layout);
    creditCardLayout=  (LinearLayout) findViewById(R.id.credit_card_layout);
    bankAccountListContainer=   (LinearLayout) findViewById(R.id.bank_account_list_container);
    otherAccountListContainer=   (LinearLayout) findViewById(R.id.other_account_list_container);
    unlinkedDebitCardListContainer =   (LinearLayout) findViewById(R.id.debit_card_list_container);
    creditCardListContainer=   (LinearLayout) findViewById(R.id.credit_card_list_container);
    debitCardCardView = (CardView) findViewById(R.id.debit_card_cardview);
  }

  @Override
  protected void initializeData() {
    // With no connection nothing is read, and the lists keep whatever they held before, or stay
    // null.
    ConnectionSource connection = getConnection();
    if (connection != null) {
      try {
        
        // Lists are cleared rather than replaced on a repeat call, so loading twice never shows an
        // account twice.
        if(bankAccountList == null) {
          bankAccountList = new ArrayList<UserAccount>();
        } else {
          bankAccountList.clear();
        }
        
        if(unlinkedDebitCardList == null) {
          unlinkedDebitCardList = new ArrayList<UserAccount>();
        } else {
          unlinkedDebitCardList.clear();
        }
        
        if(creditCardList == null) {
          creditCardList = new ArrayList<UserAccount>();
        } else {
          creditCardList.clear();
        }
        
        if(otherAccountList == null) {
          otherAccountList = new ArrayList<UserAccount>();
        } else {
          otherAccountList.clear();
        }
        
        
        UserAccountDao accountDao = DaoFactory.getUserAccountDao(
            connection);
        
        List<UserAccount> accountList = accountDao.queryForAll();
        
        // Billers with an empty account id are skipped, so only billers tied to an account can
        // later redirect a credit card row to the biller editor.
        List<UserBiller> userBillers = DaoFactory.getUserBillerDao(connection).queryForAll();
        for (UserBiller userBiller : userBillers) {
          if (StringUtils.isNotEmpty(userBiller.getAccountId()))
            ccAccountBiller.putIgnoreCase(userBiller.getAccountId(), userBiller);
        }
        // accountId2Account holds only top-level bank accounts as link targets, while allAccounts
        // holds every stored account, hidden ones included, to tell a missing parent from one that
        // is merely not listed.
        Map<String, UserAccount> accountId2Account = new CaseInsensitiveMap<UserAccount>();
        Map<String, UserAccount> allAccounts = new CaseInsensitiveMap<UserAccount>();
        for (UserAccount account : accountList) {
          // Added before the hidden check, so a hidden account still counts as an existing parent
          // in the cleanup below.
          allAccounts.put(account.getId(), account);
          // When AppConfig.crashReportingEnabled is set, hidden accounts are left out of every
          // list; otherwise they are shown.
          if (AppConfig.crashReportingEnabled && account.isHide())
            continue;
          // Classification order: a debit card goes to the unlinked list whatever its parent; a
          // parentless bank, credit card or non-cash account goes to its group; any other child
          // account that is not cash goes to other. For example, a credit card with a parent id
          // lands in other, and a null type fails every equalsIgnoreCase and also lands in other.
          if ("debit-card".equalsIgnoreCase(account.getType())) {
            unlinkedDebitCardList.add(account);
          } else if (account.getParentAccountId() == null) {
            if ("bank".equalsIgnoreCase(account.getType())) {
              bankAccountList.add(account);
              // Only top-level bank accounts go into this map, so a debit card whose parent is a
              // credit card or a child account can never be linked. Such a card stays in the
              // unlinked list.
              accountId2Account.put(account.getId(), account);
            } else if ("credit-card".equalsIgnoreCase(account.getType())) {
              creditCardList.add(account);
            } else if(!"cash".equalsIgnoreCase(account.getType())) {
              otherAccountList.add(account);
            }
          } else {
            if(!"cash".equalsIgnoreCase(account.getType())) {
              otherAccountList.add(account);
            }
          }
        }
        
        // attach debit cards to their parent bank accounts
        Iterator<UserAccount> iter = unlinkedDebitCardList.iterator();
        // The explicit iterator allows removal while looping; a card with a null parent, or whose
        // parent is not a top-level bank account, stays in the list.
        while(iter.hasNext()) {
          UserAccount debitCard = iter.next();
          if(debitCard.getParentAccountId() != null) {
            UserAccount ba = accountId2Account.get(debitCard.getParentAccountId());
            if(ba != null) {
              ba.addLinkedAccount(debitCard);
              iter.remove();
            }
          }
        }

        // debit cards whose parent account is gone lose their link
        if (!unlinkedDebitCardList.isEmpty()) {
          for (UserAccount dc : unlinkedDebitCardList) {
            // These cards had a parent id that matched no listed bank account. The link is dropped
            // and the row is marked unsynced only when no stored account has that id; a hidden or
            // child parent keeps its link. An empty-string parent id is left as is, because its
            // lookup already failed and isNotEmpty is false.
            if (StringUtils.isNotEmpty(dc.getParentAccountId()) && allAccounts.get(dc.getParentAccountId()) == null) {
              // The card stays in the unlinked list for display; only the stored row loses its
              // parent and is marked unsynced.
              dc.setParentAccountId(null);
              dc.setSynced(false);
              // A failing update throws SQLException, which ends the loop and leaves later cards
              // untouched.
              accountDao.update(dc);
            }
          }
        }
      } catch (SQLException e) {
        // After an error the lists may be partly filled, and the sorting and view building below
        // still use them.
        Log.e("WhizLib", "error getting user accounts", e);
      }
      
      if(bankAccountList.size() > 1) {
        // When crashReportingEnabled is set and clientId is non-empty, an account whose bank id
        // equals clientId sorts first; two accounts with equal bank ids fall back to name order
        // even if their bank names differ. Otherwise bank names decide, and ties go to account
        // name in descending order: names "Current" and "Savings" under the same bank put
        // "Savings" first.
        Collections.sort(bankAccountList, new Comparator<UserAccount>() {
          @Override
          public int compare(UserAccount ua1, UserAccount ua2) {
            int result = 0;
            if (AppConfig.crashReportingEnabled && StringUtils.isNotEmpty(AppConfig.clientId)) {
              result = compareBankNames(ua1, ua2);
              String b1 = ua1.getBankId();
              String b2 = ua2.getBankId();
              if (b1 != null && b2 != null && b1.equals(b2)) {
                result = 0;
              } else if (AppConfig.clientId.equals(b1)) {
                return -1;
              } else if (AppConfig.clientId.equals(b2)) {
                return 1;
              }
            } else {
              result = compareBankNames(ua1, ua2);
            }

            // Reversed operands make the name tie-break descending.
            return result == 0 ? ua2.getName().compareTo(ua1.getName()) : result;
          }
        });
      }
      
      if(creditCardList.size() > 1) {
        // Uses the same comparator logic as the bank list, so a change to one ordering needs the
        // same change in all three.
        Collections.sort(creditCardList, new Comparator<UserAccount>() {
          @Override
          public int compare(UserAccount ua1, UserAccount ua2) {
            int result = 0;
            if (AppConfig.crashReportingEnabled && StringUtils.isNotEmpty(AppConfig.clientId)) {
              result = compareBankNames(ua1, ua2);
              String b1 = ua1.getBankId();
              String b2 = ua2.getBankId();
              if (b1 != null && b2 != null && b1.equals(b2)) {
                result = 0;
              } else if (AppConfig.clientId.equals(b1)) {
                return -1;
              } else if (AppConfig.clientId.equals(b2)) {
                return 1;
              }
            } else {
              result = compareBankNames(ua1, ua2);
            }

            return result == 0 ? ua2.getName().compareTo(ua1.getName()) : result;
          }
        });
      }
      
      if(unlinkedDebitCardList.size() > 1) {
        // Unlinked debit cards follow the same ordering as bank accounts and credit cards.
        Collections.sort(unlinkedDebitCardList, new Comparator<UserAccount>() {
          @Override
          public int compare(UserAccount ua1, UserAccount ua2) {
            int result = 0;
            if (AppConfig.crashReportingEnabled && StringUtils.isNotEmpty(AppConfig.clientId)) {
              result = compareBankNames(ua1, ua2);
              String b1 = ua1.getBankId();
              String b2 = ua2.getBankId();
              if (b1 != null && b2 != null && b1.equals(b2)) {
                result = 0;
              } else if (AppConfig.clientId.equals(b1)) {
                return -1;
              } else if (AppConfig.clientId.equals(b2)) {
                return 1;
              }
            } else {
              result = compareBankNames(ua1, ua2);
            }

            return result == 0 ? ua2.getName().compareTo(ua1.getName()) : result;
          }
        });
      }
    }
  }

  @Override
  public void initializeView() {
    // Containers are emptied first because this runs after each data load, and rows would
    // otherwise pile up.
    progressBar.setVisibility(View.GONE);
    creditCardListContainer.removeAllViews();
    bankAccountListContainer.removeAllViews();
    otherAccountListContainer.removeAllViews();
    unlinkedDebitCardListContainer.removeAllViews();
    
    LayoutParams lps;
    int counter = 0;
    UserViewFilter filter = UserViewFilter.load(context);
    // The view counts as personal when no filter is saved or the filter lists no business accounts
    // or billers; in that case rows hide the business/personal tag.
    boolean isPersonal = filter == null || (filter.getBusinessAccountIds().size() == 0 && filter.getBusinessBillerIds().size() == 0);
    if(bankAccountList.size() == 0) {
      // An empty bank group keeps its section visible and hides only the container, unlike the
      // debit and credit groups, which hide completely.
      bankAccountLayout.setVisibility(View.VISIBLE);
      bankAccountListContainer.setVisibility(View.GONE);
    } else {
      // counter restarts per group so the first row of each group drops its top divider.
      counter = 0;
      for (UserAccount ua : bankAccountList) {
        lps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bankAccountListContainer.addView(createAccountView(ua, isPersonal, true, null, counter++), lps);
      }
      bankAccountLayout.setVisibility(View.VISIBLE);
      bankAccountListContainer.setVisibility(View.VISIBLE);
    }
    
    if(unlinkedDebitCardList.size() == 0) {
      debitCardCardView.setVisibility(View.GONE);
      unlinkedDebitCardLayout.setVisibility(View.GONE);
    } else {
      counter = 0;
      for (UserAccount ua : unlinkedDebitCardList) {
        lps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These rows pass includeEdit as true, so tapping opens the edit screen.
        unlinkedDebitCardListContainer.addView(createAccountView(ua, isPersonal, true, "To link this debit card please select a bank account from above list.", counter++), lps);
      }
      debitCardCardView.setVisibility(View.VISIBLE);
      unlinkedDebitCardLayout.setVisibility(View.VISIBLE);
    }
    
    if(creditCardList.size() == 0) {
      creditCardLayout.setVisibility(View.GONE);
      creditCardListContainer.setVisibility(View.GONE);
    } else {
      counter = 0;
      for (UserAccount ua : creditCardList) {
        lps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        creditCardListContainer.addView(createAccountView(ua, isPersonal, true, null, counter++), lps);
      }
      creditCardLayout.setVisibility(View.VISIBLE);
      creditCardListContainer.setVisibility(View.VISIBLE);
    }
    
    if(otherAccountList.size() != 0) {
      counter = 0;
      for (UserAccount ua : otherAccountList) {
        lps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Other-account rows are built without the edit button or click handler.
        otherAccountListContainer.addView(createAccountView(ua, isPersonal, false, null, counter++), lps);
      }
    }
    
    // Both the other-accounts section and its container end up hidden whatever otherAccountList
    // holds.
    otherAccountLayout.setVisibility(View.GONE);
    otherAccountListContainer.setVisibility(View.GONE);

  }

  private View createAccountView(final UserAccount account, boolean personalFilter, boolean includeEdit, final String message, int counter) {
    // Inflated with no parent; the caller attaches the row with its own MATCH_PARENT by
    // WRAP_CONTENT layout params.
    View accountRowView = getLayoutInflater().inflate(R.layout.settings_account_item, null, false);
    ImageView accountIconImageView = (ImageView) accountRowView.findViewById(R.id.account_icon);
    TextView accountNoTextView= (TextView) accountRowView.findViewById(R.id.account_id);
    TextView accountNameTextView= (TextView) accountRowView.findViewById(R.id.account_name);
    View topDivider = accountRowView.findViewById(R.id.top_separator);
    View itemContainer = accountRowView.findViewById(R.id.account_item_container);
    TextView accountBalanceLabelTextView= (TextView) accountRowView.findViewById(R.id.account_balance_label_tv);
    TextView accountBalanceTextView= (TextView) accountRowView.findViewById(R.id.account_balance_tv);
    
    ImageView editButton = (ImageView) accountRowView.findViewById(R.id.account_edit_btn);
    
    if(counter == 0)
      topDivider.setVisibility(View.GONE);
    
    setBankIcon(accountIconImageView, account);
    String accountNickname = account.getNickname();
    String type = account.getType();
    // The title falls back in order: nickname, then the cached bank's name, the account's bank
    // name, the account name, and finally "Unknown".
    if(StringUtils.isNotEmpty(accountNickname)) {
      accountNameTextView.setText(accountNickname);
    } else {
      Bank bank = DataCache.getInstance(this).getBanksByName().get(account.getBankName());
      String bankName = null;
      if(bank != null)
        bankName = bank.getName();
      else 
        bankName = account.getBankName();
      
      if (StringUtils.isEmpty(bankName)) {
        bankName = account.getName();
      }
      if (StringUtils.isEmpty(bankName))
        bankName = "Unknown";
      
      String typeDisplay = "";
      // A bank-type account whose bank name already contains "bank" shows the name alone.
      // Otherwise the display type is appended, with "Bank " inserted when bankPrefixEnabled is
      // set and neither string contains "bank"; bank name "Example" then yields "Example Bank "
      // followed by the type text.
      if (bankName.toLowerCase().contains("bank") && "bank".equalsIgnoreCase(type)) {
        accountNameTextView.setText(bankName);
      } else {
        typeDisplay = Utils.getDisplayStr(type, "");
        if (AppConfig.bankPrefixEnabled && !bankName.toLowerCase().contains("bank") && !typeDisplay.toLowerCase().contains("bank")) {
          typeDisplay = "Bank " + typeDisplay;
        }

        accountNameTextView.setText(bankName
            + " " + typeDisplay);
      }
    }
    
    // The shown balance folds in manual adjustments: 1000 current plus 50 credit minus 200 debit
    // gives 850, shown in the credit color. A negative result is shown as its absolute value in
    // the debit color, and exactly zero hides both views.
    double currentBalance = account.getCurrentBalance() + account.getAdjustedCredit() - account.getAdjustedDebit();
    
    if(currentBalance != 0) {
      accountBalanceLabelTextView.setVisibility(View.VISIBLE);
      accountBalanceTextView.setVisibility(View.VISIBLE);
      // For types other than credit card or bank, the label keeps the text from the layout.
      if("credit-card".equalsIgnoreCase(account.getType())) {
        accountBalanceLabelTextView.setText("Outstanding: ");
      } else 
        if("bank".equalsIgnoreCase(account.getType())) {
          accountBalanceLabelTextView.setText("Balance: ");
        }
      
      if (currentBalance > 0) {
        accountBalanceTextView.setText(Utils.getCurrencyFormatNoDecimals().format(currentBalance));
        accountBalanceTextView.setTextColor(getResources().getColor(R.color.credit_color));
      } else {
        accountBalanceTextView.setText(Utils.getCurrencyFormatNoDecimals().format(-1
            * currentBalance));
        accountBalanceTextView.setTextColor(getResources().getColor(R.color.debit_color));
      }
    } else {
      accountBalanceLabelTextView.setVisibility(View.GONE);
      accountBalanceTextView.setVisibility(View.GONE);
    }
    
    accountNoTextView.setText(account.getDisplayAccountId());
    
    TextView accountTypeTextView = (TextView) accountRowView.findViewById(R.id.account_type_tv);
    if(!personalFilter) {
      accountTypeTextView.setVisibility(View.VISIBLE);
      // Only an exact "business" system label, case ignored, gets the business tag; any other
      // value, null included, is tagged personal.
      if ("business".equalsIgnoreCase(account.getSystemLabel())) {
        accountTypeTextView.setText("business".toUpperCase());
        accountTypeTextView.setBackgroundDrawable(getResources().getDrawable(
            R.drawable.tag_business));
      } else {
        accountTypeTextView.setText("personal".toUpperCase());
        accountTypeTextView.setBackgroundDrawable(getResources().getDrawable(
            R.drawable.tag_personal));
      }
    } else {
      accountTypeTextView.setVisibility(View.GONE);
    }

    TextView accountStatusTextView = (TextView) accountRowView.findViewById(R.id.account_status_tv);
    if(account.isHideAccountTxns()) {
      accountStatusTextView.setVisibility(View.VISIBLE);
    } else {
      accountStatusTextView.setVisibility(View.GONE);
    }
    
    TextView linkedCardCountTV = (TextView) accountRowView.findViewById(R.id.linked_card_count);
    // Linked accounts come from addLinkedAccount in initializeData, so only top-level bank rows
    // can show this count, for example "1 linked debit card" or "3 linked debit cards".
    if("bank".equalsIgnoreCase(account.getType()) && account.getLinkedAccounts() != null && account.getLinkedAccounts().size() > 0) {
      linkedCardCountTV.setVisibility(View.VISIBLE);
      StringBuilder builder = new StringBuilder();
      builder.append(account.getLinkedAccounts().size()).append(" linked debit card");
      if(account.getLinkedAccounts().size() > 1) {
        builder.append("s");
      }
      linkedCardCountTV.setText(builder.toString());
    }
    else 
      linkedCardCountTV.setVisibility(View.GONE);
    if(includeEdit) {
      editButton.setVisibility(View.VISIBLE);
      itemContainer.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          
          // When crashReportingEnabled is set with a non-empty clientId, accounts from any other
          // bank only show a toast instead of opening an editor.
          if (AppConfig.crashReportingEnabled && StringUtils.isNotEmpty(AppConfig.clientId) && !AppConfig.clientId.equals(account.getBankId())) {
            Toast.makeText(AccountSettingsActivity.this, "Please download Money View from google play store.", Toast.LENGTH_LONG).show();
          } else {
            UserBiller userBiller = ccAccountBiller.get(account.getId());
            // A credit card with a matching biller opens the biller editor with the biller id and
            // a "cc_account" source; every other account opens EditAccountActivity with its id
            // under "aId".
            if ("credit-card".equalsIgnoreCase(account.getType()) && userBiller != null) {
              Intent editCCAccountIntent = new Intent(AccountSettingsActivity.this, EditUserBillerActivity.class);
              editCCAccountIntent.putExtra("biller_id", userBiller.getId());
              editCCAccountIntent.putExtra("source", "cc_account");
              startActivity(editCCAccountIntent);
            } else {
              Intent editAccountIntent = new Intent(AccountSettingsActivity.this, EditAccountActivity.class);
              editAccountIntent.putExtra("aId", account.getId());
              startActivity(editAccountIntent);
            }
          }
        }
      });
    } else {
      // INVISIBLE rather than GONE keeps the button's space, so row text stays aligned with
      // editable rows.
      editButton.setVisibility(View.INVISIBLE);
      
      // The message toast is attached only on this no-edit path, and only when the message is
      // non-empty.
      if(StringUtils.isNotEmpty(message)) {
        itemContainer.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Toast.makeText(AccountSettingsActivity.this, message, Toast.LENGTH_LONG).show();
          }
        });
      }
    }

    return accountRowView;
  }
  
  /**
   * Tries icons in order: a drawable named from the cached bank's name, then that bank's http logo
   * through ImageLoader, then a drawable named from the account's bank name, then bank_unknown.
   */
  protected void setBankIcon(ImageView accountIcon, UserAccount account) {
    Bank bank = null;
    if(account.getBankName() != null) 
      bank = DataCache.getInstance(this).getBanksByName().get(account.getBankName());
    
  
    if(bank != null) {
      // The first key replaces each run of non-alphanumerics with an underscore, so "First
      // National" gives "bank_first_national"; the fallback keys below delete them instead, giving
      // "bank_firstnational".
      String bankKey = bank.getName() != null ? bank.getName().toLowerCase().replaceAll("[^a-z0-9]+", "_") : null;
      String resourceName = bankKey != null ? "bank_" + bankKey : "";
      // getIdentifier returns 0 when no drawable matches, an empty name included, which is why
      // each lookup is checked against 0.
      int id = getResources().getIdentifier(resourceName, "drawable", getPackageName());
      if(id > 0) 
        accountIcon.setImageResource(id);
      else {
        String logo = bank.getLogo();
        if(logo !=null && logo.startsWith("http"))
          ImageLoader.getInstance().displayImage(logo,accountIcon, Utils.BANK_IMAGE_OPTIONS);
        else {
          String bKey = account.getBankName() != null ? account.getBankName().toLowerCase().replaceAll("[^a-z0-9]+", "") : null;
          String rName = bKey != null ? "bank_" + bKey : "";
          int iconId = getResources().getIdentifier(rName, "drawable", getPackageName());
          if(iconId > 0) 
            accountIcon.setImageResource(iconId);
          else 
            accountIcon.setImageResource(R.drawable.bank_unknown);
        }
        
      }
    } else {
      // With no cached bank, only the underscore-free name key is tried before the unknown icon.
      String bKey = account.getBankName() != null ? account.getBankName().toLowerCase().replaceAll("[^a-z0-9]+", "") : null;
      String rName = bKey != null ? "bank_" + bKey : "";
      int id = getResources().getIdentifier(rName, "drawable", getPackageName());
      if(id > 0) 
        accountIcon.setImageResource(id);
      else 
        accountIcon.setImageResource(R.drawable.bank_unknown);
    }
  }
  
  @Override
  protected void clearCache() {
    super.clearCache();
    // Setting the lists to null makes the next initializeData allocate fresh lists.
    creditCardList = null;
    bankAccountList = null;
    unlinkedDebitCardList = null;
    otherAccountList = null;
    if (ccAccountBiller != null) {
      ccAccountBiller.clear();
    }
  }
  
  /**
   * Null bank names sort before any non-null name, and two nulls are equal; other names use
   * case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
   */
  private static int compareBankNames(UserAccount ua1, UserAccount ua2) {
    String n1 = ua1.getBankName();
    String n2 = ua2.getBankName();
    if (n1 == null || n2 == null) {
      return n1 == null ? (n2 == null ? 0 : -1) : 1;
    }
    return n1.compareTo(n2);
  }

  public void addNewAccount(View v) {
    // Takes a View argument to match a click handler signature and hands the add-account flow to
    // Utils.
    Utils.launchAddAccountDialog(this);
  }

  @Override
  public String getScreenName() {
    // Returns the same fixed text onCreate uses as the title.
    return "Account Settings";
  }
  
}
