/*
 * DAO for WalletType with sync marking turned off and a helper that reads a column's largest value
 * as a Date.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.WalletType;

import java.sql.SQLException;
import java.text.ParseException;

public class WalletTypeDao extends BraneVexDaoImpl<WalletType, String> {

    public WalletTypeDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, WalletType.class);
    }

    public WalletTypeDao(ConnectionSource connectionSource,DatabaseTableConfig<WalletType> config) throws SQLException {
        super(connectionSource, config);
    }
    
    @Override
    public boolean isSyncSupported() {
    	return false;
    }
    
    /**
     * Parses the single max() result over wallet_type with dateFormat. An empty table gives a NULL
     * max and so null, as does text that does not parse. The raw results are closed even if the
     * query throws.
     */
    public java.util.Date getMax(String col) throws SQLException{

		java.util.Date max = null;
		GenericRawResults<String[]> queryRaw = null;

		try {

			queryRaw = this.queryRaw("select max("+col+") from wallet_type");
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
