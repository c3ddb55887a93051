/*
 * Statement executor for UserTransaction whose select-all query is built by
 * UserTransactionQueryBuilder with the current view-filter flag. queryForAll, buildIterator and
 * getSelectStarRowMapper each rebuild that query first. All three therefore use the same query,
 * and a flag set by the DAO takes effect on the next call.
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
import com.branevex.db.model.UserTransaction;

import java.sql.SQLException;
import java.util.List;

public class UserTransactionStatementExecutor extends BraneVexStatementExecutor<UserTransaction, Integer> {

	private PreparedQuery<UserTransaction> preparedQueryForAll;
	/**
	 * Own copies of the constructor arguments, kept to hand to UserTransactionQueryBuilder.
	 */
	private final TableInfo<UserTransaction, Integer> tableInfo;
	private final Dao<UserTransaction, Integer> dao;
    private final DatabaseType databaseType;

    public UserTransactionStatementExecutor(DatabaseType databaseType, TableInfo<UserTransaction, Integer> tableInfo, Dao<UserTransaction, Integer> dao, boolean applyViewFilter) {
        super(databaseType, tableInfo, dao);
        this.databaseType = databaseType;
        this.tableInfo = tableInfo;
        this.dao = dao;
        // Sets the inherited flag directly, since the base constructor does not take it.
        this.applyViewFilter = applyViewFilter;
        
    }


    @Override
    public List<UserTransaction> queryForAll(ConnectionSource connectionSource, ObjectCache objectCache) throws SQLException {
        prepareQueryForAll();

        return query(connectionSource, preparedQueryForAll, objectCache);
    }
    
    @Override
    public SelectIterator<UserTransaction, Integer> buildIterator(
            BaseDaoImpl<UserTransaction, Integer> classDao,
            ConnectionSource connectionSource, int resultFlags,
            ObjectCache objectCache) throws SQLException {
        
        prepareQueryForAll();
        
        return buildIterator(classDao, connectionSource, preparedQueryForAll, objectCache, resultFlags);
    }


	@Override
	public GenericRowMapper<UserTransaction> getSelectStarRowMapper() 	throws SQLException {
		prepareQueryForAll();
		// A prepared query also maps rows, so it serves as the row mapper for select-star results.
		return preparedQueryForAll;
	}

	
	/**
	 * Replaces preparedQueryForAll on every call instead of caching it, so the query always
	 * reflects the current applyViewFilter.
	 */
	private void prepareQueryForAll() throws SQLException {

		preparedQueryForAll = new UserTransactionQueryBuilder(databaseType,
                tableInfo, dao, applyViewFilter)
                .prepare();
                
    }
	
}
