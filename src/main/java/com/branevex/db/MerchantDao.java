/*
 * Stores Merchant rows keyed by Integer, and adds a lookup on the merchant_id column using a
 * String value.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Merchant;

import java.sql.SQLException;

public class MerchantDao extends BraneVexDaoImpl<Merchant, Integer> {

	ObjectCache objectCache = null;

	public MerchantDao(ConnectionSource cs) throws SQLException {
		super(cs, Merchant.class);
	}

	public MerchantDao(ConnectionSource cs, DatabaseTableConfig<Merchant> tableConfig) throws SQLException {
		super(cs, tableConfig);
	}
	
	/**
	 * Returns the first row whose merchant_id equals merchantId, or null when there is none.
	 */
	public Merchant getMerchantById(String merchantId) throws SQLException {
		QueryBuilder<Merchant, Integer> queryBuilder = this.queryBuilder();
		queryBuilder.where().eq("merchant_id", merchantId);
		return queryForFirst(queryBuilder.prepare());
	}
	

}
