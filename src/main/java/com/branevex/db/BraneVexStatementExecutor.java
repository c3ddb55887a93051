/*
 * Base executor that carries the view-filter flag for subclasses to read when they build queries.
 * BraneVexDaoImpl pushes changes in through setApplyViewFilter, which reports whether the value
 * changed.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.StatementExecutor;
import com.j256.ormlite.table.TableInfo;

public class BraneVexStatementExecutor<T, ID> extends StatementExecutor<T, ID> {

    protected boolean applyViewFilter = false;

	public BraneVexStatementExecutor(DatabaseType databaseType,
			TableInfo<T, ID> tableInfo, Dao<T, ID> dao) {
		super(databaseType, tableInfo, dao);
		
	}
	
	public boolean setApplyViewFilter(boolean applyViewFilter){
		if(applyViewFilter != this.applyViewFilter){
			this.applyViewFilter = applyViewFilter;	
			return true;
		}
		return false;				
	}

}
