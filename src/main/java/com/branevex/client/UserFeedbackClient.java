/*
 * Posts a batch of the user's feedback entries to the server and gives back the entries the server
 * returns. The list is sent as an array through the inherited executePost, and the answer is read
 * as a UserFeedback[]. A null answer or any exception becomes an empty list.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.User;
import com.branevex.db.model.UserFeedback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class UserFeedbackClient extends BaseClient {

    public UserFeedbackClient(final Context context, final User user) {
        super(context, user);
    }

    public final List<UserFeedback> addUserFeedbacks(final List<UserFeedback> userFeedbacks) {
        Log.i("UserFeedbackClient", "adding user feedbacks for user (userKey = " + this.user.getId() + ")");
        List<UserFeedback> userFeedbacksResult;
        try {
            // A null input list throws at toArray inside the try, so the method returns an empty
            // list instead of failing.
            UserFeedback[] userFeedbackArr = executePost("userfeedbacks", userFeedbacks.toArray(), UserFeedback[].class);
            if (userFeedbackArr != null) {
                userFeedbacksResult = Arrays.asList(userFeedbackArr);
            } else {
                userFeedbacksResult = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("UserFeedbackClient", "error posting", e);
            // Errors are only logged; an empty result may mean either a failed post or nothing
            // saved.
            userFeedbacksResult = Collections.emptyList();
        }
        Log.i("UserFeedbackClient", "saved user feedbacks, count: " + userFeedbacksResult.size());
        return userFeedbacksResult;
    }

}
