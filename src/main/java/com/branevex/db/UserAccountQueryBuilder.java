/*
 * Builds user-account queries that, when the view filter is enabled, are narrowed at prepare time
 * to drop hidden ids and any hidden business or personal label, ANDed with the where clause the
 * caller already built.
 */
package com.branevex.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableInfo;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.UserViewFilter;

import java.sql.SQLException;
import java.util.Set;

public class UserAccountQueryBuilder extends QueryBuilder<UserAccount, String> {

	protected boolean applyViewFilter = false;

	public UserAccountQueryBuilder(DatabaseType databaseType, TableInfo<UserAccount, String> tableInfo, Dao<UserAccount, String> dao, boolean applyViewFilter) {
		super(databaseType, tableInfo, dao);
		this.applyViewFilter = applyViewFilter;
	}

	@Override
	public PreparedQuery<UserAccount> prepare() throws SQLException {
		// insert filters here.
		if (applyViewFilter) {
			UserViewFilter uvf = UserViewFilter.getInstance();
			if (uvf != null) {
				Set<String> hiddenAccountIds = uvf.getHiddenAccountIds();
				// Nothing is added when the filter instance is null or hides nothing.
				if (hiddenAccountIds.size() > 0 || !uvf.getShowBusinessAccounts() || !uvf.getShowPersonalAccounts()) {
					int filterCount = 0;
					if (this.where != null)
						filterCount++;

					this.where = (where == null ? where() : where);

					if (hiddenAccountIds.size() > 0) {
						where.notIn("id", hiddenAccountIds); // NOT IN (hidden account ids)
						filterCount++;
					}

					if (!uvf.getShowBusinessAccounts()) {
						where.ne("system_label", "business"); // Not equal
						filterCount++;
					}

					if (!uvf.getShowPersonalAccounts()) {
						where.ne("system_label", "personal");
						filterCount++;
					}

					// filterCount counts the caller's clause plus each added condition; example:
					// an existing where, hidden ids and business hidden give 3, so and(3) joins
					// them, while a single clause needs no join.
					if (filterCount > 1) {
						where.and(filterCount);
					}
				}
			}
		}
		return super.prepare();
	}
}
