/*
 * Looks up MerchantIdentifier rows, keyed by String, either by the identifier column or by
 * merchant_id. Each lookup returns the first match, or null.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.MerchantIdentifier;

import java.sql.SQLException;

public class MerchantIdentifierDao extends BraneVexDaoImpl<MerchantIdentifier, String> {

	ObjectCache objectCache = null;

	public MerchantIdentifierDao(ConnectionSource cs) throws SQLException {
		super(cs, MerchantIdentifier.class);
	}

	public MerchantIdentifierDao(ConnectionSource cs, DatabaseTableConfig<MerchantIdentifier> tableConfig) throws SQLException {
		super(cs, tableConfig);
	}

	public MerchantIdentifier getByIdentifier(String identifier) throws SQLException {
		QueryBuilder<MerchantIdentifier, String> queryBuilder = this.queryBuilder();
		// Wrapping the value in SelectArg makes it a bound ? parameter of the prepared query
		// rather than text written into the SQL.
		queryBuilder.where().eq("identifier", new SelectArg(identifier));
		return queryForFirst(queryBuilder.prepare());
	}

	public MerchantIdentifier getByMerchantId(String merchantId) throws SQLException {
		QueryBuilder<MerchantIdentifier, String> queryBuilder = this.queryBuilder();
		// When several rows share a merchant_id, only the first one the query returns is given
		// back.
		queryBuilder.where().eq("merchant_id", merchantId);
		return queryForFirst(queryBuilder.prepare());
	}

}
