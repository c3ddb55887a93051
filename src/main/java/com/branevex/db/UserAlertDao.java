/*
 * Queries user alerts, chiefly bills, through ORMLite. Each method builds a where clause on type,
 * status, key or action_by_date, prepares it and runs it on the statement executor, sorted by
 * action_by_date newest first. Status values 1 and 5 recur as one group in the bill queries, and
 * date ranges apply only when both bounds are given.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserAlert;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class UserAlertDao extends BraneVexDaoImpl<UserAlert, Integer> {
	/**
	 * Passed to each executor query here and never assigned in this class, so it stays null.
	 */
	ObjectCache objectCache = null;
	
	

	public UserAlertDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserAlert.class);
	}

	public UserAlertDao(ConnectionSource connectionSource, DatabaseTableConfig<UserAlert> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
	
	

	/**
	 * Returns alerts, of given type, in reverse chronological order of action-by-date.
	 * 
	 * @param type
	 * @param status status to match, or -1 for any status
	 * @throws SQLException 
	 */
	public List<UserAlert> getAlerts(String type, int status) throws SQLException {
		final QueryBuilder<UserAlert,Integer> qb = queryBuilder();
		final Where<UserAlert,Integer> where = qb.where();
        where.eq("type", type);
        // With -1 the status condition and its and() are skipped, leaving only the type match.
        if(status != -1) {
        where.and();
        where.eq("status", status);
        }
        // false makes the order descending, so the latest action-by-date comes first.
        qb.orderBy("action_by_date", false);
        qb.prepare();
		return statementExecutor.query(connectionSource, qb.prepare(), objectCache);
	}
	
	/**
	 * Get alerts given statuses.
	 * 
	 * @param type
	 * @param statusList
	 * @throws SQLException 
	 */
	public List<UserAlert> getAlerts(String type, List<Integer> statusList) throws SQLException {
		final QueryBuilder<UserAlert,Integer> qb = queryBuilder();
		final Where<UserAlert,Integer> where = qb.where();
        where.eq("type", type);
        where.and();
        where.in("status", statusList);
        qb.orderBy("action_by_date", false);
        qb.prepare();
		return statementExecutor.query(connectionSource, qb.prepare(), objectCache);
	}		
	
	public List<UserAlert> getBills(Date fromDate, Date toDate) throws SQLException {
		final QueryBuilder<UserAlert,Integer> qb = queryBuilder();
		final Where<UserAlert,Integer> where = qb.where();
		// With both dates: type bills and either status 1, status 5, or status 0 with
		// action_by_date in range. Example: a status 5 bill outside the range is returned, a
		// status 0 bill outside it is not. If either date is null, only status 1 and 5 bills are
		// returned, with no date limit.
		if(fromDate != null && toDate != null) {
			where.and(
					where.eq("type", "bills"),
					where.or(
							where.eq("status", Integer.valueOf(1)),
							where.eq("status", Integer.valueOf(5)),
							where.and(
									where.eq("status", Integer.valueOf(0)),
									where.between("action_by_date", fromDate, toDate)
									)
									)
									);
		} else {
			where.and(
					where.eq("type", "bills"),
					where.or(
							where.eq("status", Integer.valueOf(1)),
							where.eq("status", Integer.valueOf(5))
							)
							);
		}
		qb.orderBy("action_by_date", false);
        qb.prepare();
		return statementExecutor.query(connectionSource, qb.prepare(), objectCache);
	}	
	
	/**
	 * Get latest bills, optionally within the action-by-date range; if getOpenBills is true then only bills with status 1 or 5.
	 * 
	 * @param fromDate
	 * @param toDate
	 * @param getOpenBills
	 * @throws SQLException
	 */
	public List<UserAlert> getLatestBills(Date fromDate, Date toDate, boolean getOpenBills) throws SQLException {
		final QueryBuilder<UserAlert,Integer> qb = queryBuilder();
		final Where<UserAlert,Integer> where = qb.where();
		// The status pair is pushed as one OR clause, and and() then joins it with the type match
		// that follows.
		if(getOpenBills) {
			where.or(
					where.eq("status", Integer.valueOf(1)),
					where.eq("status", Integer.valueOf(5))
				);
			where.and();
		}
		where.eq("type", "bills");
		// A range needs both dates; with only one given, no date limit is applied.
		if(fromDate != null && toDate != null) {
			where.and();
			where.between("action_by_date", fromDate, toDate);
		}
		qb.orderBy("action_by_date", false);
        qb.prepare();
		return statementExecutor.query(connectionSource, qb.prepare(), objectCache);
	}	
	
	/**
	 * Get bills with the given key.
	 * 
	 * @param key
	 * @throws SQLException
	 */
	public List<UserAlert> getBills(String key) throws SQLException {
		final QueryBuilder<UserAlert,Integer> qb = queryBuilder();
		final Where<UserAlert,Integer> where = qb.where();
		where.eq("type", "bills");
		where.and();
		where.eq("key", key);
		qb.orderBy("action_by_date", false);
        qb.prepare();
		return statementExecutor.query(connectionSource, qb.prepare(), objectCache);
	}	

	public UserAlert getAlert(String key, Date actionByDate) throws SQLException {
		final QueryBuilder<UserAlert,Integer> qb = queryBuilder();
		final Where<UserAlert,Integer> where = qb.where();
		where.eq("key", key);
		where.and();
		where.eq("action_by_date", actionByDate);
		qb.orderBy("action_by_date", false);
        qb.prepare();
		List<UserAlert> list = statementExecutor.query(connectionSource, qb.prepare(), objectCache);
		// Returns the first match, or null when no alert has that key at exactly that
		// action_by_date.
		UserAlert alert = null;
		if(list != null && list.size() > 0)
			alert = list.get(0);
		return alert;
	}	
}
