/*
 * DAO for UserWallet with sync marking turned off and a helper that reads a column's largest value
 * as a Date.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserWallet;

import java.sql.SQLException;
import java.text.ParseException;

public class UserWalletDao extends BraneVexDaoImpl<UserWallet, String> {

    public UserWalletDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserWallet.class);
    }

    public UserWalletDao(ConnectionSource connectionSource,DatabaseTableConfig<UserWallet> config) throws SQLException {
        super(connectionSource, config);
    }
    
    @Override
    public boolean isSyncSupported() {
    	return false;
    }
    
    /**
     * Parses the single max() result with dateFormat. An empty table gives a NULL max and so null,
     * as does text that does not parse. The raw results are closed even if the query throws.
     */
    public java.util.Date getMax(String col) throws SQLException{

		java.util.Date max = null;
		GenericRawResults<String[]> queryRaw = null;

		try {

			queryRaw = this.queryRaw("select max("+col+") from user_wallet");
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
