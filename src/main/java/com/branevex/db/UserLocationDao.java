/*
 * Queries and prunes the user_location table by its date column. It finds the earliest stored
 * value, a row near a given time and the newest row, and it deletes rows older than a sync point.
 * Dates read through raw SQL are parsed with the inherited dateFormat; the other methods use
 * ORMLite builders.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserLocation;
import com.branevex.utils.DateUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class UserLocationDao extends BraneVexDaoImpl<UserLocation, Integer> {
	ObjectCache objectCache = null;

	public UserLocationDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserLocation.class);
	}

	public UserLocationDao(ConnectionSource connectionSource, DatabaseTableConfig<UserLocation> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * Returns null when the table is empty or every value in the column is null; it logs and
	 * returns null when the text does not parse. The raw results are closed in every case.
	 */
	public Date getMin(final String field) throws SQLException {
		GenericRawResults<String[]> rawResult = null;
		try {
			rawResult = queryRaw("select min(" + field + ") from user_location");
			final String minDateStr = rawResult.getFirstResult()[0];
			if (minDateStr == null) {
				return null;
			}
			try {
				return dateFormat.parse(minDateStr);
			} catch (final ParseException e) {
				Log.e("dao", "error parsing date field", e);
			}
		} finally {
			if (rawResult != null)
				rawResult.close();
		}
		return null;
	}

	/**
	 * Matches rows within 30 minutes either side of date, so 10:00 gives 09:30 to 10:30 inclusive.
	 * Returns the first row the database yields, with no ordering applied, or null when nothing
	 * matches.
	 */
	public UserLocation getBestMatchLocation(Date date) throws SQLException {
		UserLocation retVal = null;
		QueryBuilder<UserLocation, Integer> queryBuilder = queryBuilder();
		Where<UserLocation, Integer> where = queryBuilder.where();
		where.between("date", DateUtils.addMinutes(date, -30), DateUtils.addMinutes(date, 30));
		queryBuilder.prepare();
		List<UserLocation> locations = statementExecutor.query(connectionSource, queryBuilder.prepare(), objectCache);
		if (locations.size() > 0) {
			retVal = locations.get(0);
		}
		return retVal;

	}

	/**
	 * A null date deletes nothing and returns 0; otherwise only rows strictly before the date are
	 * deleted.
	 */
	public int deleteOldSyncedLocationData(Date lastSynedTxnDate) throws SQLException {
		int deletedRows = 0;
		if (lastSynedTxnDate != null) {
			DeleteBuilder<UserLocation, Integer> deleteBuilder = deleteBuilder();
			Where<UserLocation, Integer> where = deleteBuilder.where();
			where.lt("date", lastSynedTxnDate);
			deletedRows = deleteBuilder.delete();
		}
		return deletedRows;
	}

	/**
	 * Sorts by date descending so that queryForFirst yields the newest row, or null on an empty
	 * table.
	 */
	public UserLocation getLatestLocation() throws SQLException {
		QueryBuilder<UserLocation, Integer> queryBuilder = queryBuilder();
		queryBuilder.orderBy("date", false);
		return queryForFirst(queryBuilder.prepare());
	}
}
