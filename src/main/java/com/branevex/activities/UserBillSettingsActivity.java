/*
 * Lists the user's billers as cards grouped by biller type, using the ORMLite user-biller and
 * user-bill DAOs. initializeData loads the billers and filters and sorts them. It then fills two
 * SparseArrays: one groups billers by type id, the other holds one bill per biller. initializeView
 * turns those maps into one card per cached biller type, with one row per biller. Tapping a row
 * opens EditUserBillerActivity. Long-pressing a row records the biller and opens
 * SelectBillerTypeDialog; the "biller_type_select" broadcast that answers it saves the new type id
 * and reloads. A "com.branevex.NEW_ALERTS" broadcast also reloads. Both receivers live only
 * between onResume and onPause.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.fragments.SelectBillerTypeDialog;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UserBillSettingsActivity extends BaseActivity {
	private LinearLayout billsContainerLayout = null;
	UserBiller longPressedUserBiller = null; // used as an intermediate data holder for the long-click selected biller, for biller type selection
	private View addNewBillerFAB = null;
	/**
	 * Keyed by biller type id, with billers in sorted order; it stays null until initializeData
	 * succeeds, and initializeView then draws nothing.
	 */
	private SparseArray<List<UserBiller>> userBillersByTypeIdMap = null;
	/**
	 * Keyed by the biller's database id, holding the first bill the DAO returns for that biller;
	 * billers with no bills have no entry.
	 */
	private SparseArray<UserBill> userBillByUserBillerId = new SparseArray<UserBill>();
	private UserBillDao userBillDao = null;
	UserBillerDao userBillerDao = null;
	/**
	 * Set when any biller has the "business" system label; it then makes every row show a business
	 * or personal tag.
	 */
	private boolean showBillerLabel = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Bill Management");
		initViewComponents();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.user_bill_settings);
	}
	
	@Override
	protected boolean showPinLock() {
		return false;
	}
	
	@Override
	protected boolean showActionBillsReload() {
		return true;
	}

	@Override
	public String getScreenName() {
		return "Biller Settings";
	}

	private void initViewComponents() {
		addNewBillerFAB = findViewById(R.id.add_button);
		// In offline mode the add button is hidden, so new billers cannot be started from here.
		if (AppConfig.offlineModeEnabled) {
			addNewBillerFAB.setVisibility(View.GONE);
		}
		this.billsContainerLayout = (LinearLayout)findViewById(R.id.bills_container);
	}
	
	@Override
	protected void initializeData() {
		ConnectionSource cs = getConnection();
		// With no connection, the method returns and both maps keep their previous contents.
		if (cs == null) {
			return ;
		}
		try {
			userBillDao = DaoFactory.getUserBillDao(cs);
			userBillerDao = DaoFactory.getUserBillerDao(cs);
			
			List<UserBiller> billers = userBillerDao.queryForAll();
			
			Iterator<UserBiller> it = billers.iterator();
			while (it.hasNext()) {
				UserBiller ub = it.next();
				// When push is enabled, inactive billers are dropped; otherwise they are kept and
				// shown with a status tag.
				if (AppConfig.pushEnabled && !ub.isActive()) {
					it.remove();
				}
			}
			
			if (billers != null && billers.size() > 1) {
				// Billers are sorted by display name. A tie puts an empty account id first, then
				// compares account ids. For example, two "Power Co" billers with ids "" and "123"
				// sort "" first, and "123" comes before "456".
				Collections.sort(billers, new java.util.Comparator<UserBiller>() {
					@Override
					public int compare(UserBiller lhs, UserBiller rhs) {
						int result = lhs.getDisplayName().compareTo(rhs.getDisplayName());
						if (result == 0) {
							if (StringUtils.isEmpty(lhs.getBillerAccountId())) {
								return StringUtils.isEmpty(rhs.getBillerAccountId()) ? 0 : -1;
							}
							if (StringUtils.isEmpty(rhs.getBillerAccountId())) {
								return 1;
							}
							return lhs.getBillerAccountId().compareTo(rhs.getBillerAccountId());
						}
						return result;
					}
				});
			}
			
			// The bill map is cleared before it is rebuilt, so bills of billers that were removed
			// or filtered out are not kept.
			userBillByUserBillerId.clear();
			this.userBillersByTypeIdMap = new SparseArray<List<UserBiller>>();
			for (UserBiller biller : billers) {
				if ("business".equalsIgnoreCase(biller.getSystemLabel())) {
					this.showBillerLabel = true;
				}
				
				// Only the first returned bill is kept for each biller and later shown as the
				// amount due.
				List<UserBill> bills = userBillDao.getBillsForBiller(biller.getId());
				if (bills.size() > 0) {
					userBillByUserBillerId.put(biller.getId(), bills.get(0));
				}
				
				List<UserBiller> bi = null;
				int billerTypeId = biller.getBillerTypeId();
				bi = userBillersByTypeIdMap.get(billerTypeId);
				if (bi == null) {
					bi = new ArrayList<UserBiller>();
					userBillersByTypeIdMap.put(billerTypeId, bi);
				}
				bi.add(biller);
			}
		} catch (SQLException sqle) {
			Log.e("WhizLib", "error getting user billers", sqle);
		}
	}
	
	@Override
	public void initializeView() {
		billsContainerLayout.removeAllViews();
		// Cards follow the order of the cached biller-type list. A biller whose type id is absent
		// from that list is grouped here but never drawn.
		if (this.userBillersByTypeIdMap != null && this.userBillersByTypeIdMap.size() > 0) {
			List<BillerType> billerTypes = DataCache.getInstance(context).getBillerTypes();
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Card margins are truncated to whole pixels.
			int l = (int)getResources().getDimension(R.dimen.card_view_marging_left_right);
			int t = (int)getResources().getDimension(R.dimen.card_view_marging_top_bottom);
			params.setMargins(l, t, l, t);

			for (BillerType bt : billerTypes) {
				List<UserBiller> billers = this.userBillersByTypeIdMap.get(bt.getId());
				if (billers != null && billers.size() > 0) {
					View v = createBillerTypeViewListing(bt, billers);
					billsContainerLayout.addView(v, params);
				}
			}
		}
	}
	
	private View createBillerTypeViewListing(BillerType billerType, List<UserBiller> billers) {
		int rowIndex = 0;
		View page = getLayoutInflater().inflate(R.layout.user_bill_settings_card, null, false);
		View cont = page.findViewById(R.id.category_container);
		final TextView label = (TextView)page.findViewById(R.id.category_bill_label);
		final ImageView icon = (ImageView)page.findViewById(R.id.category_bill_icon);
		// The name is upper-cased and then passed to Utils.toCamelCase.
		label.setText(Utils.toCamelCase(billerType.getName().toUpperCase()));
		String drawable = billerType.getDrawable();
		// The icon is resolved by drawable name at runtime; a name with no matching resource gives
		// id 0.
		int resId = getResources().getIdentifier(drawable, "drawable", getPackageName());
		icon.setImageResource(resId);
		LinearLayout listContainer = (LinearLayout)page.findViewById(
								R.id.category_bill_list_container);
		
		// rowIndex lets createBillerItemView hide the separator above the first row only.
		for (UserBiller biller : billers) {
			View v = createBillerItemView(rowIndex, biller);
			listContainer.addView(v);
			rowIndex++;
		}
		return page;
	}
	
	private View createBillerItemView(int index, final UserBiller biller) {
		View row = getLayoutInflater().inflate(R.layout.settings_user_bill_item, null, false);
		View sep = row.findViewById(R.id.top_separator);
		ImageView logo = (ImageView)row.findViewById(R.id.biller_icon);
		View cont = row.findViewById(R.id.bill_item_container);
		TextView billerName = (TextView)row.findViewById(R.id.biller_name);
		TextView billerAccNum = (TextView)row.findViewById(R.id.biller_account_id);
		TextView busPerTag = (TextView)row.findViewById(R.id.biller_label_tv);
		TextView statusTag = (TextView)row.findViewById(R.id.biller_status_tv);
		TextView billDueLabel = (TextView)row.findViewById(R.id.bill_due_label_tv);
		TextView billDue = (TextView)row.findViewById(R.id.bill_due_amount_tv);
		
		if (index == 0) {
			sep.setVisibility(View.GONE);
		} else {
			sep.setVisibility(View.VISIBLE);
		}

		Utils.setBillerIcon(this, logo, biller);

		billerName.setText(biller.getDisplayName());
		// Account ids are shown masked with an "x" prefix, so "1234" reads "x1234"; the literal
		// "unknown" is shown as is.
		if ("unknown".equalsIgnoreCase(biller.getBillerAccountId())) {
			billerAccNum.setText(biller.getBillerAccountId());
		} else {
			billerAccNum.setText("x" + biller.getBillerAccountId());
		}
		// Tags appear on every row or on none, depending on whether any business biller was seen
		// during loading.
		if (this.showBillerLabel) {
			busPerTag.setVisibility(View.VISIBLE);
			if ("business".equalsIgnoreCase(biller.getSystemLabel())) {
				busPerTag.setText("business".toUpperCase());
				busPerTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
			} else {
				busPerTag.setText("personal".toUpperCase());
				busPerTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
			}
		} else {
			busPerTag.setVisibility(View.GONE);
		}
		
		UserBill bill = this.userBillByUserBillerId.get(biller.getId());
		if (bill != null) {
			billDueLabel.setVisibility(View.VISIBLE);
			billDue.setVisibility(View.VISIBLE);
			// Status 0 shows the amount in the credit colour, and any other status uses the debit
			// colour.
			if (bill.getStatus() == 0) {
				billDue.setTextColor(getResources().getColor(R.color.credit_color));
			} else {
				billDue.setTextColor(getResources().getColor(R.color.debit_color));
			}
			// A zero total shows "NA" instead of a formatted amount.
			if (bill.getTotalAmount() != 0) {
				billDue.setText(Utils.getCurrencyFormatNoDecimals().format(bill.getTotalAmount()));
			} else {
				billDue.setText("NA");
			}
		} else {
			billDueLabel.setVisibility(View.GONE);
			billDue.setVisibility(View.GONE);
		}
		
		if (!biller.isActive()) {
			statusTag.setVisibility(View.VISIBLE);
		} else {
			statusTag.setVisibility(View.GONE);
		}
		
		cont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When push is enabled and the excluded list is non-empty, only billers whose
				// biller id is in that list can be edited; all others get a toast.
				if (AppConfig.pushEnabled
						&& StringUtils.isNotEmpty(AppConfig.excludedAccountIds)
						&& !AppConfig.excludedAccountIds.contains(biller.getBillerId())) {
					Toast.makeText(UserBillSettingsActivity.this, "Please download Money View from google play store.", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(UserBillSettingsActivity.this, EditUserBillerActivity.class);
					// The editor receives the database id from getId, while the long-press dialog
					// below receives getBillerId.
					intent.putExtra("biller_id", biller.getId());
					UserBillSettingsActivity.this.startActivity(intent);
				}
			}
		});

		cont.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				SelectBillerTypeDialog sbtdialog = new SelectBillerTypeDialog();
				Bundle args = new Bundle();
				args.putString("source", getScreenName());
				args.putString("action", "select_biller_type");
				args.putString("biller_id", biller.getBillerId());
				sbtdialog.setArguments(args);
				sbtdialog.show(getSupportFragmentManager(), "biller-type-select-dialog");

				// billerTypeUpdateHandler reads this biller when the chosen type is broadcast.
				longPressedUserBiller = biller;
				return true;
			}
		});
		
		return row;
	}
	
	/**
	 * Applies the type picked in SelectBillerTypeDialog to the long-pressed biller, then clears
	 * the pending biller and reloads even when no change was made.
	 */
	private final BroadcastReceiver billerTypeUpdateHandler = new BroadcastReceiver(){
		@Override
		public void onReceive(Context c, Intent i){
			Bundle billerTypeBundle = i.getExtras();
			if (billerTypeBundle != null) {
				// A missing extra reads as 0, which fails the check, so nothing is updated.
				int billerTypeId = billerTypeBundle.getInt("biller_type_id");
				if (billerTypeId > 0 && longPressedUserBiller != null) {
					int previousBillerTypeId = longPressedUserBiller.getBillerTypeId();
					try {
						longPressedUserBiller.setBillerTypeId(billerTypeId);
						longPressedUserBiller.setDateModified(new Date());
						userBillerDao.update(longPressedUserBiller);
					} catch (SQLException sqle) {
						// On failure, the in-memory type id is restored so the biller stays in its
						// old group; the modified date is not restored.
						longPressedUserBiller.setBillerTypeId(previousBillerTypeId);
						Log.e("WhizLib", "Failed to update the BillerType selection", sqle);
						Toast.makeText(UserBillSettingsActivity.this, "Could not update the biller type.", Toast.LENGTH_LONG).show();
					}
				}
			}
			longPressedUserBiller = null;
			initializeDataAsync();
		}
	};

	public void addNewBiller(View v) {
		SelectBillerTypeDialog sbtdialog = new SelectBillerTypeDialog();
		Bundle args = new Bundle();
		args.putString("action", "add_new_biller");
		args.putString("source", this.getScreenName());
		sbtdialog.setArguments(args);
		sbtdialog.show(getSupportFragmentManager(), "biller-type-select-dialog");
	}

	@Override
	public void onResume(){
		super.onResume();

		IntentFilter filter = new IntentFilter();
		// Both receivers are registered here and unregistered in onPause, and the two sets of
		// calls must stay paired.
		filter.addAction("biller_type_select");
		registerReceiver(billerTypeUpdateHandler, filter);

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.branevex.NEW_ALERTS");
		registerReceiver(updatesHandler, filter2);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		unregisterReceiver(updatesHandler);
		unregisterReceiver(billerTypeUpdateHandler);
	}
	
	private final BroadcastReceiver updatesHandler = new BroadcastReceiver(){
		@Override
		public void onReceive(Context c, Intent i){
			initializeDataAsync();
		}
	};
	
	@Override
	protected void clearCache() {
		// The DAOs and maps are dropped here and rebuilt by the next initializeData; until then,
		// initializeView draws nothing.
		super.clearCache();
		this.userBillDao = null;
		this.userBillerDao = null;
		this.userBillersByTypeIdMap = null;
		if (userBillByUserBillerId != null) {
			userBillByUserBillerId.clear();
		}
	}
}
