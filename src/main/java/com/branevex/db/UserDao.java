/*
 * DAO for User rows keyed by a String id; the create, update and createOrUpdate overrides only
 * delegate to BraneVexDaoImpl and add no behaviour of their own.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.User;

import java.sql.SQLException;

public class UserDao extends BraneVexDaoImpl<User, String> {
	ObjectCache objectCache = null;

	public UserDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, User.class);
	}

	public UserDao(ConnectionSource connectionSource, DatabaseTableConfig<User> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * Always returns null without reading the table, so a caller needing the stored user has to
	 * query for it some other way.
	 */
	public User getUser() {

		return null;

	}

	@Override
	public int create(User data) throws SQLException {
		return super.create(data);
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(User data) throws SQLException {

		return super.createOrUpdate(data);
	}

	@Override
	public int update(User data) throws SQLException {

		return super.update(data);
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(User data, boolean updateLocalIdIfNew) throws SQLException {
		return super.createOrUpdate(data, updateLocalIdIfNew);
	}

}
