/*
 * Replaces the select-all paths of the user-account statement executor: listing all, iterating and
 * the select-star row mapper each build a fresh UserAccountQueryBuilder query, so the view
 * filter's state at that moment applies on every call.
 */
package com.branevex.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectIterator;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.branevex.db.model.UserAccount;

import java.sql.SQLException;
import java.util.List;

public class UserAccountStatementExecutor extends
		BraneVexStatementExecutor<UserAccount, String> {

	/**
	 * Held so prepareQueryForAll can construct a query builder.
	 */
	private final TableInfo<UserAccount, String> tableInfo;

	private final Dao<UserAccount, String> dao;

	private final DatabaseType databaseType;

	private PreparedQuery<UserAccount> preparedQueryForAll;

	public UserAccountStatementExecutor(DatabaseType databaseType,
			TableInfo<UserAccount, String> tableInfo,
			Dao<UserAccount, String> dao, boolean applyViewFilter) {
		super(databaseType, tableInfo, dao);
		this.databaseType = databaseType;
		this.tableInfo = tableInfo;
		this.dao = dao;
		// applyViewFilter is inherited from the base executor and decides whether the query
		// builder adds filter conditions.
		this.applyViewFilter = applyViewFilter;
	}

	@Override
	public List<UserAccount> queryForAll(ConnectionSource connectionSource, ObjectCache objectCache)
			throws SQLException {
		prepareQueryForAll();
		return this.query(connectionSource, this.preparedQueryForAll, objectCache);
	}

	@Override
	public SelectIterator<UserAccount, String> buildIterator(
			BaseDaoImpl<UserAccount, String> classDao,
			ConnectionSource connectionSource, int resultFlags,
			ObjectCache objectCache) throws SQLException {
		prepareQueryForAll();
		return this.buildIterator(classDao, connectionSource, this.preparedQueryForAll,
				objectCache, resultFlags);
	}

	@Override
	public GenericRowMapper<UserAccount> getSelectStarRowMapper()
			throws SQLException {
		prepareQueryForAll();
		// The prepared query doubles as the row mapper, since an ORMLite PreparedQuery is a
		// GenericRowMapper.
		return this.preparedQueryForAll;
	}

	/**
	 * Rebuilt on every call rather than cached, so hidden ids or label toggles changed in
	 * UserViewFilter show up in the next read; the field holds only the latest query.
	 */
	private void prepareQueryForAll() throws SQLException {
		// build our prepared query for fetching all objects
		this.preparedQueryForAll = new UserAccountQueryBuilder(
				databaseType, tableInfo, dao, applyViewFilter).prepare();
	}

}
