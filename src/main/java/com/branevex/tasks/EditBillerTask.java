/*
 * Saves an edited biller in the background and reloads the user view filter. When returnResult is
 * set, it passes the new suffix to the bills through updateBillerAccountId. When generateBills is
 * set, it can also create missing bills after the latest one, up to today. onPostExecute reads the
 * failed flag and shows a red or green status message. On success the activity finishes 500 ms
 * later through EditBillerFinishRunnable, or at once when there is no status view. Both paths add
 * the "aId" result when returnResult is set.
 */
package com.branevex.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.User;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Date;

public final class EditBillerTask extends AsyncTask<Object, Object, Void> {
  final BaseActivity activity;
  final UserBiller biller;
  final boolean returnResult;
  final String suffix;
  private final View progressView;
  private final TextView statusView;
  private final boolean generateBills;
  /**
   * Set when there is no connection, so that case is reported as a failure.
   */
  private boolean failed = false;

  @Override
  protected final Void doInBackground(Object[] params) {
    return updateBiller();
  }

  @Override
  protected final void onPostExecute(Void result) {
    if (failed) {
      if (statusView != null) {
        if (progressView != null) {
          progressView.setVisibility(View.GONE);
        }
        statusView.setText("Failed to update the Biller");
        statusView.setTextColor(activity.getResources().getColor(R.color.red));
      }
    } else {
      if (statusView != null) {
        if (progressView != null) {
          progressView.setVisibility(View.GONE);
        }
        statusView.setText("Biller updated successfully!");
        statusView.setTextColor(activity.getResources().getColor(R.color.due_green));
        // The runnable repeats the result handling of the else branch below, so the caller gets
        // the same code 2 and "aId" whether or not a status view exists.
        statusView.postDelayed(new EditBillerFinishRunnable(this), 500);
      } else {
        if (returnResult) {
          Bundle bundle = new Bundle();
          bundle.putString("aId", replaceSuffix(biller.getAccountId(), 'x' + suffix));
          Intent intent = new Intent();
          intent.putExtras(bundle);
          activity.setResult(2, intent);
        }
        activity.finish();
      }
    }
  }

  public EditBillerTask(BaseActivity activity, UserBiller biller, String suffix, boolean returnResult, boolean generateBills,
      View progressView, TextView statusView) {
    this.activity = activity;
    this.biller = biller;
    this.suffix = suffix;
    this.returnResult = returnResult;
    this.generateBills = generateBills;
    this.statusView = statusView;
    this.progressView = progressView;
  }

  private Void updateBiller() {
    ConnectionSource connection = activity.getConnection();
    if (connection != null) {
      try {
        @SuppressWarnings("unchecked")
        UserBillDao userBillDao = DaoFactory.getUserBillDao(connection);
        @SuppressWarnings("unchecked")
        UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connection);
        // The biller row is saved first. A later failure in this outer block still marks the task
        // failed, though the update has already been applied.
        userBillerDao.update(biller);
        UserViewFilter.reload(activity);

        if (returnResult)
          userBillDao.updateBillerAccountId(biller.getId(), suffix);

        // Backfill only runs for billers that are not user-created and that already have a latest
        // bill with a due date before the start of today. The search starts one day after that due
        // date. A bill is created for each next due date that falls strictly before today, so no
        // bill is made for today or later.
        if (generateBills && !biller.isUserCreated()) {
          try {
            UserBill latestBill = userBillDao.getLatestBill(biller.getId());
            if (latestBill != null) {
              Date now = DateUtils.startOfDay(null);
              Date lBillDate = latestBill.getDueDate();
              if (lBillDate != null && lBillDate.before(now)) {
                lBillDate = DateUtils.addDays(lBillDate, 1);
                Date nxtBillDate = biller.getNextDueDate(lBillDate);
                User user = activity.getUser();
                while (nxtBillDate.before(now)) {
                  userBillDao.create(UserBill.create(biller, nxtBillDate, user));
                  nxtBillDate = biller.getNextDueDate(DateUtils.addDays(nxtBillDate, 1));
                }
              }
            }
          } catch (Exception ex) {
            Log.w("EditUserBillerTask", "Failed to create bills from existing last bill till actual last bill_date on generateBill modification", ex);
          }
        }

        failed = false;
      } catch (Exception ex) {
        failed = true;
        Log.e("EditUserBillerTask", "error updating the biller", ex);
      }
    } else {
      failed = true;
    }
    return null;
  }

  // Replaces the last five characters of the account id with the given suffix
  static String replaceSuffix(String accountId, String lastSuffix) {
    StringBuilder newAccountIdBuilder = new StringBuilder();
    if (StringUtils.isNotEmpty(accountId) && StringUtils.isNotEmpty(lastSuffix)) {
      newAccountIdBuilder.append(accountId);
      // An accountId shorter than five characters is replaced whole; e.g. "AB123456" with "x7890"
      // gives "AB1x7890". An empty argument gives "".
      int lastIdx = Math.max(0, newAccountIdBuilder.length() - 5);
      newAccountIdBuilder.replace(lastIdx, newAccountIdBuilder.length(), lastSuffix);
    }
    return newAccountIdBuilder.toString();
  }
}
