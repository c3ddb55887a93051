/*
 * Stores Coupons rows keyed by Long, with sync turned off through isSyncSupported. Offers the
 * latest date found in any column, plus the full list sorted by expiry.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Coupons;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CouponsDao extends BraneVexDaoImpl<Coupons, Long> {

	public CouponsDao(ConnectionSource cs) throws SQLException {
		super(cs, Coupons.class);
	}

	public CouponsDao(ConnectionSource cs, DatabaseTableConfig<Coupons> tableConfig) throws SQLException {
		super(cs, tableConfig);
	}

	@Override
	public boolean isSyncSupported() {
		return false;
	}

	/**
	 * Reads max(fieldName) from coupons as text and parses it with the inherited dateFormat, so
	 * fieldName must name a date column of that table. Returns null for an empty table, an
	 * all-null column or unparseable text. The raw results are closed in finally on every path.
	 */
	public Date getMax(String fieldName) throws SQLException {
		GenericRawResults<String[]> results = null;
		String date = null;
		try {
			results = queryRaw("select max(" + fieldName + ") from coupons");
			date = results.getFirstResult()[0];
			if (date == null) {
				return null;
			} else {
				try {
					return dateFormat.parse(date);
				} catch (ParseException e) {
				}
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}
		return null;
	}

	public List<Coupons> getAllCoupons() throws SQLException {
		QueryBuilder<Coupons, Long> queryBuilder = this.queryBuilder();
		// The false argument sorts descending, so the latest expiry_date comes first.
		queryBuilder.orderBy("expiry_date", false);
		return query(queryBuilder.prepare());
	}
}
