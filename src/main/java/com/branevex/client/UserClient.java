/*
 * Wraps the account-related server calls for one user: linking and connecting, password recovery,
 * phone verification, referral credit, existence checks, address and email updates. Each method
 * builds form pairs or a query map and calls executePostForm, executePost or executeGet from
 * BaseClient. Every method catches its own exceptions and turns them into a fallback value. Only
 * linkUser and updateEmail write the shared this.user field, so later calls such as sign,
 * verifyRecoveryToken and updatePhoneNumber read the user those updates left behind.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.ReferralRedemptionResponse;
import com.branevex.db.model.User;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class UserClient extends BaseClient {

    public UserClient(final Context context, final User user) {
        super(context, user);
    }

    /**
     * On success this.user is replaced by the server's answer. A null answer is returned as null
     * and leaves this.user unchanged. If the call throws, this.user keeps its previous value.
     */
    public final User linkUser(final String username, final String password, final String newPassword) {
        Log.i("UserClient", "linking user (user = " + this.user.getUsername() + ")");
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("newPassword", newPassword));

            // The three credentials are posted as form fields, and the answer is read as a User.
            User linked = executePostForm("users/cpw", params, User.class);
            if (linked != null) {
                this.user = linked;
                // Logs the new user's id at error level, even on success.
                Log.e("UserClient", String.valueOf(this.user.getId()));
            } else {
                Log.e("UserClient", "null user returned");
            }
            // Returns the answer itself, so a null answer reaches the caller as null rather than
            // as the old user.
            return linked;
        } catch (Exception e) {
            Log.e("UserClient", "error in linking user", e);
        }
        // Only reached after an exception; the caller then gets the unchanged current user.
        return this.user;
    }

    public final User connectUser(User userDeviceInfo) {
        Log.i("UserClient", "connecting user (user = " + userDeviceInfo.getUsername() + ")");

        // The argument is the fallback: if executePost throws, the same object comes back.
        User user = userDeviceInfo;

        try {
            // A null answer overwrites the fallback, so connectUser returns null in that case,
            // unlike the exception case.
            user = executePost("users/connect", userDeviceInfo, User.class);
            if (user != null) {
                Log.e("UserClient", String.valueOf(user.getId()));
            } else {
                Log.e("UserClient", "null user returned");
            }
        } catch (Exception e) {
            Log.e("UserClient", "error in connecting user", e);
        }

        return user;
    }

    public final String sign(final String email) {
        String emailId = email;

        // When StringUtils.isEmpty reports the argument empty, the recovery request goes out for
        // the current user's email instead.
        if (StringUtils.isEmpty(email)) {
            // sending currentUser's emailId
            emailId = this.user.getEmail();
        }

        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", emailId));
            // The server's answer comes back as a String; an exception leaves result as null.
            result = executePostForm("users/recover", params, String.class);
        } catch (Exception e) {
            Log.e("UserClient", "error in requesting recovery", e);
        }
        return result;
    }

    public final String verifyRecoveryToken(final String token) {

        // The token is always checked against the current user's email, so a change made by
        // updateEmail applies here too.
        final String emailId = this.user.getEmail();

        String result = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", emailId));
            params.add(new BasicNameValuePair("token", token));
            result = executePostForm("users/recover/verify", params, String.class);
        } catch (Exception e) {
            Log.e("UserClient", "error in verifying recovery token", e);
        }
        return result;
    }

    public final int isReadOnlyMode() {
        Log.i("UserClient", "getting user rated flag");
        int rated;
        try {
            Integer userRatedFlag = executeGet("userratings", null, Integer.class);
            // Gives three outcomes: the server's integer, -1 when it answers null, and 0 when the
            // call throws (next branch).
            rated = (userRatedFlag == null) ? -1 : userRatedFlag;
        } catch (Exception e) {
            Log.e("UserClient", "error in registering device", e);
            rated = 0;
        }
        return rated;
    }

    /**
     * Gives the server's answer; a null answer or an exception gives false.
     */
    public final Boolean updatePhoneNumber(final String primaryPhone, final boolean autoverify) {
        Boolean success = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phoneNumber", primaryPhone));
            params.add(new BasicNameValuePair("firstName", this.user.getFirstName()));
            params.add(new BasicNameValuePair("lastName", this.user.getLastName()));
            // The autoverify flag picks the endpoint; the form fields are the same for both,
            // including the current user's first and last name.
            String url = (autoverify) ? "users/phone/autoverify" : "users/phone/set";
            success = executePostForm(url, params, Boolean.class);
        } catch (Exception e) {
            Log.e("UserClient", "error in updating phone number", e);
        }
        // Collapses null to false, so callers always get a non-null Boolean.
        return (success == null) ? false : success;
    }

    public final boolean verifyPhoneCode(final String code) {
        Boolean success = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("code", code));
            success = executePostForm("users/phone/verify", params, Boolean.class);
        } catch (Exception e) {
            Log.e("UserClient", "error in verifying phone code", e);
        }
        return (success == null) ? false : success;
    }

    public final ReferralRedemptionResponse redeemReferralCredit(final int txnCount, final String referrerStr, final int ratedFlag) {
        ReferralRedemptionResponse rrr = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("referralCode", referrerStr));
            params.add(new BasicNameValuePair("txnCount", String.valueOf(txnCount)));
            // The ratedFlag argument is sent under the form key "appVersion". txnCount and
            // ratedFlag go out as decimal strings.
            params.add(new BasicNameValuePair("appVersion", String.valueOf(ratedFlag)));
            rrr = executePostForm("users/referral/redeem", params, ReferralRedemptionResponse.class);
        } catch (Exception e) {
            Log.e("UserClient", "error in redeeming referral credit", e);
        }
        // Null when the call throws, or when the server answers null.
        return rrr;
    }

    public final User checkReferrerStatus(final User u, final int txnCount) {
        User user = u;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // txnCount goes into the map as an Integer object.
            params.put("txnCount", txnCount);

            // As in connectUser, a null answer replaces the fallback u and is returned as null.
            // Only an exception keeps u.
            user = executeGet("users/referrer/status", params, User.class);
            if (user != null) {
                Log.e("UserClient", String.valueOf(user.getId()));
            } else {
                Log.e("UserClient", "null user returned");
            }
        } catch (Exception e) {
            Log.e("UserClient", "error in referrer status check for user", e);
        }
        return user;
    }

    public final boolean userExists(final String key) {
        // Starts at false so a thrown call gives false. A null answer is turned into false at the
        // return.
        Boolean result = false;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("phoneNumber", key);
            // The key is sent as the phoneNumber query parameter.
            result = executeGet("users/exists", params, Boolean.class);
        } catch (Exception e) {
            Log.e("UserClient", "error in checking whether user exists", e);
        }
        return (result == null) ? false : result;
    }

    public final boolean requestMissCallVerification(final String phoneNumber) {
        Boolean result = false;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
            result = executePostForm("users/phone/misscall", params, Boolean.class);
        } catch (Exception e) {
        }
        // Exceptions above are swallowed without logging. Either way, a failure or a null answer
        // gives false.
        return (result == null) ? false : result;
    }

    public final User updateAddress(final User user) {
        try {
            // The response is requested as Void and ignored. Only the user's address object is
            // posted.
            executePost("users/address/update", user.getAddressObject(), Void.class);
        } catch (Exception e) {
            Log.e("UserClient", "error in referrer status check for user", e);
        }

        // Returns the argument as it was passed, whether or not the post succeeded.
        return user;
    }

    /**
     * On success this.user becomes the server's answer unless that is null, and the answer is
     * returned. On an exception it keeps its previous value.
     */
    public final User updateEmail(final String newEmail) {

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("newEmail", newEmail));
            // Only the new email is posted; the server's User answer decides what this.user
            // becomes.
            User updated = executePostForm("users/email/update", params, User.class);
            if (updated != null) {
                this.user = updated;
            }
            return updated;
        } catch (Exception e) {
            Log.e("UserClient", "error in updating email for user", e);
        }
        return this.user;
    }
}
