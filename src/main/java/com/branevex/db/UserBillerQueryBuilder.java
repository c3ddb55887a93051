/*
 * Query builder for UserBiller. When it is built with applyViewFilter, prepare adds an "id NOT IN
 * hidden biller ids" condition taken from the UserViewFilter singleton, and ANDs it with any where
 * clause the caller already built.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableInfo;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.UserViewFilter;

import java.sql.SQLException;
import java.util.Set;

public class UserBillerQueryBuilder extends QueryBuilder<UserBiller, Integer> {

	protected boolean applyViewFilter = false;

	public UserBillerQueryBuilder(DatabaseType databaseType, TableInfo<UserBiller, Integer> tableInfo, Dao<UserBiller, Integer> dao, boolean applyViewFilter) {
		super(databaseType, tableInfo, dao);
		this.applyViewFilter = applyViewFilter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public PreparedQuery<UserBiller> prepare() throws SQLException {
		// if we have enabled apply filter, we need to apply filters for hidden
		// billers
		if (applyViewFilter) {
			UserViewFilter filter = UserViewFilter.getInstance();
			if (filter != null) {
				Set<Integer> filteredBillerIds = filter.getHiddenBillerIds();
				if (filteredBillerIds.size() > 0) {
					// filterCount counts the clauses on the where stack: a caller clause counts as
					// 1 and the hidden-id clause adds 1, so and(2) joins them; for example, a
					// caller clause of biller_id = 5 becomes biller_id = 5 AND id NOT IN (...).
					int filterCount = 0;
					if (this.where == null) {
						this.where = where();
					} else {
						filterCount++;
					}
					if (filteredBillerIds.size() > 0) {
						this.where.notIn("id", filteredBillerIds);
						filterCount++;
					}
					if (filterCount > 1) {
						this.where.and(filterCount);
					}
				}
			}
		}
		return super.prepare();
	}
}
