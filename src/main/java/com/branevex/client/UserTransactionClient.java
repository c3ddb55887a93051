/*
 * Uploads the user's transactions and asks the server to delete given transactions, both through
 * the inherited executePost. Adding returns the merchant identifiers the server answers with.
 * Deleting returns whether the server reported success. Unlike the other clients here, a failed
 * add gives null rather than an empty list.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.MerchantIdentifier;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class UserTransactionClient extends BaseClient {

    public UserTransactionClient(final Context context, final User user) {
        super(context, user);
    }

    public final List<MerchantIdentifier> addUserTransactions(final List<UserTransaction> userTransactions) {
        Log.i("UserTransactionClient", "adding user transactions for user (userKey = " + this.user.getId() + ")");
        // Starts as null and stays null if the post throws, so callers must check for null.
        List<MerchantIdentifier> merchantIdentifierList = null;

        try {
            // The transactions are posted as an array, but the answer is read as merchant
            // identifiers, not transactions.
            MerchantIdentifier[] merchantIdentifierArr = executePost("usertransactions", userTransactions.toArray(), MerchantIdentifier[].class);

            if (merchantIdentifierArr != null) {
                merchantIdentifierList = Arrays.asList(merchantIdentifierArr);
            } else {
                // A null answer gives a new, growable ArrayList, while a normal answer is a
                // fixed-size Arrays.asList view.
                merchantIdentifierList = new ArrayList<MerchantIdentifier>();
            }
        } catch (Exception e) {
            Log.e("UserTransactionClient", "error posting", e);
        }

        return merchantIdentifierList;
    }

    public final boolean deleteUserTransactions(final List<UserTransaction> userTransactionsToDelete) {
        Log.i("UserTransactionClient", "adding user transactions for user (userKey = " + this.user.getId() + ")");

        boolean result = false;
        try {
            // The answer is requested as the primitive boolean.class and stored in a Boolean.
            Boolean success = executePost("usertransactions/delete", userTransactionsToDelete.toArray(), boolean.class);
            // Unboxing a null answer throws a NullPointerException here, which the catch turns
            // into false.
            result = success;
        } catch (Exception e) {
            Log.e("UserTransactionClient", "error posting", e);
        }

        return result;
    }
}
