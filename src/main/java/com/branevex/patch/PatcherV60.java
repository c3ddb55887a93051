/*
 * Seeds wallet types from the stored wallet_type.json file: CryptoUtil.loadObject reads it into an
 * array, and each entry is created or updated in the wallet type table. The inner catch covers
 * both loading and saving, so the outer one only sees a failing getConnection.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.WalletTypeDao;
import com.branevex.db.model.WalletType;
import com.branevex.utils.CryptoUtil;

public class PatcherV60 extends BasePatcher {

    public static final String TAG = "PatcherV60";

    @Override
    public void apply() {

        try {
            connectionSource = getConnection();
            try {
                WalletTypeDao walletTypeDao = DaoFactory.getWalletTypeDao(connectionSource) ;
                WalletType[] walletTypes = CryptoUtil.loadObject(getStorage(), "wallet_type.json", WalletType[].class);
                // A null result writes nothing.
                if (walletTypes != null) {
                    for (WalletType walletType : walletTypes) {
                        walletTypeDao.createOrUpdate(walletType);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "error loading the wallet type data", e);
            }

        } catch (Exception e) {
            Log.e(TAG, "error running the PatcherV60", e);
        }
    }

}
