package com.branevex.db;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserNotification;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * DAO for UserNotification rows.
 */
public class UserNotificationDao extends BraneVexDaoImpl<UserNotification, Integer> {

	public UserNotificationDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserNotification.class);
	}

	public UserNotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<UserNotification> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/***************************************************************************************************************************
	 * Query to retrieve active user notifications that has pending user action for given transaction date range
	 * 
	 * @param fromDate
	 *            start date
	 * @param toDate
	 *            end date
	 * @return matching notifications, latest first
	 * @throws SQLException
	 **************************************************************************************************************************/
	public List<UserNotification> getNotificationsPendingUserInput(Date fromDate, Date toDate) throws SQLException {
		QueryBuilder<UserNotification, Integer> queryBuilder = queryBuilder();
		Where<UserNotification, Integer> where = queryBuilder.where();
		where.gt("type", 0);
		// The bare and() joins type > 0 with the date clause that follows. It is added only when a
		// date clause will exist, so the expression never ends with a dangling AND.
		if (fromDate != null || toDate != null) {
			where.and();
		}
		// between is inclusive at both ends. With only one bound, the range is open on the other
		// side.
		if (fromDate != null && toDate != null) {
			where.between("txn_date", fromDate, toDate);
		} else if (fromDate != null) {
			where.ge("txn_date", fromDate);
		} else if (toDate != null) {
			where.le("txn_date", toDate);
		}
		where.and().eq("user_acted", false);
		where.and().eq("user_dismissed", false);
		queryBuilder.orderBy("txn_date", false);
		return this.query(queryBuilder.prepare());
	}

	/***************************************************************************************************************************
	 * Query to retrieve active user notifications count that has pending user action for given transaction date range
	 * 
	 * @param fromDate
	 *            start date
	 * @param toDate
	 *            end date
	 * @return count of matching notifications
	 * @throws SQLException
	 **************************************************************************************************************************/
	public long getActiveNotificationsCount(Date fromDate, Date toDate) throws SQLException {
		// Must apply the same conditions as getNotificationsPendingUserInput, so the count matches
		// the list size.
		QueryBuilder<UserNotification, Integer> queryBuilder = queryBuilder();
		queryBuilder.setCountOf(true);
		Where<UserNotification, Integer> where = queryBuilder.where();
		where.gt("type", 0);
		if (fromDate != null || toDate != null) {
			where.and();
		}
		if (fromDate != null && toDate != null) {
			where.between("txn_date", fromDate, toDate);
		} else if (fromDate != null) {
			where.ge("txn_date", fromDate);
		} else if (toDate != null) {
			where.le("txn_date", toDate);
		}
		where.and().eq("user_acted", false);
		where.and().eq("user_dismissed", false);
		queryBuilder.orderBy("txn_date", false);
		return this.countOf(queryBuilder.prepare());
	}
}
