/*
 * Reads and writes user accounts through ORMLite on top of BraneVexDaoImpl. The create methods
 * pass each account through hideIfNeeded before it is stored. Every query built with
 * queryBuilder() is a UserAccountQueryBuilder, whose prepare step can add view-filter conditions,
 * and the constructors taking applyViewFilter also install UserAccountStatementExecutor so
 * select-all reads filter the same way. Bulk updates clear synced on the rows they change, and id
 * changes and merges also repoint accounts whose parent_account_id held the old id.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.config.AppConfig;
import com.branevex.db.model.UserAccount;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class UserAccountDao extends BraneVexDaoImpl<UserAccount, String> {
	/**
	 * Passed to the executor queries in this class; nothing here assigns it, so those queries get
	 * a null cache.
	 */
	ObjectCache objectCache = null;
	public UserAccountDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserAccount.class);
	}

	public UserAccountDao(ConnectionSource connectionSource,
			DatabaseTableConfig<UserAccount> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
		
	}

	public UserAccountDao(ConnectionSource connectionSource,
			DatabaseTableConfig<UserAccount> tableConfig, boolean applyViewFilter) throws SQLException {
		super(connectionSource, tableConfig, applyViewFilter);
		// Only the two view-filter constructors replace the executor; the other two keep the one
		// the base class sets up.
		initializeStatementExecutor();
	}

	public UserAccountDao(ConnectionSource connectionSource, boolean applyViewFilter) throws SQLException {
		super(connectionSource, UserAccount.class, applyViewFilter);
		initializeStatementExecutor();
	}

	// Hides accounts other than cash and user accounts that do not belong to the configured bank id.
	public UserAccount hideIfNeeded(UserAccount account){
		// The account comes back unchanged unless crash reporting is enabled and a client id is
		// set; the type and bank-id checks apply only then.
		if(!AppConfig.crashReportingEnabled)
			return account;
		if (AppConfig.crashReportingEnabled && StringUtils.isNotEmpty(AppConfig.clientId)) {
			if(!"cash".equalsIgnoreCase(account.getType()) && !"user".equalsIgnoreCase(account.getType())) {
				if(StringUtils.isEmpty(account.getBankId()) || !AppConfig.clientId.equals(account.getBankId())) {
					// The flags are set on the caller's own object, which is also the one
					// returned. Example: a bank-type account with an empty bank id is hidden,
					// while a cash or user account never is.
					account.setHideAccountTxns(true);
					account.setHide(true);
					UserViewFilter.invalidate();
				}
			}		

		}
		return account;
	}

	@Override
	public int create(UserAccount data) throws SQLException {
		// This class does not override update, so updateAccounts stores accounts without this
		// check.
		return super.create(hideIfNeeded(data));
	}

	@Override
	public UserAccount createIfNotExists(UserAccount data) throws SQLException {
		return super.createIfNotExists(hideIfNeeded(data));
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(UserAccount data) throws SQLException {
		return super.createOrUpdate(hideIfNeeded(data));
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(UserAccount data, boolean insert) throws SQLException {
		return super.createOrUpdate(hideIfNeeded(data), insert);
	}

	public void initializeStatementExecutor() throws SQLException {
		super.initialize();
		// After base initialization, a non-null executor is replaced by one whose select-all
		// queries go through UserAccountQueryBuilder with this DAO's applyViewFilter setting.
		if(statementExecutor != null)
			this.statementExecutor = new UserAccountStatementExecutor(databaseType, tableInfo, this, applyViewFilter);		
	}
	
	public List<UserAccount> getAccountsForBank(String bankName) throws SQLException {
		// queryBuilder() returns a UserAccountQueryBuilder, so prepare() may add view-filter
		// conditions to this bank_name match.
		QueryBuilder<UserAccount,String> qb = queryBuilder();
        Where<UserAccount,String> where = qb.where();
        where.eq("bank_name", bankName);
        qb.prepare();
        return statementExecutor.query(connectionSource, qb.prepare(), objectCache);
	}
	
	public List<UserAccount> getLinkedAccounts(String accountId) throws SQLException {
		QueryBuilder<UserAccount,String> qb = queryBuilder();
        Where<UserAccount,String> where = qb.where();
        where.eq("parent_account_id", accountId);
        qb.prepare();
        return statementExecutor.query(connectionSource, qb.prepare(), objectCache);
	}
	
	public List<UserAccount> getBankIds() throws SQLException {
		QueryBuilder<UserAccount,String> qb = queryBuilder();
		// Only bank_id is selected and rows are de-duplicated, so each returned object carries
		// just a bank id, one per distinct non-null value.
		qb.selectColumns("bank_id");
		qb.distinct();
        Where<UserAccount,String> where = qb.where();
        where.isNotNull("bank_id");
		return query(qb.prepare()); 
	}
	
	public void updateAccounts(final List<UserAccount> list) throws SQLException {
		// A null or empty list is logged and skipped without touching the database; otherwise all
		// updates run inside one callBatchTasks call.
		if(list != null && list.size() > 0) {
			callBatchTasks(new Callable<Object>() {

				@Override
				public Object call() throws SQLException {
					for(UserAccount userAccount : list) {
						update(userAccount);
					}
					return null;
				}
			});
		} else {
			Log.w("dao", "UserAccount is null or empty, nothing to update.");
		}
	}
	
	public int markAllAccountsPersonal() throws SQLException {
		UpdateBuilder<UserAccount, String> ub = updateBuilder();
		// With no where clause, every row gets system_label personal and synced false; the return
		// value is the number of rows changed.
		ub.updateColumnValue("system_label", "personal".toLowerCase());
		ub.updateColumnValue("synced", false);
		return ub.update();
	}

	@Override
	public QueryBuilder<UserAccount, String> queryBuilder() {
		checkForInitialized();
		// Each call returns a fresh builder carrying this DAO's applyViewFilter flag, which the
		// query methods here rely on.
		return new UserAccountQueryBuilder(databaseType, tableInfo, this, applyViewFilter);
	}
	
	@Override
	public UserAccount queryForId(String id) throws SQLException {
		return super.queryForId(id);
	}
	
	/**
	 * Update account id and also parent account id.
	 * 
	 * @param fromId current account id
	 * @param toId new account id
	 * @param fromUserId if not empty, set as the account's name and bank name
	 * @param isUniversalId if true, a failed id update deletes the account instead of throwing
	 * @throws SQLException
	 */
	public void updateAccountId(String fromId, String toId, String fromUserId, boolean isUniversalId) throws SQLException {
		// If the id update throws, a universal id deletes the old row and carries on, while any
		// other case rethrows, so linked accounts are repointed only after success or that
		// deletion.
		try {
			UpdateBuilder<UserAccount, String> ub = updateBuilder();
			ub.where().eq("id", fromId);
			// Example: fromUserId "u1" sets both name and bank_name to "u1" along with the new id;
			// null or empty leaves them as they are.
			if(StringUtils.isNotEmpty(fromUserId)) {
				ub.updateColumnValue("name", fromUserId);
				ub.updateColumnValue("bank_name", fromUserId);
			}
			ub.updateColumnValue("id", toId);
			ub.updateColumnValue("synced", false);
			ub.update();
		} catch (SQLException e) {			
			if(isUniversalId) {
				deleteById(fromId);
			} else {
				throw e;
			}
		}
		// Child accounts move from fromId to toId and are marked unsynced, even when the parent
		// row was deleted above.
		final UpdateBuilder<UserAccount, String> ub = updateBuilder();
		ub.where().eq("parent_account_id", fromId);
		ub.updateColumnValue("parent_account_id", toId);
		ub.updateColumnValue("synced", false);
		ub.update();
	}

	/**
	 * Merge duplicate account from one to another: deletes the account and re-maps its linked accounts.
	 * 
	 * @param deleteAccountId
	 * @param mergeTo
	 */
	public void mergeAccounts(String deleteAccountId, String mergeTo) {
		// If a step fails, its error is rethrown unchecked to the caller and later steps do not run.
		try { // Delete the duplicate account.
			deleteById(deleteAccountId);
		} catch (SQLException e) {
			throw new RuntimeException("Deleting duplicate account failed", e);
		}
		try {
			// Linked accounts of the deleted account now point at mergeTo; the mergeTo row itself
			// is not changed.
			final UpdateBuilder<UserAccount, String> ub = updateBuilder();
			ub.where().eq("parent_account_id", deleteAccountId);
			ub.updateColumnValue("parent_account_id", mergeTo);
			ub.updateColumnValue("synced", false);
			ub.update();
		} catch (SQLException se) {
			throw new RuntimeException("Re-mapping linked accounts failed", se);
		}
	}
	
	/**
	 * Get debit cards of the given bank's id that have no parent account.
	 * @param bankId
	 */
	public List<UserAccount> getUnlinkedDebitCards(String bankId) throws SQLException {
		final QueryBuilder<UserAccount, String> qb = queryBuilder();
		final Where<UserAccount, String> where = qb.where();
        where.and(where.eq("bank_id", bankId), where.eq("type", "debit-card"), where.or(where.isNull("parent_account_id"), where.eq("parent_account_id", "")));
        qb.prepare();
        return statementExecutor.query(connectionSource, qb.prepare(), objectCache);
	}
	
	public List<UserAccount> getSplitTypeUserAccounts() throws SQLException {
		final QueryBuilder<UserAccount, String> qb = queryBuilder();
		final Where<UserAccount, String> where = qb.where();
        where.eq("type", "user");
        where.and();
        where.eq("deleted", false);
        qb.prepare();
        return statementExecutor.query(connectionSource, qb.prepare(), objectCache);
	}
	
	public int markBusinessAccountsForSync() throws SQLException {
		UpdateBuilder<UserAccount, String> ub = updateBuilder();
		ub.where().eq("system_label", "business");
		// Only clears synced on business-labelled rows and returns how many matched.
		ub.updateColumnValue("synced", false);
		return ub.update();
	}
	
	public long getBankAccountCount() throws SQLException {
		final QueryBuilder<UserAccount, String> qb = queryBuilder();
		final Where<UserAccount, String> where = qb.where();
        where.eq("type", "bank");
        return qb.countOf();
	}
	
	public List<UserAccount> getHiddenUserAccounts() throws SQLException {
		final QueryBuilder<UserAccount, String> qb = queryBuilder();
		final Where<UserAccount, String> where = qb.where();
		where.eq("hide", true);
		where.or().eq("account_inactive", true);
		where.or().eq("hide_account_txns", true);
		return query(qb.prepare());
	}
}
