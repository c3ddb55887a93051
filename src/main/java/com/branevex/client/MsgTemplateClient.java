/*
 * Fetches message templates from the server for a set of sender addresses, either all of them or
 * only those changed after a cutoff date. Both public methods first narrow the caller's address
 * set through filterAddresses against the configured codes. When nothing is left they skip the
 * network call. A null array or any exception becomes an empty list, so callers always get a
 * non-null list. The narrowing edits the passed TreeSet in place, so the caller sees the filtered
 * set afterwards.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.config.AppConfig;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.User;
import com.branevex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client component that handles communication with the remote server.
 */
public final class MsgTemplateClient extends BaseClient {

    private static final String TAG = "MsgTemplateClient";

    public MsgTemplateClient(Context context, User user) {
        super(context, user);
    }

    /**
     * Fetch all msg templates for user
     *
     * @param addresses list of message senders
     * @return list of non null msg templates
     */
    public final List<MsgTemplate> getTemplatesForAddresses(TreeSet<String> addresses) {
        List<MsgTemplate> msgTemplates;
        try {
            // After this call the argument set holds only allowed addresses. A null set ends in a
            // NullPointerException, which the catch below turns into an empty list.
            addresses = filterAddresses(addresses);
            if (!addresses.isEmpty()) {
                Log.i(TAG, "getting all msg templates for user (userKey = " + user.getId() + ")");
                Log.i(TAG, "addresses: " + addresses);
                // The sorted addresses are sent as an Object array request body. Arrays.asList
                // below wraps the returned array as a fixed-size list, so callers cannot add to it
                // or remove from it.
                MsgTemplate[] templates = executePost("msgtemplates/all/addresses", addresses.toArray(), MsgTemplate[].class);
                msgTemplates = templates != null ? Arrays.asList(templates) : Collections.<MsgTemplate>emptyList();
            } else {
                Log.e(TAG, "Ignored getting msg templates");
                msgTemplates = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e(TAG, "error getting all msg templates", e);
            msgTemplates = Collections.emptyList();
        }

        Log.i(TAG, "fetched msg templates, count: " + msgTemplates.size());
        return msgTemplates;
    }

    /**
     * Fetch msg templates modified after a certain date
     *
     * @param date      the date specifying the cutoff
     * @param addresses list of message senders
     * @return list of non null msg Templates
     */
    public final List<MsgTemplate> getTemplatesModifiedAfter(Date date, TreeSet<String> addresses) {
        List<MsgTemplate> msgTemplates;
        try {
            addresses = filterAddresses(addresses);
            if (!addresses.isEmpty()) {
                Log.i(TAG, "getting msg templates modified after: " + date);
                //build the form params
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The cutoff is sent as decimal text of milliseconds since the epoch. A null date
                // throws here and the catch returns an empty list.
                params.add(new BasicNameValuePair("date", Long.toString(date.getTime())));
                // Joins the addresses with commas in the TreeSet's sorted order, with no trailing
                // comma: {"ab","cd"} becomes "ab,cd".
                StringBuilder builder = new StringBuilder();
                for (String address : addresses) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(address);
                }
                params.add(new BasicNameValuePair("addressList", builder.toString()));

                MsgTemplate[] list = executePostForm("msgtemplates/modified/addresses", params, MsgTemplate[].class);
                msgTemplates = list != null ? Arrays.asList(list) : Collections.<MsgTemplate>emptyList();
            } else {
                Log.e(TAG, "Ignored getting msg templates");
                msgTemplates = Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e(TAG, "error getting msg templates modified after: " + date, e);
            msgTemplates = Collections.emptyList();
        }

        Log.i(TAG, "fetched msg templates, count: " + msgTemplates.size());
        return msgTemplates;
    }

    /**
     * Keeps only addresses that exactly equal one of the comma-separated bank codes or the expense
     * tracker code. When bankCodesLowercase is empty, the set is returned untouched. Example:
     * codes "aa,bb" with tracker "cc" allow {aa,bb,cc}, so {aa,zz} shrinks to {aa}. Matching uses
     * String.equals, so case and any spaces around the commas must agree.
     */
    private static TreeSet<String> filterAddresses(final TreeSet<String> addresses){
        if (StringUtils.isNotEmpty(AppConfig.bankCodesLowercase)) {
            addresses.retainAll(Arrays.asList((AppConfig.bankCodesLowercase + "," + AppConfig.expenseTrackerCode).split(",")));
        }
        return addresses;
    }

}
