/*
 * Pulls payment templates from the server with GET requests, either the full set or only those
 * changed after a cutoff date. Each method turns a null response or any exception into an empty
 * immutable list, so the result is never null.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client component that handles communication with the remote server.
 */
public final class PaymentTemplateClient extends BaseClient {

    private static final String TAG = "PaymentTemplateClient";

    public PaymentTemplateClient(Context context, User user) {
        super(context, user);
    }

    /**
     * Fetch all payment templates for user
     *
     * @return list of non null payment templates
     */
    public final List<PaymentTemplate> fetchAll() {
        Log.i(TAG, "getting all paymentTemplates for user (userKey = " + user.getId() + ")");
        List<PaymentTemplate> paymentTemplates;
        try {
            // Null parameters mean the request carries no query values of its own.
            PaymentTemplate[] templates = executeGet("paymenttemplates/all", null, PaymentTemplate[].class);
            // Arrays.asList gives a fixed-size list backed by the returned array.
            paymentTemplates = templates != null ? Arrays.asList(templates) : Collections.<PaymentTemplate>emptyList();
        } catch (Exception e) {
            Log.e(TAG, "error getting all paymentTemplates", e);
            paymentTemplates = Collections.emptyList();
        }

        Log.i(TAG, "fetched paymentTemplates , count: " + paymentTemplates.size());
        return paymentTemplates;
    }

    /**
     * Fetch payment templates modified after a certain date
     *
     * @param date the date specifying the cutoff
     * @return list of non null payment templates
     */
    public final List<PaymentTemplate> getPaymentTemplatesModifiedAfter(Date date) {
        Log.i(TAG, "getting paymentTemplates modified after: " + date);
        List<PaymentTemplate> paymentTemplates;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The cutoff is sent as epoch milliseconds in decimal text. A null date throws here,
            // and the catch returns an empty list.
            params.put("date", Long.toString(date.getTime()));
            // The installed app version, read through Utils.getAppVersion, is also sent as
            // maxAppVersion.
            params.put("maxAppVersion", Integer.toString(Utils.getAppVersion(context)));
            PaymentTemplate[] list = executeGet("paymenttemplates/after/datemodified", params, PaymentTemplate[].class);
            paymentTemplates = list != null ? Arrays.asList(list) : Collections.<PaymentTemplate>emptyList();
        } catch (Exception e) {
            Log.e(TAG, "error getting paymentTemplates modified after: " + date, e);
            paymentTemplates = Collections.emptyList();
        }

        Log.i(TAG, "fetched paymentTemplates, count: " + paymentTemplates.size());
        return paymentTemplates;
    }
}
