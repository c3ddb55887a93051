/*
 * Statement executor for UserBiller that replaces the cached select-all query with one built
 * through UserBillerQueryBuilder. As a result queryForAll, iteration and the select-star row
 * mapper all honour the view filter when applyViewFilter is set. Each of the three entry points
 * first calls prepareQueryForAll, which rebuilds the query from scratch, so a change to the hidden
 * biller ids shows up on the next call.
 */
package com.branevex.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectIterator;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.branevex.db.model.UserBiller;

import java.sql.SQLException;
import java.util.List;

public class UserBillerStatementExecutor extends BraneVexStatementExecutor<UserBiller, Integer> {

	/**
	 * Holds the most recently prepared select-all query; the three overrides share it and
	 * overwrite it on every call.
	 */
	private PreparedQuery<UserBiller> preparedQueryForAll;
	private final DatabaseType databaseType;
	private final TableInfo<UserBiller, Integer> tableInfo;
	private final Dao<UserBiller, Integer> dao;

	public UserBillerStatementExecutor(DatabaseType databaseType, TableInfo<UserBiller, Integer> tableInfo, Dao<UserBiller, Integer> dao, boolean applyViewFilter) {
		super(databaseType, tableInfo, dao);
		this.databaseType = databaseType;
		this.tableInfo = tableInfo;
		this.dao = dao;
		this.applyViewFilter = applyViewFilter;
	}

	@Override
	public List<UserBiller> queryForAll(ConnectionSource connectionSource, ObjectCache objectCache) throws SQLException {
		prepareQueryForAll();
		return query(connectionSource, preparedQueryForAll, objectCache);
	}

	@Override
	public SelectIterator<UserBiller, Integer> buildIterator(BaseDaoImpl<UserBiller, Integer> classDao, ConnectionSource connectionSource, int resultFlags,
			ObjectCache objectCache) throws SQLException {
		prepareQueryForAll();
		return buildIterator(classDao, connectionSource, preparedQueryForAll, objectCache, resultFlags);
	}

	@Override
	public GenericRowMapper<UserBiller> getSelectStarRowMapper() throws SQLException {
		prepareQueryForAll();
		return preparedQueryForAll;
	}

	private void prepareQueryForAll() throws SQLException {
		QueryBuilder<UserBiller, Integer> queryBuilder = new UserBillerQueryBuilder(databaseType, tableInfo, dao, applyViewFilter);
		preparedQueryForAll = queryBuilder.prepare();
	}
}
