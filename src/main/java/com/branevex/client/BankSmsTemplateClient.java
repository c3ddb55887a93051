/*
 * Asks the server for the SMS templates of a chosen set of banks by posting their ids. The ids are
 * sent as an array, and the answer is read as a BankSmsTemplate[] and wrapped in a list. A null
 * answer or any exception becomes an empty list, never null.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.BankSmsTemplate;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public final class BankSmsTemplateClient extends BaseClient {

    public BankSmsTemplateClient(final Context context, final User user) {
        super(context, user);
    }

    public final List<BankSmsTemplate> getBankSmsTemplates(final TreeSet<String> bankIds) {
        Log.i("BankSmsTemplateClient", "getting all bank sms templates for user (userKey = " + this.user.getId() + ")");
        Log.i("BankSmsTemplateClient", "bankIds: " + bankIds);
        List<BankSmsTemplate> bankSmsTemplates;
        try {
            // A TreeSet's toArray lists the ids in ascending string order, e.g. {"B2","A1"} is
            // posted as ["A1","B2"]. A null set throws here inside the try, so the result is an
            // empty list.
            BankSmsTemplate[] bankSmsTemplateArr = executePost("smsbanking/banks", bankIds.toArray(), BankSmsTemplate[].class);
            if (bankSmsTemplateArr != null) {
                bankSmsTemplates = Arrays.asList(bankSmsTemplateArr);
            } else {
                bankSmsTemplates = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e("BankSmsTemplateClient", "error getting all bank sms templates", e);
            // Errors are only logged, so an empty result can mean either a failure or no matching
            // templates.
            bankSmsTemplates = Collections.emptyList();
        }
        Log.i("BankSmsTemplateClient", "fetched bank sms templates, count: " + bankSmsTemplates.size());
        return bankSmsTemplates;
    }
}
