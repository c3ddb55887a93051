package com.branevex.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses call loadData() to fill billers, billsByBillerId (keyed by UserBiller id) and
 * billerIds, then groupTemplatesByBiller() to index the templates loaded for those biller IDs.
 */
public abstract class UserBillBaseFragment extends BaseFragment {

	// cached date format
	protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

	// listener set through setListener()
	protected BillSelectionListener listener = null;

	// this flag indicates whether data in this fragment has been updated after the previous
	// call to loadData(). it is a way for this fragment's parent to tell the fragment
	// that updated data is available
	protected boolean dataLoaded = false;

	// data objects - billers, bills and payment templates
	protected UserBillerDao userBillerDao;
	protected ArrayList<UserBiller> billers = new ArrayList<UserBiller>();
	protected SparseArray<List<UserBill>> billsByBillerId = new SparseArray<List<UserBill>>();
	protected ArrayList<String> billerIds = new ArrayList<String>();

	// whether any business account or business biller filters are set
	protected boolean filtersActive = false;

	// list of all payment templates
	protected List<PaymentTemplate> paymentTemplates = null;

	// map of payment templates (identified by their biller IDs)
	protected Map<String, List<PaymentTemplate>> templatesByBillerId = new CaseInsensitiveMap<List<PaymentTemplate>>();


	public final void setListener(BillSelectionListener listener){
		this.listener = listener;
	}

	@Override
	protected void onPausedHook(){
		super.onPausedHook();

		// Loaded data is dropped on pause, so it must be loaded again before it is shown.
		billers.clear();
		billsByBillerId.clear();
		billerIds.clear();

		if (paymentTemplates != null)
			paymentTemplates.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// init image options object for reuse
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
		options.showImageOnLoading(R.drawable.icon_cat_billsutilities);
		options.showImageForEmptyUri(R.drawable.icon_cat_billsutilities);
		options.showImageOnFail(R.drawable.icon_cat_billsutilities);
		options.cacheInMemory(true);
		options.cacheOnDisk(true);
		options.considerExifParams(true);
		options.bitmapConfig(Bitmap.Config.RGB_565);

		displayImageOptions = options.build();
	}

	@Override
	protected void loadData(){
		if (getActivity() == null) return;
		// The parent must signal fresh data again after each load.
		dataLoaded = false;

		// load all required data from db
		ConnectionSource db = getConnection();

		// With no connection the lists keep their previous contents.
		if (db == null) return;

		try {
			UserBillDao dao = DaoFactory.getUserBillDao(db);
			userBillerDao = DaoFactory.getUserBillerDao(db, true);
			UserTransactionDao transactionDao = DaoFactory.getUserTransactionDao(db);

			// clear existing
			billers.clear();
			billsByBillerId.clear();
			billerIds.clear();

			// get latest filter
			UserViewFilter filter = UserViewFilter.getInstance();

			// A null filter counts as inactive. Otherwise either non-empty ID set makes filters
			// active.
			filtersActive = filter != null && (filter.getBusinessAccountIds().size() > 0 || filter.getBusinessBillerIds().size() > 0);

			// load billers
			List<UserBiller> userBillers = userBillerDao.queryForAll();

			if (userBillers.size() > 0){
				for (UserBiller biller: userBillers){
					String systemLabel = biller.getSystemLabel();
					// A null or empty label counts as personal. "business" matches in any case.
					boolean business = StringUtils.isNotEmpty(systemLabel) && systemLabel.equalsIgnoreCase("business");

					// check if this biller is active and visible based on the current filters
					boolean visibleBiller = biller.isActive() &&
							(filter == null || (business && filter.getShowBusinessAccounts()) ||
									(!business && filter.getShowPersonalAccounts()));

					if (visibleBiller) {
						// fetch all bills for this biller
						List<UserBill> billList = dao.getBillsForBiller(biller.getId());

						// the bills list should not be empty
						if (billList.size() > 0) {

							// this latest bill must have non-negative amount to be displayed
							UserBill latestBill = dao.getLatestBill(biller.getId());

							// A biller is listed only if its latest bill exists and its total is
							// zero or more. billers and billsByBillerId always gain entries
							// together.
							if (latestBill != null && latestBill.getTotalAmount() >= 0){
								// add biller to visible list
								billers.add(biller);

								// add biller ID to collection, if it does not already exist
								// biller IDs are used to fetch payment templates
								if (StringUtils.isNotEmpty(biller.getBillerId()) &&
										!billerIds.contains(biller.getBillerId())){
									billerIds.add(biller.getBillerId());
								}

								// add to map
								billsByBillerId.put(biller.getId(), billList);
							}

							// set the biller and transactions of the first bill
							Iterator<UserBill> iterator = billList.iterator();
							// This step runs whether or not the biller was added to the visible
							// list above.
							if (iterator.hasNext()){
								UserBill bill = iterator.next();

								// set biller
								bill.setUserBiller(biller);

								// bill on transaction
								if (bill.getOnTransactionId() > 0){
									bill.setOnTransaction(transactionDao.queryForId(bill.getOnTransactionId()));
								}

								// bill off transaction
								if (bill.getOffTransactionId() > 0){
									bill.setOffTransaction(transactionDao.queryForId(bill.getOffTransactionId()));
								}
							}
						}
					}
				}
			}

			Log.i("UserBillBaseFragment", "loaded biller list: " + billers.size());

			Date today = DateUtils.startOfDay(null);

			// sort billers in reverse comparator order, relative to 60 days before today
			Date dueDateComparePoint = DateUtils.addDays(today, -60);

			BillerDueDateComparator dueDateComparator = new BillerDueDateComparator(this, dueDateComparePoint);
			// Sorting uses the reverse of the comparator's order, relative to the point 60 days
			// before the start of today.
			Collections.sort(billers, Collections.reverseOrder(dueDateComparator));

		} catch (Exception e){
			// A failure here can leave the lists partly filled. Templates are still loaded for the
			// IDs gathered so far.
			Log.e("UserBillBaseFragment", "error initializing bills", e);
		}

		// load payment templates
		try {
			PaymentTemplateDao templateDao = DaoFactory.getPaymentTemplateDao(db);

			// Templates are queried only for a non-empty ID list. Otherwise paymentTemplates keeps
			// what it already held: null, or a list cleared on pause.
			if (billerIds.size() > 0){
				paymentTemplates = templateDao.getTemplates(billerIds);
			}

		} catch (Exception e){
			Log.e("UserBillBaseFragment", "error initializing payment templates", e);
		}

	}

	protected void groupTemplatesByBiller(){
		// The map is cleared first so templates from an earlier load do not remain.
		templatesByBillerId.clear();

		if (paymentTemplates != null && paymentTemplates.size() > 0){

			for (PaymentTemplate t: paymentTemplates){
				List<PaymentTemplate> templates = templatesByBillerId.get(t.getBillerId());

				if (templates == null) {
					templates = new ArrayList<PaymentTemplate>();
					// The map ignores case, so IDs differing only in case share one list.
					templatesByBillerId.put(t.getBillerId(), templates);
				}

				templates.add(t);
			}
		}

	}
}
