/*
 * Reads and writes UserBiller rows through ORMLite builders, looked up by biller key, biller id or
 * account id, and sends every create path through hideIfNeeded so a biller can be marked inactive
 * before it is stored. The constructors that take applyViewFilter also replace the statement
 * executor with a UserBillerStatementExecutor, so queryForAll and iteration go through
 * UserBillerQueryBuilder and leave out hidden biller ids. The other two constructors keep the base
 * executor. Updates that change account_id or the label also set synced to false on the affected
 * rows.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.config.AppConfig;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class UserBillerDao extends BraneVexDaoImpl<UserBiller, Integer> {

	public UserBillerDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserBiller.class);
	}

	public UserBillerDao(ConnectionSource connectionSource, boolean applyViewFilter) throws SQLException {
		super(connectionSource, UserBiller.class, applyViewFilter);
		initializeStatementExecutor();
	}
	
	public UserBillerDao(ConnectionSource connectionSource, DatabaseTableConfig<UserBiller> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public UserBillerDao(ConnectionSource connectionSource, DatabaseTableConfig<UserBiller> tableConfig, boolean applyViewFilter) throws SQLException {
		super(connectionSource, tableConfig, applyViewFilter);
		initializeStatementExecutor();
	}

	/**
	 * Calls the base initialize first so that databaseType, tableInfo and the default executor
	 * exist, then replaces that executor with one that applies the view filter; if initialization
	 * left no executor, nothing is replaced.
	 */
	public void initializeStatementExecutor() throws SQLException {
		super.initialize();
		if (statementExecutor != null) {
			statementExecutor = new UserBillerStatementExecutor(databaseType, tableInfo, this, applyViewFilter);
		}
	}

	/**
	 * Returns null, not an empty list, when key is null or empty; otherwise returns every row
	 * whose biller_key equals key.
	 */
	public List<UserBiller> getUserBillerByKey(String key) throws SQLException {
		List<UserBiller> retVal = null;
		if (StringUtils.isNotEmpty(key)) {
			QueryBuilder<UserBiller, Integer> qb = queryBuilder();
			Where<UserBiller, Integer> where = qb.where();
			where.eq("biller_key", key);
			PreparedQuery<UserBiller> preparedQuery = qb.prepare();
			retVal = this.query(preparedQuery);
		}
		return retVal;
	}

	/**
	 * Returns the first row with this account_id in whatever order the database yields, or null
	 * when none match; further matches are ignored.
	 */
	public UserBiller getUserBillerByAccountId(String accountId) throws SQLException {
		List<UserBiller> retVal = queryForEq("account_id", accountId);
		if (retVal != null && retVal.size() > 0) {
			return retVal.get(0);
		}
		return null;
	}

	/**
	 * Detaches billers from an account by nulling account_id and clearing synced on every matching
	 * row, and returns the number of rows changed; a null or empty accountId returns 0 without
	 * touching the database.
	 */
	public int delinkUserBillerForAccountId(String accountId) throws SQLException {
		UpdateBuilder<UserBiller, Integer> ub = updateBuilder();
		Where<UserBiller, Integer> where = ub.where();
		int count = 0;
		if (StringUtils.isNotEmpty(accountId)) {
			where.eq("account_id", accountId);
			ub.updateColumnValue("synced", false);
			ub.updateColumnValue("account_id", null);
			count = ub.update();
		}
		return count;
	}

	/**
	 * With a null or empty billerId no where clause is added, so every biller row is returned
	 * rather than none.
	 */
	public List<UserBiller> getUserBillerByBillerId(String billerId) throws SQLException {
		QueryBuilder<UserBiller, Integer> qb = queryBuilder();
		if (StringUtils.isNotEmpty(billerId)) {
			Where<UserBiller, Integer> where = qb.where();
			where.eq("biller_id", billerId);
		}
		PreparedQuery<UserBiller> preparedQuery = qb.prepare();
		return this.query(preparedQuery);
	}

	/**
	 * Stores the label lowercased, so "Business" is saved as "business", and a null label throws
	 * NullPointerException before any update runs; applies to every row with this account_id and
	 * returns the count.
	 */
	public int updateUserBillerLabel(String accountId, String label) throws SQLException {
		UpdateBuilder<UserBiller, Integer> ub = updateBuilder();
		ub.updateColumnValue("system_label", label.toLowerCase());
		ub.updateColumnValue("synced", false);
		Where<UserBiller, Integer> where = ub.where();
		where.eq("account_id", accountId);
		return ub.update();
	}

	/**
	 * Despite the name, keeps rows whose user_created is true and deletes the rest; returns the
	 * number deleted.
	 */
	public int deleteAllUserBillers() throws SQLException {
		DeleteBuilder<UserBiller, Integer> deleteBuilder = deleteBuilder();
		deleteBuilder.where().ne("user_created", true);
		return deleteBuilder.delete();
	}

	/**
	 * Moves every biller on oldAccountId to newAccountId, marks each one unsynced and returns how
	 * many rows changed.
	 */
	public int updateAccountIdForUserBiller(String oldAccountId, String newAccountId) throws SQLException {
		UpdateBuilder<UserBiller, Integer> updateBuilder = updateBuilder();
		Where<UserBiller, Integer> where = updateBuilder.where();
		where.eq("account_id", oldAccountId);
		updateBuilder.updateColumnValue("account_id", newAccountId);
		updateBuilder.updateColumnValue("synced", false);
		return updateBuilder.update();
	}
	
	/**
	 * Mutates and returns the same object. Only when push is enabled and
	 * AppConfig.excludedAccountIds is non-empty does it act: a biller whose biller id is empty, or
	 * is not found by contains in excludedAccountIds, is set inactive and
	 * UserViewFilter.invalidate() is called.
	 */
	public UserBiller hideIfNeeded(UserBiller userBiller) {
		if (AppConfig.pushEnabled && StringUtils.isNotEmpty(AppConfig.excludedAccountIds)) {
			if (StringUtils.isEmpty(userBiller.getBillerId()) || !AppConfig.excludedAccountIds.contains(userBiller.getBillerId())) {
				userBiller.setActive(false);
				UserViewFilter.invalidate();
			}
		}
		return userBiller;
	}

	/**
	 * All four create paths pass through hideIfNeeded so the active flag is settled before the row
	 * is written; update is not overridden and does not pass through it.
	 */
	@Override
	public int create(UserBiller data) throws SQLException {
		return super.create(hideIfNeeded(data));
	}

	@Override
	public UserBiller createIfNotExists(UserBiller data) throws SQLException {
		return super.createIfNotExists(hideIfNeeded(data));
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(UserBiller data) throws SQLException {
		return super.createOrUpdate(hideIfNeeded(data));
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(UserBiller data, boolean updateLocalIdIfNew) throws SQLException {
		return super.createOrUpdate(hideIfNeeded(data), updateLocalIdIfNew);
	}
}
