package com.branevex.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;
import com.branevex.tasks.DeleteUserAccountTask;
import com.branevex.tasks.EditAccountTask;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the account of the "aId" extra: nickname, personal or business, hiding its
 * transactions and, for accounts the user made, the last four digits of its id (the new id is
 * returned under "aId" with result code 2). A bank account also lists the bank's debit cards to
 * link to it ("add_debit_card" is set when the account was just added for that). Accounts the
 * user made can also be deleted.
 */
public class EditAccountActivity extends BaseActivity {

	private UserAccount account;
	private EditText nicknameText;
	private EditText accountIdText;
	private RadioButton personalRadio;
	private RadioButton businessRadio;
	private CheckBox hideTxnsCheck;
	private TextView statusText;
	private View progressView;
	private LinearLayout cardsContainer;
	private final List<UserAccount> linkedCards = new ArrayList<UserAccount>();
	private final List<UserAccount> debitCards = new ArrayList<UserAccount>();
	private final List<CheckBox> cardChecks = new ArrayList<CheckBox>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Edit Account");
		nicknameText = (EditText) findViewById(R.id.account_nickname);
		accountIdText = (EditText) findViewById(R.id.account_id_digits);
		personalRadio = (RadioButton) findViewById(R.id.rb_account_personal);
		businessRadio = (RadioButton) findViewById(R.id.rb_account_business);
		hideTxnsCheck = (CheckBox) findViewById(R.id.hide_account_txns);
		statusText = (TextView) findViewById(R.id.status_text);
		progressView = findViewById(R.id.edit_progress);
		cardsContainer = (LinearLayout) findViewById(R.id.linked_cards_container);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.edit_account_view);
	}

	@Override
	public String getScreenName() {
		return "Edit Account";
	}

	@Override
	protected boolean isInitAsync() {
		return false;
	}

	@Override
	protected void initializeData() {
		try {
			UserAccountDao accountDao = DaoFactory.getUserAccountDao(getConnection());
			account = accountDao.queryForId(getIntent().getStringExtra("aId"));
			if (account != null && "bank".equalsIgnoreCase(account.getType())) {
				linkedCards.addAll(accountDao.getLinkedAccounts(account.getId()));
				debitCards.addAll(linkedCards);
				if (StringUtils.isNotEmpty(account.getBankId())) {
					debitCards.addAll(accountDao.getUnlinkedDebitCards(account.getBankId()));
				}
			}
		} catch (Exception e) {
			Log.e("EditAccountActivity", "error loading account", e);
		}
	}

	@Override
	public void initializeView() {
		if (account == null) {
			finish();
			return;
		}
		nicknameText.setText(account.getNickname());
		String accountId = account.getId();
		accountIdText.setText(accountId.length() >= 4 ? accountId.substring(accountId.length() - 4) : accountId);
		accountIdText.setEnabled(account.isUserCreated() && accountId.length() >= 5);
		if ("business".equalsIgnoreCase(account.getSystemLabel())) {
			businessRadio.setChecked(true);
		} else {
			personalRadio.setChecked(true);
		}
		hideTxnsCheck.setChecked(account.isHideAccountTxns());
		cardsContainer.removeAllViews();
		cardChecks.clear();
		for (UserAccount card : debitCards) {
			CheckBox cardCheck = new CheckBox(this);
			cardCheck.setText("Debit card " + card.getDisplayAccountId());
			cardCheck.setChecked(linkedCards.contains(card));
			cardsContainer.addView(cardCheck);
			cardChecks.add(cardCheck);
		}
		cardsContainer.setVisibility(debitCards.isEmpty() ? View.GONE : View.VISIBLE);
		setDeleteEnabled(account.isUserCreated());
	}

	@Override
	public boolean isSaveEnabled() {
		return true;
	}

	@Override
	protected boolean onSaveMenuItemClicked() {
		if (account == null) {
			return true;
		}
		String label = businessRadio.isChecked() ? "business" : "personal";
		boolean labelChanged = !label.equalsIgnoreCase(account.getSystemLabel());
		account.setNickname(nicknameText.getText().toString().trim());
		account.setSystemLabel(label);
		account.setHideAccountTxns(hideTxnsCheck.isChecked());
		// Cards linked before are listed first, so that unchecking one moves it to the unlinked
		// list.
		for (UserAccount card : linkedCards) {
			account.addLinkedAccount(card);
		}
		for (int i = 0; i < debitCards.size(); i++) {
			if (cardChecks.get(i).isChecked()) {
				if (!linkedCards.contains(debitCards.get(i))) {
					account.addLinkedAccount(debitCards.get(i));
				}
			} else if (linkedCards.contains(debitCards.get(i))) {
				account.removeLinkedAccount(debitCards.get(i));
			}
		}

		String accountId = account.getId();
		String digits = accountIdText.getText().toString().trim();
		boolean idChanged = accountIdText.isEnabled() && digits.length() == 4
				&& !accountId.endsWith(digits);
		String idSuffix = null;
		if (idChanged) {
			// The id ends in the masked form "x1234"; its last five characters are replaced.
			idSuffix = accountId.charAt(accountId.length() - 5) + digits;
		} else if (accountIdText.isEnabled() && StringUtils.isNotEmpty(digits) && digits.length() != 4) {
			accountIdText.setError("Enter the last 4 digits");
			return true;
		}
		progressView.setVisibility(View.VISIBLE);
		statusText.setText("Updating account...");
		Bundle params = new Bundle();
		params.putString("Action", "Save");
		logEvent("Edit Account", params);
		new EditAccountTask(this, account, idChanged, idSuffix, false, null, labelChanged, statusText, progressView).execute();
		return true;
	}

	@Override
	protected boolean onDeleteMenuItemClicked() {
		if (account != null) {
			progressView.setVisibility(View.VISIBLE);
			statusText.setText("Deleting account...");
			logEvent("Delete Account");
			new DeleteUserAccountTask(this, account, progressView, statusText).execute();
		}
		return true;
	}
}
