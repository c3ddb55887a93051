/*
 * Uploads the user's package info list to the server as one encrypted, encoded string and reports
 * whether the server replied with success.
 */
package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.PkgInfo;
import com.branevex.db.model.User;
import com.branevex.utils.CryptoUtil;
import com.branevex.utils.StringCodec;

import java.util.List;

/**
 * {@link PkgInfo} client component
 */
public final class PkgInfoClient extends BaseClient {

    private static final String TAG = "CategoryClient";

    public PkgInfoClient(Context context, User user) {
        super(context, user);
    }

    /**
     * Sends the user's pkg infos to the server, encrypted
     *
     * @param pkgInfoList the list of pkg infos
     * @return true if the server answered with success
     */
    public final boolean addPkgs(List<PkgInfo> pkgInfoList) {
        Log.i(TAG, "adding pkgs for user (userKey = " + user.getId() + ") - " + pkgInfoList);
        boolean success = false;
        try {
            String message = createGson().toJson(pkgInfoList);
            // Removes every character outside printable ASCII (space through tilde), including
            // newlines and non-ASCII letters. As a result, getBytes below yields one byte per
            // character whatever the default charset.
            message = message.replaceAll("[^\\x20-\\x7e]", "");
            Log.e(TAG, "sending data, size: " + message.length());
            byte[] enc = CryptoUtil.getInstance().encrypt(message.getBytes());
            message = StringCodec.encode(enc, false);
            Log.e(TAG, "sending data: " + message);
            // The encoded ciphertext string is the whole request body, and the reply is read as a
            // plain String.
            String response = executePost("pkgs", message, String.class);

            Log.i(TAG, "added pkgs: " + response);
            // The comparison ignores case, so "SUCCESS" also counts. A null response gives false.
            success = "success".equalsIgnoreCase(response);
        } catch (Exception e) {
            Log.e(TAG, "error adding pkgs", e);
        }
        // Stays false on any exception, whether from serialization, encryption or the network.
        return success;
    }
}
