/*
 * Links a transaction to a biller's bill on a background thread, then reports success or closes
 * the activity. buildTransaction finds the biller's bills in the billing window around the
 * transaction date. With none, it creates a new bill from the transaction, and marks it paid when
 * the link comes from a payment. With exactly one, it marks that bill paid for a payment, or
 * otherwise refreshes it from the transaction's bill details; with two or more it changes nothing.
 * markBillPaid also retypes and recategorises the transaction, and the two bill helpers may move
 * the biller's due day, due month and amount due. The three DAO fields are set at the start of
 * buildTransaction and used by the helpers, so the helpers must run after that.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class LinkUserBillerTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Package-visible so LinkUserBillerFinisher can reach it and finish the activity.
     */
    final BaseActivity activity;

    private final TextView statusText;

    private final View statusView;

    private final UserTransaction transaction;

    /**
     * Notification to mark as acted on; zero or below means there is none.
     */
    private int notificationId;

    /**
     * Must not be null, as buildTransaction reads its billing cycle before any check.
     */
    private UserBiller biller;

    /**
     * True when the transaction pays the bill rather than states it; this picks marking paid over
     * refreshing, and the payment amount over the amount due for a new bill.
     */
    private boolean fromPayment;
    
    /**
     * Set by buildTransaction; markBillPaid and the bill helpers read these fields.
     */
    private UserBillDao billDao;
    
    private UserBillerDao billerDao;
    
    private UserTransactionDao transactionDao;

    /**
     * Runs in the background and catches and logs every exception, so onPostExecute behaves the
     * same after a failure.
     */
    private Void buildTransaction()
    {
        final ConnectionSource connection = this.activity.getConnection();
        try
        {
            if (connection != null)
            {
                
                billDao = DaoFactory.getUserBillDao(connection);
                billerDao = DaoFactory.getUserBillerDao(connection);
                transactionDao = DaoFactory.getUserTransactionDao(connection);
                // The window runs from the start of the cycle that holds the transaction date to
                // the biller's match end date for that cycle; the bills found there decide the
                // path.
                final Date billingCycleStartDate = biller.getBillingCycleStartDate(transaction.getTxnDate());
                final Date billingCycleMatchEndDate = biller.getBillingCycleMatchEndDate(billingCycleStartDate);
                final List<UserBill> userBills = billDao.getBills(billingCycleStartDate, billingCycleMatchEndDate, biller.getId());
                if (userBills.size() > 0)
                {
                	// Only a single bill in the window is acted on; two or more are left as they
                	// are.
                	if (userBills.size() == 1)
                	{
                		final UserBill bill = userBills.get(0);
                		if (bill != null)
                		{
	                		if (fromPayment)
	                		{
	                			// If the bill has no on-transaction id yet (0), the payment's id
	                			// fills it before the bill is marked paid.
	                			if (bill.getOnTransactionId() == 0)
	                			{
                					bill.setOnTransactionId(transaction.getId());
	                			}
	                			markBillPaid(bill);
	                		}
	                		else
	                		{
	                			updateBillFromTransaction(bill, biller, transaction);
	                		}
                		}
                	}
                }
                else
                {
					// No bill in the window, so one is made from the transaction; it is null if
					// creation failed, and then nothing is marked paid.
					UserBill bill = createBillFromTransaction(biller, transaction);
					if (fromPayment && (bill != null))
					{
						markBillPaid(bill);
					}
                }
                // The notification step runs whichever bill path was taken.
                final Date now = new Date();
                if (notificationId > 0)
                {
                    //mark the notification as acted on
                    final UserNotificationDao notificationDao = DaoFactory.getUserNotificationDao(connection);
                    final UserNotification notification = notificationDao.queryForId(notificationId);
                    if (notification != null)
                    {
                        // Acting on the notification also clears any earlier dismissal.
                        notification.setUserActed(true);
                        notification.setUserDismissed(false);
                        notification.setDateModified(now);
                        notificationDao.update(notification);
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            Log.e("LinkUserBillerTask", "error linking the transaction with biller", ex);
        }
        return (null);
    }

    /**
     * The status views may be null; onPostExecute then closes the activity at once.
     */
    public LinkUserBillerTask(final BaseActivity activity, final int notificationId, final UserTransaction transaction,
                              final UserBiller biller, boolean fromPayment, final TextView statusText, final View statusView)
    {
        this.activity = activity;
        this.biller = biller;
        this.transaction = transaction;
        this.fromPayment = fromPayment;
        this.notificationId = notificationId;
        this.statusText = statusText;
        this.statusView = statusView;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return buildTransaction();
    }

    @Override
    protected void onPostExecute(Void obj)
    {
        if (this.statusText != null)
        {
            if (this.statusView != null)
            {
                this.statusView.setVisibility(View.GONE);
            }
            this.statusText.setText("Transaction has been updated successfully!");
            // The 500 ms delay leaves the message on screen before LinkUserBillerFinisher closes
            // the activity.
            this.statusText.postDelayed(new LinkUserBillerFinisher(this), 500L);
        }
        else
        {
            this.activity.finish();
        }
    }
    
    /**
     * Records the transaction as a payment of the bill. It retypes and recategorises the
     * transaction, adds it to the bill's debit ids, sets the bill status to 0, links both rows and
     * saves each of them. A null bill or biller changes nothing; SQL errors pass to the caller.
     */
    private void markBillPaid(final UserBill bill) throws SQLException
    {
		if ((bill != null) && (biller != null))
		{
			// Biller type 1 makes the payment a cc-bill-payment transfer-out, with the cached
			// transfer-out category "cc bill payment" if it exists.
			if (biller.getBillerTypeId() == 1)
			{
				transaction.setTxnType("cc-bill-payment");
				transaction.setMsgSubType("transfer-out");
				final Category category = DataCache.getInstance(activity)
					.getCategoryMapByType("transfer-out").get("cc bill payment");
				if (category != null)
				{
					transaction.setCategoryId(category.getCategoryId());
				}
			}
			else
			{
				//keep an existing category unless it is missing or unknown
				transaction.setTxnType("billpay");				
				boolean defaultCategory = false;
				final Category categoryTxn = DataCache.getInstance(activity).getCategoriesById()
						.get(transaction.getCategoryId());
				if ((categoryTxn == null) || categoryTxn.getName().equalsIgnoreCase("unknown"))
				{
					defaultCategory = true;
				}
				if (defaultCategory)
				{
					// The fallback is the expense category bills/utilities; if that is not cached,
					// the transaction keeps its old category id. Other billers never change the
					// subtype.
					final Category category = DataCache.getInstance(activity)
						.getCategoryMapByType("expense")
						.get("bills/utilities");
					if (category != null)
					{
						transaction.setCategoryId(category.getCategoryId());
					}
				}
			}
			// The payment is added to the debit ids every time, but the off-transaction id is set
			// only when it is still 0, so a second payment keeps the first one there.
			bill.addDebitTxnId(transaction.getId());
			bill.setStatus(0);
			if (bill.getOffTransactionId() == 0)
			{
				bill.setOffTransactionId(transaction.getId());
			}
			final Date now = new Date();
			bill.setDateModified(now);
			// The bill is saved before the transaction, which then points back to it through its
			// bill payment id.
			billDao.update(bill);
			transaction.setDateModified(now);
			transaction.setBillPaymentId(bill.getId());
			transactionDao.update(transaction);
		}    	
    }
    
    /**
     * Copies the due date, bill date and amounts from a bill transaction onto an existing bill,
     * and moves the biller's due day, due month and amount due to match when they differ. Returns
     * the bill, or null when an argument is null or an error was caught and logged.
     */
    private UserBill updateBillFromTransaction(final UserBill userBill,
			final UserBiller biller, final UserTransaction transaction)
	{
		UserBill result = null;
		try
		{
			if (userBill != null && biller != null && transaction != null)
			{
				boolean save = false;

				Date newDueDate = null;
				if (transaction.getDueDate() != null) {
					newDueDate = transaction.getDueDate();
					try {
						final Calendar cal = Calendar.getInstance();
						cal.setTime(newDueDate);
						int month = cal.get(Calendar.MONTH);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						
						// weekly cycles keep the day of the week as the due day; for multi-month
						// cycles the due month is kept as the offset within the cycle
						if (UserBiller.BILLER_CYCLE.WEEKLY.getDisplayName().equals(biller.getBillCycle())) {
							day = cal.get(Calendar.DAY_OF_WEEK);
						} else if (UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().equals(biller.getBillCycle())
								|| UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(biller.getBillCycle())
								|| UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()
										.equals(biller.getBillCycle())) {
							int divideBy = 3;
							if (UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(biller.getBillCycle())) {
								divideBy = 2;
							} else if (UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()
									.equals(biller.getBillCycle())) {
								divideBy = 6;
							}
							// For example, a due date in May under a quarterly cycle gives month
							// index 4 (Calendar months start at 0), and 4 % 3 = 1, so a due date
							// of the 15th stores due day 15 and due month 1.
							month = month % divideBy;
						}
						
						// For weekly and other single-period cycles only a day change counts; for
						// quarterly, bi-monthly and half-yearly cycles a month change counts as
						// well. Either way, both day and month are written.
						if (biller.getDueDay() != day || (biller.getDueMonth() != month
								&& (UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().equals(biller.getBillCycle())
									|| UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(biller.getBillCycle())
									|| UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()
											.equals(biller.getBillCycle())))) {
							biller.setDueDay(day);
							biller.setDueMonth(month);
							save = true;
						}
					}
					catch (Exception ex) {
						// A failure here only skips the biller update; the bill still gets the new
						// due date below.
						Log.w("LinkUserBillerTask", "Failed to set UserBiller due date from new bill data", ex);
					}
				}
				if (newDueDate != null)
				{
					// The bill's due date is moved to the end of that day.
					newDueDate = DateUtils.endOfDay(newDueDate);
					userBill.setDueDate(newDueDate);
				}
				if (transaction.getBillDate() != null)
				{
					// Without a bill date, the transaction date is used instead.
					userBill.setBillDate(transaction.getBillDate());
				}
				else
				{
					userBill.setBillDate(transaction.getTxnDate());
				}

				final double totAmountDue = transaction.getTotAmountDue();
				// A zero or negative total leaves both the bill and the biller amounts unchanged.
				if (totAmountDue > 0)
				{
					userBill.setTotalAmount(totAmountDue);
					if (biller.getAmountDue() != totAmountDue)
					{
						biller.setAmountDue(totAmountDue);
						save = true;
					}
				}
				userBill.setDateModified(new Date());
				// An on-transaction id that is already set is kept.
				if (userBill.getOnTransactionId() == 0)
				{
					userBill.setOnTransactionId(transaction.getId());
				}

				// The minimum amount is copied even when it is zero, unlike
				// createBillFromTransaction, which sets only a positive one.
				double minAmount = transaction.getMinAmountDue();
				userBill.setMinAmount(minAmount);

				// The bill is always saved; the biller is saved only when one of its fields
				// changed.
				billDao.update(userBill);

				if (save)
				{
					try
					{
						biller.setDateModified(new Date());
						billerDao.update(biller);

					}
					catch (SQLException e)
					{
						// A failed biller update is logged and does not undo the saved bill.
						Log.w("LinkUserBillerTask", "Failed to update UserBiller from new bill data", e);
					}
				}
				result = userBill;
			}
		}
		catch (Exception e)
		{
			// Any other error, including a failed bill update, makes the method return null.
			e.printStackTrace();
			Log.e("LinkUserBillerTask",
					"Failed to update user bill for " + biller.getBillerName() + ". "
							+ "Exception: " + e.getMessage());
		}

		return result;
	}

	/**
	 * Creates and saves a new bill for the biller from a transaction and returns it, or null when
	 * an argument is null or an error was caught and logged. The due date is the transaction's own
	 * when it has one; otherwise the biller's next due date after the transaction date, or after
	 * its plain date. The biller's due day, due month and amount due are moved to match, as in
	 * updateBillFromTransaction.
	 */
	private UserBill createBillFromTransaction(UserBiller userBiller, UserTransaction transaction) 
    {
        UserBill result = null;
        try
        {
            if ((userBiller != null) && (transaction != null))
            {
                final User user = activity.getUser();
                Date newDueDate = null;
                boolean save = false;
                if (transaction.getDueDate() != null) {
                    newDueDate = transaction.getDueDate();
                    try {
                        final Calendar cal = Calendar.getInstance();
                        cal.setTime(newDueDate);
                        int month = cal.get(Calendar.MONTH);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                        if(UserBiller.BILLER_CYCLE.WEEKLY.getDisplayName().equals(userBiller.getBillCycle())) {
                            // Weekly cycles store the day of the week as the due day.
                            day = dayOfWeek;
                        } else if (UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().equals(userBiller.getBillCycle())
                                || UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(userBiller.getBillCycle())
                                || UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()
                                        .equals(userBiller.getBillCycle())) {
                            int divideBy = 3;
                            if (UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(userBiller.getBillCycle())) {
                                divideBy = 2;
                            } else if (UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()
                                    .equals(userBiller.getBillCycle())) {
                                divideBy = 6;
                            }
                            // Multi-month cycles store the month as its offset within the cycle,
                            // for example index 7 (August) % 6 = 1 for half-yearly.
                            month = month % divideBy;
                        }

                        // A month change without a day change triggers a save only for multi-month
                        // cycles.
                        if (userBiller.getDueDay() != day || (userBiller.getDueMonth() != month
                                && (UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName().equals(userBiller.getBillCycle())
                                    || UserBiller.BILLER_CYCLE.BI_MONTHLY.getDisplayName().equals(userBiller.getBillCycle())
                                    || UserBiller.BILLER_CYCLE.HALF_YEARLY.getDisplayName()
                                            .equals(userBiller.getBillCycle())))) {
                            userBiller.setDueDay(day);
                            userBiller.setDueMonth(month);
                            save = true;
                        }
                    }
                    catch (Exception ex) {
                        // A failure here only skips the biller's due-day update; the bill is still
                        // created with this due date.
                        Log.w("LinkUserBillerTask", "Failed to set UserBiller due date from bill payment data", ex);
                    }
                }
                else if (transaction.getTxnDate() != null)
                {
                    // The biller works out the next due date, from the transaction date when there
                    // is one, else from its plain date.
                    newDueDate = userBiller.getNextDueDate(transaction.getTxnDate());
                }
                else
                {
                    newDueDate = userBiller.getNextDueDate(transaction.getDate());
                }
                final UserBill userBill = UserBill.create(userBiller, newDueDate, user);
                // A payment's own amount becomes the bill total; otherwise the transaction's total
                // amount due does. For example, a payment of 120 against a biller due 100 sets
                // both the bill total and the biller's amount due to 120.
                double amount = fromPayment ? transaction.getAmount() : transaction.getTotAmountDue();
                if (amount > 0)
                {
                    userBill.setTotalAmount(amount);
                    if (userBiller.getAmountDue() != amount)
                    {
                        userBiller.setAmountDue(amount);
                        save = true;
                    }
                }
                else
                {
                    // With no positive amount, the bill falls back to the biller's last amount
                    // due, if that is positive.
                    if (userBiller.getAmountDue() > 0)
                    {
                        userBill.setTotalAmount(userBiller.getAmountDue());
                    }
                }
                double minAmount = transaction.getMinAmountDue();
                if (minAmount > 0)
                {
                    userBill.setMinAmount(minAmount);
                }
                // A new bill always records this transaction as its on-transaction id.
                userBill.setOnTransactionId(transaction.getId());
                // Saved with create because the bill is new; buildTransaction may then mark it
                // paid.
                billDao.create(userBill);
                if (save)
                {
                    try
                    {
                        userBiller.setDateModified(new Date());
                        billerDao.update(userBiller);

                    }
                    catch (SQLException e)
                    {
                        // A failed biller update is logged and does not undo the created bill.
                        Log.w("LinkUserBillerTask", "Failed to update UserBiller from bill data", e);
                    }
                }
                result = userBill;
            }
        }
        catch (Exception e)
        {
            // On any other error the method returns null, so buildTransaction skips marking it
            // paid.
            e.printStackTrace();
            Log.e("LinkUserBillerTask",
                    "Failed to create user bill for " + userBiller.getBillerName() + ". "
                    + "Exception: " + e.getMessage());
        }

        return result;
    }
}
