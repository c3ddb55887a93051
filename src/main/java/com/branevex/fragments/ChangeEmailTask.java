/*
 * Background task that asks the server, through UserClient, to change the signed-in user's e-mail.
 * On success it writes the new e-mail, which also becomes the username, to the local user table
 * and refreshes the drawer. doInBackground runs updateEmail, which leaves its outcome in the
 * success and errorMessage fields. onPostExecute reads them on the UI thread to show a toast, log
 * a "Change Email" event, and either dismiss the dialog or bring back its input form.
 */
package com.branevex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.client.UserClient;
import com.branevex.db.model.User;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.sql.SQLException;

final class ChangeEmailTask extends AsyncTask<Void, Void, Void> {

    /**
     * Dialog that started the task. It is dismissed on success, and its progress and input layouts
     * are toggled back on failure.
     */
    final ChangeMVAccountEmailDialog dialog; 
    private String		email = null;
    private BaseActivity activity = null;
    /**
     * Written by updateEmail on the background thread and read by onPostExecute afterwards;
     * AsyncTask orders these two steps, so no locking is used.
     */
    private String errorMessage = null;
    private boolean success = false;

    public ChangeEmailTask(ChangeMVAccountEmailDialog dialog, BaseActivity activity, String email)
    {
    	this
          .dialog = dialog;
        
        this.email = email;
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return updateEmail();
    }

    @Override
    protected void onPostExecute(Void results) {
        super.onPostExecute(results);
        if (success) {
            activity.setupUserInDrawer();

            Toast.makeText(activity, R.string.account_updated, Toast.LENGTH_LONG).show();

            Bundle params = new Bundle();
            params.putString("Action", "success");
            
            // The event is skipped when getActivity returns null, as it does once the dialog is no
            // longer attached to an activity.
            if((BaseActivity) dialog.getActivity() != null)
                ((BaseActivity) dialog.getActivity()).logEvent("Change Email", params);
            
            dialog.dismiss();
        } else {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            
            Bundle params = new Bundle();
            params.putString("Action", "failed");
            
            if((BaseActivity) dialog.getActivity() != null)
            	((BaseActivity) dialog.getActivity()).logEvent("Change Email", params);
            
            // On failure the spinner is hidden and the input form shown again so the user can
            // retry.
            dialog.progressLayout.setVisibility(View.GONE);
            dialog.inputLayout.setVisibility(View.VISIBLE);
        }
    }


    private Void updateEmail() {
        User user = null;

        User userBean = activity.getUser();
        UserClient client = new UserClient(activity, userBean);
        user = client.updateEmail(email);

        // The task starts as a failure with the generic message. A null reply from the client
        // keeps that message, and only a successful local update sets success.
        success = false;
        errorMessage = activity.getString(R.string.something_went_again_try_later);
        if (user != null) {
            // error code 1: e-mail already used, 2: the user is left unchanged
            if (user.getErrorCode() == 1) {
                errorMessage = activity.getString(R.string.email_is_already_used);
            } else
                if (user.getErrorCode() != 2) {
                    // an empty password, or one equal to the old
                    // username, is derived from the new e-mail
                    String oldPassword = userBean.getPassword();
                    if (StringUtils.isEmpty(oldPassword)
                            || oldPassword.equalsIgnoreCase(userBean
                                    .getUsername())) {
                        userBean.setPassword(Utils
                                .encryptPassword(email));
                    }
                    // The new e-mail replaces both the e-mail and the username on the cached user
                    // bean before it is saved.
                    userBean.setEmail(email);
                    userBean.setUsername(email);
                    // A SQLException leaves success false, so the generic message is shown and
                    // setUser is skipped.
                    try {
                        DaoFactory.getUserDao(activity.getConnection())
                        .update(userBean);
                        activity.setUser(userBean);
                        success = true;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
        }
        return null;
    }
}
