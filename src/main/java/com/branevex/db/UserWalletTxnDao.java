/*
 * DAO for UserWalletTxn rows that skips sync marking and offers a helper returning a column's
 * largest value as a Date.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserWalletTxn;

import java.sql.SQLException;
import java.text.ParseException;

public class UserWalletTxnDao extends BraneVexDaoImpl<UserWalletTxn, String> {

    public UserWalletTxnDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserWalletTxn.class);
    }

    public UserWalletTxnDao(ConnectionSource connectionSource,DatabaseTableConfig<UserWalletTxn> config) throws SQLException {
        super(connectionSource, config);
    }
    
    @Override
    public boolean isSyncSupported() {
    	return false;
    }
    
    /**
     * Reads the one max() value over user_wallet_txn and parses it with dateFormat. A NULL max, as
     * from an empty table, returns null, and so does unparseable text. The raw results are closed
     * in every case.
     */
    public java.util.Date getMax(String col) throws SQLException{

		java.util.Date max = null;
		GenericRawResults<String[]> queryRaw = null;

		try {

			queryRaw = this.queryRaw("select max("+col+") from user_wallet_txn");
			String[] firstResult = queryRaw.getFirstResult();
			String string = firstResult[0];
			if (string == null) {
				return null;
			}
			try {
				max = dateFormat.parse(string);
			} catch (ParseException e) {

			}
		} finally {
			if (queryRaw != null)
				queryRaw.close();
		}

		return max;
	}
}
