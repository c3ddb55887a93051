/*
 * Query builder for UserTransaction. When applyViewFilter is set, prepare adds conditions from the
 * UserViewFilter singleton that leave out hidden account ids and leave out rows labelled business
 * or personal when those views are off. The new conditions are ANDed with any where clause the
 * caller built before prepare.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableInfo;
import com.branevex.config.AppConfig;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;

import java.sql.SQLException;
import java.util.Set;

public class UserTransactionQueryBuilder extends QueryBuilder<UserTransaction, Integer> {

	protected boolean applyViewFilter = false;

	public UserTransactionQueryBuilder(DatabaseType databaseType, TableInfo<UserTransaction, Integer> tableInfo, Dao<UserTransaction, Integer> dao, boolean applyViewFilter) {
		super(databaseType, tableInfo, dao);
		this.applyViewFilter = applyViewFilter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public PreparedQuery<UserTransaction> prepare() throws SQLException {
		// if we have enabled apply filter, we need to apply filters for hidden
		// accounts and account labels
		if (applyViewFilter) {
			UserViewFilter filter = UserViewFilter.getInstance();
			if (filter != null) {
				Set<String> filteredAccountIds = filter.getHiddenAccountIds();
				// Adds nothing unless some account is hidden or one of the two label views is off.
				if (filteredAccountIds.size() > 0 || filter.getShowBusinessAccounts() != true || filter.getShowPersonalAccounts() != true) {
					int filterCount = 0;
					if (this.where == null) {
						this.where = where();
					} else {
						filterCount++;
					}
					if (filteredAccountIds.size() > 0) {
						if (AppConfig.crashReportingEnabled) {
							this.where.notIn("account_id", filteredAccountIds);
						} else {
							// also keep transactions that have no account
							Where<UserTransaction, Integer> clause1 = this.where.isNull("account_id");
							Where<UserTransaction, Integer> clause2 = this.where.notIn("account_id", filteredAccountIds);
							this.where.or(clause1, clause2);
						}
						filterCount++;
					} else if (AppConfig.crashReportingEnabled) {
						this.where.isNotNull("account_id");
						filterCount++;
					}
					if (filter.getShowBusinessAccounts() != true) {
						this.where.ne("system_label", "business");
						filterCount++;
					}
					if (filter.getShowPersonalAccounts() != true) {
						this.where.ne("system_label", "personal");
						filterCount++;
					}
					// For example, a caller clause plus hidden accounts plus business turned off
					// gives filterCount 3, and and(3) joins all three; a single added clause with
					// no caller where needs no and.
					if (filterCount > 1) {
						this.where.and(filterCount);
					}
				}
			}
		}
		return super.prepare();
	}
}
