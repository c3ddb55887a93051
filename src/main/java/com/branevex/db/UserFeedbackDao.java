/*
 * DAO for UserFeedback rows with Integer ids, built from either the entity class or a table
 * config; it adds no queries of its own, so all access goes through BraneVexDaoImpl.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserFeedback;

import java.sql.SQLException;

public class UserFeedbackDao extends BraneVexDaoImpl<UserFeedback, Integer> {
	ObjectCache objectCache = null;

	public UserFeedbackDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserFeedback.class);
	}

	public UserFeedbackDao(ConnectionSource connectionSource, DatabaseTableConfig<UserFeedback> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
}
