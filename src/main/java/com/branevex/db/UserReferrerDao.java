/*
 * Reads the user_referrer table for referral checks. It returns the latest value of a date column,
 * whether a given user's referral has been rewarded, and how many rewarded referrals a referrer
 * has, optionally for one campaign. A row counts as rewarded when its status is true, and the
 * table is marked as not taking part in sync.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserReferrer;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

public class UserReferrerDao extends BraneVexDaoImpl<UserReferrer, String > {
	
	public UserReferrerDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserReferrer.class);
	}

	public UserReferrerDao(ConnectionSource connectionSource,
			DatabaseTableConfig<UserReferrer> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	@Override
	public boolean isSyncSupported() {
		return false;
	}

	/**
	 * Returns null when the table is empty, when every value in the column is null, or when the
	 * text fails to parse with dateFormat; unlike UserLocationDao.getMin, a parse failure is not
	 * logged.
	 */
	public Date getMax(final String field) throws SQLException {
		GenericRawResults<String[]> rawResult = null;
		try {
			rawResult = queryRaw("select max(" + field + ") from user_referrer");
			final String minDateStr = rawResult.getFirstResult()[0];
			if (minDateStr == null) {
				return null;
			}
			try {
				return dateFormat.parse(minDateStr);
			} catch (final ParseException e) {
				// unparsable date is treated as no date
			}
		} finally {
			if (rawResult != null)
				rawResult.close();
		}
		return null;
	}	
	
	/**
	 * An empty or null name returns true without a query; otherwise the result is true only when
	 * some row has status true and a referred_user_id equal to the name.
	 */
	public boolean isCurrentUserReferralRewarded(String currentUserName) throws SQLException {
		boolean result = true;
		if (StringUtils.isNotEmpty(currentUserName)) {
			QueryBuilder<UserReferrer, String> qb = queryBuilder();
			Where<UserReferrer, String> where = qb.where();
			where.eq("status", true).and().eq("referred_user_id", currentUserName);
			UserReferrer referrer = queryForFirst(qb.prepare());
			result = referrer != null;
		}
		return result;
	}
	
	/**
	 * An empty referrer returns 0 without a query, and an empty campaign identifier counts across
	 * all campaigns; the long count is narrowed to int.
	 */
	public int getRewardedReferralCount(String referrerUserName, String campaignIdentifier) throws SQLException {
		int retVal = 0;
		if (StringUtils.isNotEmpty(referrerUserName)) {
			QueryBuilder<UserReferrer, String> qb = queryBuilder();
			Where<UserReferrer, String> where = qb.where();
			where.eq("status", true);
			where.and().eq("referred_by_user_id", referrerUserName);
			if (StringUtils.isNotEmpty(campaignIdentifier)) {
				where.and().eq("campaign_identifier", campaignIdentifier);
			}
			PreparedQuery<UserReferrer> preparedQuery = qb.setCountOf(true).prepare();
			retVal = (int) countOf(preparedQuery);
		}
		return retVal;
	}
}
