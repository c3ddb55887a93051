/*
 * DAO for UserRecurringExpense rows with Integer ids, built from either the entity class or a
 * table config; it defines no queries of its own and relies on BraneVexDaoImpl for all access.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserRecurringExpense;

import java.sql.SQLException;

public class UserRecurringExpenseDao extends BraneVexDaoImpl<UserRecurringExpense, Integer> {
	ObjectCache objectCache = null;

	public UserRecurringExpenseDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserRecurringExpense.class);
	}

	public UserRecurringExpenseDao(ConnectionSource connectionSource, DatabaseTableConfig<UserRecurringExpense> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
