/*
 * Deletes a biller in the background. It removes the biller's payment snapshot file or folder from
 * external storage, deletes the biller's bills and then the biller row, reloads the user view
 * filter and logs an event. onPostExecute runs on the UI thread and uses the failed flag to choose
 * a red failure message or a green success message. On success the activity is finished 500 ms
 * later through FinishAfterDeleteRunnable, or at once when there is no status view.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillDao;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.UserViewFilter;
import com.branevex.whizlib.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class DeleteUserBillerTask extends AsyncTask<Object, Object, Void> {
  final BaseActivity activity;
  private final UserBiller biller;
  private final View progressView;
  private final TextView statusView;
  /**
   * Written on the background thread and read in onPostExecute. It is set when there is no
   * connection, so that case is reported as a failure.
   */
  private boolean       failed = false;

  @Override
  protected final Void doInBackground(Object[] params) {
    return deleteBiller();
  }

  @Override
  protected final void onPostExecute(Void result) {
    // On failure with no status view nothing is shown and the activity stays open. The progress
    // view is only hidden when a status view also exists.
    if (failed) {
      if (statusView != null) {
        if (progressView != null) {
          progressView.setVisibility(View.GONE);
        }
        statusView.setText("Failed to delete the Biller");
        statusView.setTextColor(activity.getResources().getColor(R.color.red));
      }
    } else {
      if (statusView != null) {
        if (progressView != null) {
          progressView.setVisibility(View.GONE);
        }
        statusView.setText("Biller deleted successfully!");
        statusView.setTextColor(activity.getResources().getColor(R.color.due_green));
        // The 500 ms delay keeps the success message on screen before the activity closes.
        statusView.postDelayed(new FinishAfterDeleteRunnable(this), 500);
      } else {
        activity.finish();
      }
    }
  }

  public DeleteUserBillerTask(BaseActivity activity, UserBiller biller, View progressView, TextView statusView) {
    this.activity = activity;
    this.biller = biller;
    this.statusView = statusView;
    this.progressView = progressView;
  }

  @SuppressWarnings("unchecked")
  private Void deleteBiller() {
    ConnectionSource connection = activity.getConnection();
    try {
      if (connection != null) {
        UserBillDao userBillDao = DaoFactory.getUserBillDao(connection);
        // The bills are fetched by user_biller_id before anything is removed. They are deleted
        // ahead of the biller row, so no bill row still carries the id of a deleted biller.
        List<UserBill> bills = userBillDao.queryForEq("user_biller_id", biller.getId());

        int id = biller.getId();
        StringBuffer filePathBuffer = new StringBuffer();
        filePathBuffer.append("PaymentSnapshots").append(File.separator);
        filePathBuffer.append("Biller_").append(Integer.toString(id));
        // For example, biller id 42 gives the external storage root plus
        // PaymentSnapshots/Biller_42. A plain file at that path is deleted directly; anything else
        // goes to deleteBillerFolder.
        File external = new File(Environment.getExternalStorageDirectory(), filePathBuffer.toString());
        if (external.isFile()) {
          external.delete();
        } else {
          deleteBillerFolder(external.getPath(), id);
        }

        userBillDao.delete(bills);
        DaoFactory.getUserBillerDao(connection).delete(biller);
        UserViewFilter.reload(activity);
        Bundle params = new Bundle();
        params.putString("Action", "Done");
        activity.logEvent("Delete Biller");
        failed = false;
      } else {
        failed = true;
      }
    } catch (Exception ex) {
      // Any exception marks the task failed, including one thrown part way through. Steps that
      // already ran, such as removing the snapshots or the bills, are not undone by this method.
      failed = true;
      Log.e("DeleteUserBillerTask", "error deleting the biller", ex);
    }
    return null;
  }

  // Removes the biller's payment snapshot folder through the shell
  private static void deleteBillerFolder(String filePath, int billerId) {
    // Does nothing when the path does not exist. The shell command is waited on, so removal has
    // finished when this returns.
    File file = new File(filePath);
    if (file.exists()) {
      String str = "Biller_" + Integer.toString(billerId);
      try {
        // The shell moves into the parent folder and removes Biller_<id> recursively. The name is
        // rebuilt from billerId, so only the last part of filePath is taken from the argument.
        String cmds[] = {
            "sh",
            "-c",
            "cd \"" + file.getParent() + "\" && rm -r " + str };
        Process process = Runtime.getRuntime().exec(cmds);
        try {
          process.waitFor();
        } catch (InterruptedException e) {
          // The interrupt flag is restored so the interruption stays visible to the thread. The
          // finally block destroys the process whether or not the wait completed.
          Thread.currentThread().interrupt();
        } finally {
          process.destroy();
        }
      } catch (IOException e) {
        Log.e("DeleteUserBillerTask", "Error while deleting biller folder of payment snapshots", e);
      }
    }
  }
}
