/*
 * Receives the result of the recovery token request and hands it to the passcode keyboard
 * activity, logging an analytics event when the request produced nothing.
 */
package com.branevex.passcodelock;

import android.os.Bundle;

import com.branevex.tasks.LoadResult;
import com.branevex.tasks.PostExecuteListener;

final class TokenCallback implements PostExecuteListener {
    final AbstractPasscodeKeyboardActivity activity;
    
    TokenCallback(AbstractPasscodeKeyboardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onPostResult(Object result) {
        // Cleared first, so whatever the outcome another request can be made.
        AbstractPasscodeKeyboardActivity.setRequestInProgress(activity, false);
        activity.tokenResult = (LoadResult) result;
        if(activity.tokenResult == null) {
            Bundle params = new Bundle();
            params.putString("Action", "get token task failed");
            activity.logEvent("Forgot Passcode", params);
        }
        // When the activity is not resumed, the result is only kept in tokenResult; it is handled
        // here only while the activity is in front.
        if(activity.isActivityResumed()) {
            activity.handleTaskResult();
        }
    }
}
