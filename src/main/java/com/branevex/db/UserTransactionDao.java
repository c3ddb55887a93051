/*
 * Reads, counts and bulk-updates rows of the user_transaction table for the UserTransaction model,
 * mostly through ORMLite query, update and delete builders and in a few places through raw SQL
 * strings. Most methods add marked_as_delete = false, so soft-deleted rows stay hidden unless a
 * method asks for them, as getDeletedTxns does. Every builder query starts from the overridden
 * queryBuilder(), which hands the inherited applyViewFilter flag to a UserTransactionQueryBuilder.
 * The raw SQL aggregates instead append the text built by getFilterViewQuery() when that flag is
 * set. Most bulk updates also set synced to false, and the duplicate helpers compare address, msg,
 * msgId and time windows.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.config.AppConfig;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.UserViewFilter;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class UserTransactionDao extends BraneVexDaoImpl<UserTransaction, Integer> {
	
	/**
	 * Parses the 'yyyy-MM' group keys produced by strftime in getExpenseTrendMonthly. One
	 * SimpleDateFormat instance is shared by every call on this DAO, and SimpleDateFormat keeps
	 * mutable state, so concurrent monthly-trend calls on the same DAO must not overlap.
	 */
	private SimpleDateFormat yearMonthFormat; //2014-12
	
	/**
	 * Builds the DAO for the UserTransaction class without calling initializeStatementExecutor, so
	 * the statement executor is whatever the superclass constructor sets up.
	 */
	public UserTransactionDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, UserTransaction.class);
		yearMonthFormat = new SimpleDateFormat("yyyy-MM");
	}
	
	/**
	 * Same as the class-based constructor, but the table layout comes from an explicit
	 * DatabaseTableConfig.
	 */
	public UserTransactionDao(ConnectionSource connectionSource, DatabaseTableConfig<UserTransaction> tableConfig) throws SQLException{
		super(connectionSource, tableConfig);
		yearMonthFormat = new SimpleDateFormat("yyyy-MM");
	}

    /**
     * Passes the view-filter flag to the superclass and then swaps in the transaction-specific
     * statement executor. The executor swap has to come after super(...) because it reads
     * databaseType and tableInfo, which the superclass fills in.
     */
    public UserTransactionDao(ConnectionSource connectionSource, DatabaseTableConfig<UserTransaction> tableConfig, boolean applyFilterViews) throws SQLException{
        super(connectionSource, tableConfig, applyFilterViews);
        initializeStatementExecutor();
        yearMonthFormat = new SimpleDateFormat("yyyy-MM");
    }
    public UserTransactionDao(ConnectionSource connectionSource, boolean applyFilterView) throws SQLException {
        super(connectionSource, UserTransaction.class, applyFilterView);
        initializeStatementExecutor();
        yearMonthFormat = new SimpleDateFormat("yyyy-MM");
    }

    /**
     * Runs the superclass initialize() first, then replaces the existing executor with a
     * UserTransactionStatementExecutor that carries applyViewFilter. If initialize() left
     * statementExecutor null, nothing is replaced.
     */
    protected void initializeStatementExecutor() throws SQLException {
        super.initialize();
        if(statementExecutor !=  null) {
            statementExecutor = new UserTransactionStatementExecutor(databaseType, tableInfo, this, applyViewFilter);
        }
    }


	/**
	 * Binds msgId through a SelectArg so the value goes in as a statement parameter rather than
	 * SQL text. Returns the first non-deleted match in whatever order the database gives, or null
	 * when there is none.
	 */
	public UserTransaction getByMsgId(final String msgId) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.eq("msgId", new SelectArg(msgId));
		where.and().eq("marked_as_delete", false);
		List<UserTransaction> result = query(query.prepare());
		return result != null && result.size() > 0 ? result.get(0) : null;
	}

	/**
	 * Lists every non-deleted row for one template id, with the id bound as a SelectArg. The
	 * result order is not set here.
	 */
	public List<UserTransaction> getByMsgTemplateId(final String msgTemplateId) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.eq("msg_template_id", new SelectArg(msgTemplateId));
		where.and().eq("marked_as_delete", false);
		return query(query.prepare());
	}


    /**
     * Get all un-deleted messages by msg id.
     * @throws java.sql.SQLException
     */
	public List<UserTransaction> getAllByMsgId(final String msgId) throws SQLException{
		// Same filter as getByMsgId, but returns every match instead of only the first.
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.eq("msgId", new SelectArg(msgId));
        where.and().eq("marked_as_delete", false);
		return query(query.prepare());
	}

    /**
     * col is used as a column name as given, while each value is bound through a SelectArg.
     * Example: col "vendor" with args {A, B} gives (vendor = A OR vendor = B) AND marked_as_delete
     * = false, newest txn_date first.
     */
    public List<UserTransaction> getMessagesBy
            (final String col, final Object[] args) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        // Each eq pushes one clause, and or(args.length) then folds exactly those clauses into one
        // OR group. args must hold at least one value, because ORMLite rejects or(0).
        for(Object arg: args){
            where.eq(col, new SelectArg(arg));
        }
        where.or(args.length);
        where.and().eq("marked_as_delete", false);
        query.orderBy("txn_date", false);
        return query(query.prepare());
    }

	/**
	 * Debit expenses, newest first, optionally limited by txn_date. The date handling below recurs
	 * in many methods of this class.
	 */
	public List<UserTransaction> getExpenseTxnList(Date startDate, Date endDate) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();

		Where<UserTransaction, Integer> where = query.where();
        where.eq("marked_as_delete", false);
        where.and().eq("msg_type", "debit-transaction");
		where.and().eq("msg_subtype", "expense");

		// A bare where.and() leaves an AND waiting for exactly one following clause. It is added
		// only when a date clause will follow, so the where is never left with a dangling AND.
		if(startDate != null || endDate != null)
			where.and();

		// Both dates give an inclusive BETWEEN, one date gives an open-ended >= or <=, and no
		// dates leaves txn_date unrestricted. Example: only endDate set gives txn_date <= endDate.
		if(startDate != null && endDate != null)
			where.between("txn_date", startDate, endDate);
		else if(startDate != null)
			where.ge("txn_date", startDate);
		else if(endDate != null)
			where.le("txn_date", endDate);
		
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());

		return userTxns;
	}

    /**
     * Up to three debit rows of subtype expense or reimbursement, newest first, optionally limited
     * to a txn_date range.
     */
    public List<UserTransaction> getLatestThreeExpenseAndReimbursementTxnList(Date startDate, Date endDate) throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        // The eq calls push clauses onto the same Where, and all the returned variables point to
        // that one object. ORMLite's and(...) and or(...) use only the number of arguments to
        // decide how many of the latest clauses to combine. The result here is (not deleted AND
        // debit AND (expense OR reimbursement)).
        Where<UserTransaction, Integer> wherePart1 = where.eq("marked_as_delete", false);
        Where<UserTransaction, Integer> wherePart2 = where.eq("msg_type", "debit-transaction");
        Where<UserTransaction, Integer> wherePart3 = where.or
                (where.eq("msg_subtype", "expense"),
                        where.eq("msg_subtype", "reimbursement"));
        where.and(wherePart1, wherePart2, wherePart3);

        if(startDate != null || endDate != null)
            where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);

        query.orderBy("txn_date", false);
        // Applied after the DESC ordering, so the three rows kept are the most recent matches.
        query.limit(3l);
        List<UserTransaction> userTxns = query(query.prepare());

        return userTxns;
    }

    /**
     * Debit rows whose subtype is transfer-out, loan-given or loan-taken-returned, excluding the
     * two cash-withdrawal txn types, newest first.
     */
    public List<UserTransaction> getTransferTxnList(Date startDate, Date endDate) throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        Where<UserTransaction, Integer> wherePart1 = where.eq("marked_as_delete", false);
        Where<UserTransaction, Integer> wherePart2 = where.eq("msg_type", "debit-transaction");
        Where<UserTransaction, Integer> wherePart3 = where.or
                (where.eq("msg_subtype", "transfer-out"),
                        where.eq("msg_subtype", "loan-given"),
                        where.eq("msg_subtype", "loan-taken-returned"));
        // In SQL, txn_type <> 'x' is not true when txn_type is NULL, so these two clauses also
        // drop rows that have no txn_type.
        Where<UserTransaction, Integer> wherePart4 = where.ne("txn_type", "cash-withdrawal");
        Where<UserTransaction, Integer> wherePart5 = where.ne("txn_type", "cash-withdrawal-reversal");
        where.and(wherePart1, wherePart2, wherePart3, wherePart4, wherePart5);

        if(startDate != null || endDate != null)
            where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);

        query.orderBy("txn_date", false);
        List<UserTransaction> userTxns = query(query.prepare());

        return userTxns;
    }

    /**
     * Union of the expense subtype and the three outgoing transfer and loan subtypes for debits.
     * Unlike getTransferTxnList, no txn_type is excluded.
     */
    public List<UserTransaction> getExpenseOrTransferTxnList(Date startDate, Date endDate) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        Where<UserTransaction, Integer> wherePart1 = where.eq("msg_type", "debit-transaction");
        Where<UserTransaction, Integer> wherePart2 = where.eq("marked_as_delete", false);
        Where<UserTransaction, Integer> wherePart3 = where.or(where.eq("msg_subtype", "expense"),
                where.eq("msg_subtype", "transfer-out"),
                where.eq("msg_subtype", "loan-given"),
                where.eq("msg_subtype", "loan-taken-returned"));
        where.and(wherePart1, wherePart2, wherePart3);

        if(startDate != null || endDate != null)
            where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);

        query.orderBy("txn_date", false);
        List<UserTransaction> userTxns = query(query.prepare());

        return userTxns;
    }

	/**
	 * Debit expenses in one category, newest first, with optional txn_date limits.
	 */
	public List<UserTransaction> getExpenseTxnByCategory(final String cat,
			final Date startDate, final Date endDate) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();

		Where<UserTransaction, Integer> where = query.where();
		where.eq("msg_type", "debit-transaction");
		where.and().eq("msg_subtype", "expense");
        where.and().eq("marked_as_delete", false);
		
		where.and();
		// A null cat selects uncategorized rows through IS NULL, because an equality test against
		// NULL would match nothing. The and() just above is always followed by exactly one of
		// these clauses.
		if(cat != null)
			where.eq("category_id", cat);
		else
			where.isNull("category_id");
		
		if(startDate != null || endDate != null)
			where.and();
		
		if(startDate != null && endDate != null)
			where.between("txn_date", startDate, endDate);
		else if(startDate != null)
			where.ge("txn_date", startDate);
		else if(endDate != null)
			where.le("txn_date", endDate);
		
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());

		return userTxns;
	}
	
	/**
	 * Debit expenses, optionally narrowed to one payment_type and a txn_date range, newest first.
	 */
	public List<UserTransaction> getExpenseTxnsByPaymentType(final String payment_type, final Date startDate, final Date endDate) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();

		Where<UserTransaction, Integer> where = query.where();
        where.eq("marked_as_delete", false);
        where.and().eq("msg_type", "debit-transaction");
		where.and().eq("msg_subtype", "expense");
		
		// An AND is added only if at least one optional clause follows. Inside the payment_type
		// branch, a second AND is added only when a date clause comes next, so each pending AND
		// meets exactly one clause.
		if(payment_type != null || startDate != null || endDate != null)
			where.and();
		
		if(payment_type != null) {
            where.eq("payment_type", payment_type);
            if(startDate != null || endDate != null)
                where.and();
        }
		
		if(startDate != null && endDate != null)
			where.between("txn_date", startDate, endDate);
		else if(startDate != null)
			where.ge("txn_date", startDate);
		else if(endDate != null)
			where.le("txn_date", endDate);
		
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());

		return userTxns;
	}
	
	/**
	 * Returns the latest value of the given date column among non-deleted rows, skipping the -1
	 * value, or null if there is no value or it cannot be parsed.
	 */
	public Date getMaxDate(String col) throws SQLException{
		Date date = null;
		GenericRawResults<String[]> results = null;
		try{
			// col is spliced into the SQL text as is, so it must be a real column name. Neither
			// the builder's view filter nor getFilterViewQuery() applies to this raw query.
			final String query = "select max(" + col + ") from " +
					"user_transaction" + " where " + col + " != -1 and "+ "marked_as_delete" + " = 0";
			results = queryRaw(query);
			
			// MAX with no GROUP BY always returns one row, so the first result exists. Its value
			// is null when no row qualifies.
			String dateValue = results.getFirstResult()[0];
			if(dateValue != null){
				try {
					// dateFormat comes from the superclass and must match how the column's text is
					// stored. A ParseException is logged, and the method then returns null.
					date = dateFormat.parse(dateValue);
				} catch (ParseException e) {
					Log.e("dao", "error parsing date field", e);
				}
			}
		} finally{
			if(results != null)
				results.close();
		}
		
		return date;
	}

	/**
	 * Mirror of getMaxDate that uses MIN, with the same -1 exclusion, null result and parse
	 * handling.
	 */
	public Date getMinDate(String col) throws SQLException{
		Date date = null;
		GenericRawResults<String[]> results = null;
		try{
			final String query = "select min(" + col + ") from " +
					"user_transaction" + " where " + col + " != -1 and "+ "marked_as_delete" + " = 0";
			results = queryRaw(query);
			
			String dateValue = results.getFirstResult()[0];
			if(dateValue != null){
				try {
					date = dateFormat.parse(dateValue);
				} catch (ParseException e) {
					Log.e("dao", "error parsing date field", e);
				}
			}
		} finally{
			if(results != null)
				results.close();
		}
		
		return date;
	}
	
	public List<UserTransaction> getUncategorizedTransactions() throws SQLException{
		
		// Selects positive expense debits with a txn_date strictly after one day before
		// DateUtils.startOfDay(null).
		Date date = DateUtils.addDays(DateUtils.startOfDay(null), -1);
		
		// where.and with four clauses groups the type, subtype, amount > 0 and date tests. The
		// trailing and().eq then ANDs the soft-delete check onto that group.
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.and(where.eq("msg_type", "debit-transaction"),
				where.eq("msg_subtype", "expense"),
				where.gt("amount", 0),
				where.gt("txn_date", date));
		where.and().eq("marked_as_delete", false);
		
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());
		return userTxns;
	}
	
	/**
	 * Rows that have no template id (NULL or empty) and no msg type (NULL or empty), newest first.
	 */
	public List<UserTransaction> getUnprocessedTransactions(List<String> addressList) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		
		where.and(where.or(where.isNull("msg_template_id"), where.eq("msg_template_id", "")),
				where.or(where.isNull("msg_type"), where.eq("msg_type", "")));
		// A null or empty addressList adds no address restriction at all, so it behaves like the
		// no-argument overload rather than matching nothing.
		if(addressList != null && !addressList.isEmpty()){
			where.and();
			where.in("address", addressList);
		}
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());
		return userTxns;
	}

	/**
	 * Same as the address-list overload with no address restriction.
	 */
	public List<UserTransaction> getUnprocessedTransactions() throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.and(where.or(where.isNull("msg_template_id"), where.eq("msg_template_id", "")),
				where.or(where.isNull("msg_type"), where.eq("msg_type", "")));
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());
		return userTxns;
	}

	/**
	 * Debit transfer-out rows with txn_type cash-withdrawal, newest first.
	 */
	public List<UserTransaction> getCashWithdrawalTxns(Date startDate) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		
		Where<UserTransaction, Integer> where = query.where();
		where.eq("marked_as_delete", false);
		where.and().eq("msg_type", "debit-transaction");
		where.and().eq("msg_subtype", "transfer-out");
		where.and().eq("txn_type", "cash-withdrawal");
		// startDate is used as an upper bound here: only rows on or before it are kept.
		if(startDate != null)
			where.and().le("txn_date", startDate);
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());

		// Substitutes an immutable empty list for null, so callers can iterate the result but must
		// not add to it.
		if(userTxns == null)
			userTxns = Collections.emptyList();
		return userTxns; 
	}

	/**
	 * Debit rows in the expense-pending subtype, with the same optional txn_date limits as
	 * getExpenseTxnList.
	 */
	public List<UserTransaction> getPendingExpenseTxnList(Date startDate,
			Date endDate) throws SQLException {
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		
		Where<UserTransaction, Integer> where = query.where();
		
		where.eq("marked_as_delete", false);
		where.and().eq("msg_type", "debit-transaction");
		where.and().eq("msg_subtype", "expense-pending");
		
		if(startDate != null || endDate != null)
			where.and();
		
		if(startDate != null && endDate != null)
			where.between("txn_date", startDate, endDate);
		else if(startDate != null)
			where.ge("txn_date", startDate);
		else if(endDate != null)
			where.le("txn_date", endDate);
		
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());
		return userTxns;
	}
	
	/**
	 * msgType is compared directly, so a null msgType is passed to eq as is. startTime is
	 * exclusive: only rows strictly after it are returned.
	 */
	public List<UserTransaction> getMessagesByType
		(String msgType, Date startTime) throws SQLException{
		
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.eq("msg_type", msgType);
        where.and().eq("marked_as_delete", false);
		if(startTime != null)
			where.and().gt("txn_date", startTime);
		query.orderBy("txn_date", false);
		
		List<UserTransaction> userTxns = query(query.prepare());
		return userTxns;
	}

    /**
     * Each non-null argument adds one equality filter. startTime adds txn_date > startTime. All
     * non-null arguments are joined with AND after the soft-delete check.
     */
    public List<UserTransaction> getMessagesByType
            (String msgType, String msgSubType, String txnType, Date startTime) throws SQLException{

        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        where.eq("marked_as_delete", false);
        // Each block looks ahead and adds where.and() only when a later argument is non-null, so
        // every pending AND meets exactly one clause. Example: only msgType and startTime set
        // gives deleted = false AND msg_type = ? AND txn_date > startTime.
        if(msgType != null || msgSubType != null || txnType != null || startTime != null)
            where.and();
        if(msgType != null){
            where.eq("msg_type", msgType);
            if(msgSubType != null || txnType != null || startTime != null)
                where.and();
        }
        if(msgSubType != null){
            where.eq("msg_subtype", msgSubType);
            if(txnType != null || startTime != null)
                where.and();
        }
        if(txnType != null){
            where.eq("txn_type", txnType);
            if(startTime != null)
                where.and();
        }
        if(startTime != null)
            where.gt("txn_date", startTime);
        query.orderBy("txn_date", false);

        List<UserTransaction> userTxns = query(query.prepare());
        return userTxns;
    }
	
	/**
	 * Matches non-deleted rows that are either a service-notification with subtype
	 * emi-notification or have txn_type emi-installment, optionally only after startTime, newest
	 * first.
	 */
	public List<UserTransaction> getEMIMessages(Date startTime) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();

        where.and(where.eq("marked_as_delete", false),
                where.or(where.and(where.eq("msg_type", "service-notification"), where.eq("msg_subtype",
                        "emi-notification")),
                        where.eq("txn_type", "emi-installment")));

		if(startTime != null)
            where.and().gt("txn_date", startTime);
		
		query.orderBy("txn_date", false);
		return query(query.prepare());
	}
	
	/**
	 * Debit expense, reimbursement or transfer-out rows inside an inclusive txn_date range, oldest
	 * first. Both dates go straight into BETWEEN, with no null handling.
	 */
	public List<UserTransaction> getBillPaymentTransactions
		(Date startDate, Date endDate) throws SQLException {
		
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		
		where.and(where.eq("msg_type", "debit-transaction"),
				where.or(where.eq("msg_subtype", "expense"),
						where.eq("msg_subtype", "reimbursement"),
						where.eq("msg_subtype", "transfer-out")),
				where.between("txn_date", startDate, endDate));
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", true);
		
		return query(query.prepare());
	}

	/**
	 * Same subtypes as the other overload, but also limits amount to a bucket around amt. The
	 * bucket width is range rounded down to a multiple of 10.
	 */
	public List<UserTransaction> getBillPaymentTransactions
		(double amt, Date startDate, Date endDate, double range) throws SQLException{
		
		//normalize range
		range -= range % 10;
		
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		
		// Example: range 25 becomes 20, and amt 1234.5 gives 1234.5 % 20 = 14.5, so the bucket is
		// 1220 to 1240 inclusive. A range below 10 becomes 0, and a double remainder by 0 is NaN,
		// so range must be at least 10.
		double minAmt = amt - amt % range;
		double maxAmt = minAmt + range;
		
		where.and(where.eq("msg_type", "debit-transaction"),
				where.or(where.eq("msg_subtype", "expense"),
                        where.eq("msg_subtype", "reimbursement"),
						where.eq("msg_subtype", "transfer-out")),
				where.between("txn_date", startDate, endDate),
				where.between("amount", minAmt, maxAmt));
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", false);
		return query(query.prepare());
	}

	/**
	 * Debit or credit rows belonging to any of the listed accounts inside an inclusive txn_date
	 * range, newest first.
	 */
	public List<UserTransaction> getTxnsByAccountIds(List<String> accountIds, Date startDate, Date endDate) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();

		where.and(where.or(where.eq("msg_type", "debit-transaction"),
						where.eq("msg_type", "credit-transaction")),
				where.in("account_id", accountIds),
                where.between("txn_date", startDate, endDate));
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", false);
		return query(query.prepare());
	}

    /**
     * All non-deleted rows of one account, oldest first, with optional txn_date limits built as in
     * getExpenseTxnList.
     */
    public List<UserTransaction> getTxnsByAccountId(String accountId, Date startDate, Date endDate) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();

        where.eq("account_id", accountId);
        where.and().eq("marked_as_delete", false);

        if(startDate != null || endDate != null)
            where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);

        query.orderBy("txn_date", true);
        return query(query.prepare());
	}

    /**
     * Rows of one account strictly after insertDate by txn_date, or all of them when insertDate is
     * null, oldest first.
     */
    public List<UserTransaction> getTxnsByAccountId(String accountId, Date insertDate) throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        where.eq("account_id", accountId);
        where.and().eq("marked_as_delete", false);
        if(insertDate != null)
            where.and().gt("txn_date", insertDate);
        query.orderBy("txn_date", true);
        return query(query.prepare());
    }

    /**
     * Newest-first ordering with limit 1 yields the latest row of the account by txn_date.
     */
    public UserTransaction getLastTxnByAccountId(String accountId) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        where.eq("account_id", accountId);
        where.and().eq("marked_as_delete", false);
        query.orderBy("txn_date", false);
        query.limit(1l);
        List<UserTransaction> data = query(query.prepare());
        // The list returned by query(...) is used without a null check. An empty list gives null.
        return data.size() > 0 ? data.get(0) : null;
    }

	/**
	 * Matches six (msg_type, txn_type) pairs of cash movements: cash-spend, both withdrawal kinds
	 * and cash-forward as debits, plus cash-income and cash-forward as credits. All must fall
	 * inside an inclusive txn_date range.
	 */
	public List<UserTransaction> getCashTransactions(Date startDate, Date endDate) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();

		Where<UserTransaction, Integer> where = query.where();

		where.and(
				where.or(
						where.and(where.eq("msg_type", "debit-transaction"),
                                where.eq("txn_type", "cash-spend")),
                        where.and(where.eq("msg_type", "debit-transaction"),
                                where.eq("txn_type", "cash-withdrawal")),
                        where.and(where.eq("msg_type", "debit-transaction"),
                                where.eq("txn_type", "cash-withdrawal-reversal")),
						where.and(where.eq("msg_type", "credit-transaction"),
                                where.eq("txn_type", "cash-income")),
						where.and(where.eq("msg_type", "credit-transaction"),
                                where.eq("txn_type", "cash-forward")),
						where.and(where.eq("msg_type", "debit-transaction"),
                                where.eq("txn_type", "cash-forward"))
				),
                where.between("txn_date", startDate, endDate));
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());

		return userTxns;
	}

	/**
	 * Debit rows with txn_type cash-withdrawal or cash-withdrawal-reversal inside an inclusive
	 * txn_date range, newest first.
	 */
	public List<UserTransaction> getCashWithdrawalTransactions(Date startDate, Date endDate) throws SQLException {
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();

		Where<UserTransaction, Integer> where = query.where();
		
		where.and(where.eq("msg_type", "debit-transaction"),
                where.or(where.eq("txn_type", "cash-withdrawal"),
                        where.eq("txn_type", "cash-withdrawal-reversal")),
				where.between("txn_date", startDate, endDate));
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());

		return userTxns;

	}

	//Raw SQL: sums expenses per month
	public List<UserTransaction> getExpenseTrendMonthly(Date startDate,
                Date endDate) throws SQLException {
		// Each returned UserTransaction is not a stored row. It carries only a month, set as
		// txnDate, and that month's summed amount.
		List<UserTransaction> userTxnList = new ArrayList<UserTransaction>();
		GenericRawResults<String[]> results = null;
		try{
			// strftime('%Y-%m') turns each txn_date into a yyyy-MM key, and group by dd sums the
			// amounts per key. The rows come back in the order SQLite groups them, with no
			// explicit ORDER BY.
			String query = "select strftime('%Y-%m', txn_date) dd, sum(amount) from " +
					"user_transaction" + " where msg_type = '"
					+ "debit-transaction" + "' and msg_subtype = '"
					+ "expense" + "' and txn_date between ";
			StringBuilder sb = new StringBuilder(query);
			// The range is written as Timestamp.toString() literals, e.g. '2014-12-01 00:00:00.0',
			// applies to the txn_date column and includes both ends.
			sb.append("'").append(new Timestamp(startDate.getTime()).toString()).append("'");
			sb.append(" and ").append("'").append(new Timestamp(endDate.getTime()).toString()).append("'");
            sb.append(" and " + "marked_as_delete" + " = 0");
            // The view-filter fragment is appended only when the flag is on and the fragment is
            // non-empty, which keeps ' and ' from being followed by nothing.
            if(applyViewFilter) {
                String filterQuery = getFilterViewQuery();
                if (StringUtils.isNotEmpty(filterQuery))
                    sb.append(" and ").append(filterQuery);
            }
			sb.append(" group by dd");
			Log.e("dao", "query: " + sb.toString());
			results = queryRaw(sb.toString());
			UserTransaction userTxn;
			for(String[] result : results){
				try {
					// Only ParseException is caught per row, so one unparseable month key is
					// skipped and logged. A NumberFormatException from the amount is not caught
					// and would leave the method.
					final Date parsedDate = DateUtils.parseDate(result[0], yearMonthFormat);
					final double amount = Double.parseDouble(result[1]);
					userTxn = new UserTransaction();
					userTxn.setTxnDate(parsedDate);
					userTxn.setAmount(amount);
					userTxnList.add(userTxn);
				} catch (ParseException e) {
					Log.e("dao", "error parsing field", e);
				}
			}
		} finally{
			if(results != null)
				results.close();
		}
		return userTxnList;
	}
		
	
	/**
	 * Selects only txn_date and amount, so the other fields of the returned objects stay unset.
	 * Debit expenses in an inclusive range, in the database's order.
	 */
	public List<UserTransaction> getExpenseTrend(Date startDate, Date endDate) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		query.selectColumns("txn_date", "amount");
		
		Where<UserTransaction, Integer> where = query.where();
		
		where.and(where.eq("msg_type", "debit-transaction"),
				where.eq("msg_subtype", "expense"),
				where.between("txn_date", startDate, endDate));
        where.and().eq("marked_as_delete", false);
		return query(query.prepare());
	}

	/**
	 * Sums amounts of non-deleted debit expenses and returns 0 when nothing matches, because SUM
	 * over no rows is NULL.
	 */
	public double getTotalExpense(Date startDate, Date endDate) throws SQLException {
		double amount = 0;
		StringBuilder sb;
		GenericRawResults<String[]> results = null;
		try{
			// The range here is applied to the date column, not txn_date, and both ends are
			// Timestamp.toString() literals included in the range.
			final String query = "select sum(amount) from " +
					"user_transaction" + " where msg_type = '"
					+ "debit-transaction" + "' and msg_subtype = '"
					+ "expense" + "' and date between ";
            sb = new StringBuilder(query);
			sb.append("'").append(new Timestamp(startDate.getTime()).toString()).append("'");
			sb.append(" and ").append("'").append(new Timestamp(endDate.getTime()).toString()).append("'");
            sb.append(" and " + "marked_as_delete" + " = 0");
            if(applyViewFilter) {
                String filterQuery = getFilterViewQuery();
                if (StringUtils.isNotEmpty(filterQuery))
                    sb.append(" and ").append(filterQuery);
            }
			Log.e("dao", "query: " + sb.toString());
			results = queryRaw(sb.toString());
		
			// The single aggregate row is always present. A NULL sum leaves amount at 0, and any
			// parse error is logged and also yields 0.
			String dateValue = results.getFirstResult()[0];
			if(dateValue != null){
				try {
					amount = Double.parseDouble(dateValue);
				} catch (Exception e) {
					Log.e("dao", "error parsing double field", e);
				}
			}
		} finally{
			if(results != null)
				results.close();
		}
		return amount;
	}
	
	/**
	 * Latest txn_date among non-deleted debit expenses, optionally within a range, or null when
	 * there is none or it cannot be parsed.
	 */
	public Date getMaxTxnDate(Date startDate, Date endDate) throws SQLException{
		StringBuilder sb;
		Date date = null;
		GenericRawResults<String[]> results = null;
		try{
			String query = "select max(txn_date) from user_transaction where " +
					"msg_type='"+ "debit-transaction" + "' and msg_subtype='"
					+ "expense" + "' and " + "marked_as_delete" + " = 0";
            sb = new StringBuilder(query);
			// The range is added only when both ends are given. One null end means no range at
			// all, and the bounds are written with dateFormat rather than Timestamp.toString().
			if(startDate != null && endDate != null){
				String sqlCondition = " and txn_date between '"
					+ dateFormat.format(startDate) + "' and '"
					+ dateFormat.format(endDate) + "'";
                sb.append(sqlCondition);
			}
            if(applyViewFilter) {
                String filterQuery = getFilterViewQuery();
                if (StringUtils.isNotEmpty(filterQuery))
                    sb.append(" and ").append(filterQuery);
            }
			results = queryRaw(sb.toString());
		
			String dateValue = results.getFirstResult()[0];
			if(dateValue != null){
				try {
					date = dateFormat.parse(dateValue);
				} catch (ParseException e) {
					Log.e("dao", "error parsing date field in getMaxTxnDate()", e);
				}
			}
		} finally{
			if(results != null)
				results.close();
		}
		
		return date;
	}

    /**
     * Same as getExpenseTrend, limited to one category_id. A null categoryId is passed to eq as
     * is.
     */
    public List<UserTransaction> getExpenseTrend(String categoryId, Date startDate,
                                                 Date endDate) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        query.selectColumns("txn_date", "amount");
        Where<UserTransaction, Integer> where = query.where();

        where.and(where.eq("msg_type", "debit-transaction"),
                where.eq("msg_subtype", "expense"),
                where.eq("category_id", categoryId),
                where.between("txn_date", startDate, endDate));
        where.and().eq("marked_as_delete", false);
        return query(query.prepare());
    }

    /**
     * All non-deleted rows for one merchant_id, in the database's order.
     */
    public List<UserTransaction> getTxnByMerchantId(String merchantId) throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        where.eq("merchant_id", merchantId);
        where.and().eq("marked_as_delete", false);
        return query(query.prepare());
    }

    /**
     * Selects distinct non-null addresses, so each returned object carries only an address.
     */
    public List<UserTransaction> getAddresses(Date insertDate) throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        query.selectColumns("address");
        query.distinct();
        Where<UserTransaction, Integer> where = query.where();
        where.isNotNull("address");
        where.and().eq("marked_as_delete", false);
        // The optional bound applies to the date column, strictly after insertDate.
        if(insertDate != null)
            where.and().gt("date", insertDate);
        return query(query.prepare());
    }

	/**
	 * Like getTotalExpense, but it filters only on msg_subtype expense, so rows of any msg_type
	 * count. It returns 0 when nothing matches.
	 */
	public double getTotalSpend(Date startDate, Date endDate) throws SQLException {
		double amount = 0;
		StringBuilder sb;
		GenericRawResults<String[]> results = null;
		try{
			final String query = "select sum(amount) from " +
					"user_transaction" + " where msg_subtype = '"
					+ "expense" + "' and date between ";
            sb = new StringBuilder(query);
			sb.append("'").append(new Timestamp(startDate.getTime()).toString()).append("'");
			sb.append(" and ").append("'").append(new Timestamp(endDate.getTime()).toString()).append("'");
            sb.append(" and " + "marked_as_delete" + " = 0");
            if(applyViewFilter) {
                String filterQuery = getFilterViewQuery();
                if (StringUtils.isNotEmpty(filterQuery))
                    sb.append(" and ").append(filterQuery);
            }
			Log.e("dao", "query: " + sb.toString());
			results = queryRaw(sb.toString());

			String dateValue = results.getFirstResult()[0];
			if(dateValue != null){
				try {
					amount = Double.parseDouble(dateValue);
				} catch (Exception e) {
					Log.e("dao", "error parsing double field", e);
				}
			}
		} finally{
			if(results != null)
				results.close();
		}
		return amount;
	}

    /**
     * Sum of expense-pending amounts on the date column within an inclusive range, 0 when nothing
     * matches.
     */
    public double getPendingSpend(Date startDate, Date endDate) throws SQLException {
        double amount = 0;
		StringBuilder sb;
        GenericRawResults<String[]> results = null;
        try{
            final String query = "select sum(amount) from " +
                    "user_transaction" + " where msg_subtype = '"
                    + "expense-pending" + "' and date between ";
            sb = new StringBuilder(query);
            sb.append("'").append(new Timestamp(startDate.getTime()).toString()).append("'");
            sb.append(" and ").append("'").append(new Timestamp(endDate.getTime()).toString()).append("'");
            // No view-filter fragment is appended here, so hidden accounts and labels still count
            // in this total.
            sb.append(" and " + "marked_as_delete" + " = 0");
			Log.e("dao", "query: " + sb.toString());
            results = queryRaw(sb.toString());

            String dateValue = results.getFirstResult()[0];
            if(dateValue != null){
                try {
                    amount = Double.parseDouble(dateValue);
                } catch (Exception e) {
                    Log.e("dao", "error parsing double field", e);
                }
            }
        } finally{
            if(results != null)
                results.close();
        }
        return amount;
    }

	/**
	 * Rows for one vendor, with the value bound through a SelectArg.
	 */
	public List<UserTransaction> getTxnByVendor(String vendor) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.eq("vendor", new SelectArg(vendor));
        where.and().eq("marked_as_delete", false);
		return query(query.prepare());
	}
	
	/**
	 * Exact match on address and on the date column, excluding deleted rows.
	 */
	public List<UserTransaction> getByAddressDate(String address, Date txnDate) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.and(where.eq("address", address), where.eq("date", txnDate));
		where.and().eq("marked_as_delete", false);
		return query(query.prepare());
	}

	/**
	 * Returns each msgId that appears on more than one row. There is no marked_as_delete or view
	 * filter, so deleted rows also count toward the duplicate total.
	 */
	public List<String> getDuplicateTxns() throws SQLException{
		List<String> list = new ArrayList<String>();
		GenericRawResults<String[]> results = null;
		try{
			StringBuilder sb = new StringBuilder("select msgId from ");
			sb.append("user_transaction").append(" group by msgId having count(*) > 1");
			
			Log.e("dao", "query: " + sb.toString());
			results = queryRaw(sb.toString());
			for(String[] string : results){
				list.add(string[0]);
			}
		} finally{
			if(results != null)
				results.close();
		}
		
		return list;
	}
	
	/**
	 * Finds the stored row closest in time to txn with the same address and msg, or null.
	 * Candidates are rows whose txn_date is later than txn's txn_date minus 10 hours. This where
	 * clause has no marked_as_delete condition.
	 */
	public UserTransaction findDuplicate(UserTransaction txn) throws SQLException{
		Date startDate = DateUtils.addHours(txn.getTxnDate(), -10);
		
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		
		SelectArg address = new SelectArg(txn.getAddress());
		SelectArg msg = new SelectArg(txn.getMsg());
		where.and(
				where.eq("address", address),
				where.eq("msg", msg),
				where.gt("txn_date", startDate)
		);
		List<UserTransaction> userTxnList = query(query.prepare());
		
		if(userTxnList != null && userTxnList.size() > 0){
			// Integer.MAX_VALUE ms (about 24.8 days) is the starting minimum. Closeness is
			// measured on getDate(), not getTxnDate(), and a tie keeps the earlier row in list
			// order.
			long min = Integer.MAX_VALUE;
			UserTransaction duplicate = null;
			long diff;
			
			for(UserTransaction userTxn : userTxnList){
				diff = userTxn.getDate().getTime() - txn.getDate().getTime();
				if(diff < 0) diff *= -1;
				
				if(diff < min){
					duplicate = userTxn;
					min = diff;
				}
			}
			
			// 10 * 60 * 60 * 1000 = 36,000,000 ms, which is 10 hours. Example: a best candidate 3
			// hours away is returned, one 11 hours away gives null.
			if(min < 10 * 60 * 60 * 1000)
				return duplicate;
		}
		
		return null;
	}

	/**
	 * True when any row shares txn's msgId, or shares address and msg with a txn_date within 60
	 * minutes on either side. Deleted rows are not excluded here.
	 */
	public boolean isDuplicate(UserTransaction userTxn) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		
		// Example: a txn_date at 12:00 gives an inclusive window from 11:00 to 13:00 for the
		// address and msg match.
		Date startTime = DateUtils.addMinutes(userTxn.getTxnDate(), -60);
		Date endTime = DateUtils.addMinutes(userTxn.getTxnDate(), 60);
		
		SelectArg address = new SelectArg(userTxn.getAddress());
		SelectArg msg = new SelectArg(userTxn.getMsg());
		where.or(
				where.eq("msgId", userTxn.getMsgId()),
				where.and(
						where.eq("address", address),
						where.eq("msg", msg),
						where.between("txn_date", startTime, endTime)
				)
		);
		List<UserTransaction> userTxnList = query(query.prepare());
		return userTxnList != null && userTxnList.size() > 0;
	}

	/**
	 * Newest parsed row: template id present and non-empty, subtype other than cash-transfer-in.
	 * Returns null when there is none.
	 */
	public UserTransaction getLastTxn() throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.and(where.isNotNull("msg_template_id"), where.ne("msg_template_id", ""), where.ne("msg_subtype", "cash-transfer-in"));
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", false);
		query.limit(1l);
		List<UserTransaction> userTxnList = query(query.prepare());
		return userTxnList.size() > 0 ? userTxnList.get(0) : null;
	}

	/**
	 * Every non-deleted row, newest first, loaded fully into memory. The Date overload returns an
	 * iterator instead.
	 */
	public List<UserTransaction> getAllTxns() throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
        where.eq("marked_as_delete", false);
        query.orderBy("txn_date", false);
		List<UserTransaction> userTxnList = query(query.prepare());
		return userTxnList;
	}

	/**
	 * Non-deleted rows flagged realtime, newest first.
	 */
	public List<UserTransaction> getRealTimeTxns() throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		where.eq("realtime", true);
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxnList = query(query.prepare());

		return userTxnList;
	}
	
	/**
	 * Looks for a non-realtime, non-deleted row with the same address and msg, closest to txn by
	 * getDate(). There is no date bound in the query itself.
	 */
	public UserTransaction findDuplicateForRealtime(UserTransaction txn) throws SQLException{
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();
		Where<UserTransaction, Integer> where = query.where();
		
		SelectArg address = new SelectArg(txn.getAddress());
		SelectArg msg = new SelectArg(txn.getMsg());

		where.and(
				where.eq("address", address),
				where.eq("realtime", false),
				where.eq("msg", msg)
		);
        where.and().eq("marked_as_delete", false);

		
		List<UserTransaction> userTxnList = query(query.prepare());
		
		if(userTxnList != null && userTxnList.size() > 0){
			long min = Integer.MAX_VALUE;
			UserTransaction duplicate = null;
			long diff;
			
			for(UserTransaction userTxn : userTxnList){
				diff = userTxn.getDate().getTime() - txn.getDate().getTime();
				if(diff < 0) diff *= -1;
				
				if(diff < min){
					duplicate = userTxn;
					min = diff;
				}
			}
			
			// 10 * 60 * 1000 = 600,000 ms, which is 10 minutes, a much tighter limit than the 10
			// hours in findDuplicate. Example: a best match 4 minutes away is returned, one 15
			// minutes away gives null.
			if(min < 10 * 60 * 1000)
				return duplicate;
		}
		
		return null;
	}

    /**
     * Same match rule as isDuplicate, restricted to non-deleted rows, but it returns how many rows
     * match.
     */
    public int getDuplicateCount(UserTransaction userTxn) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();

        Date startTime = DateUtils.addMinutes(userTxn.getTxnDate(), -60);
        Date endTime = DateUtils.addMinutes(userTxn.getTxnDate(), 60);

        SelectArg address = new SelectArg(userTxn.getAddress());
        SelectArg msg = new SelectArg(userTxn.getMsg());
        where.and(where.eq("marked_as_delete", false),
                where.or(
                where.eq("msgId", userTxn.getMsgId()),
                where.and(
                        where.eq("address", address),
                        where.eq("msg", msg),
                        where.between("txn_date", startTime, endTime)
                )));
        List<UserTransaction> userTxnList = query(query.prepare());
        return userTxnList != null ? userTxnList.size() : 0;
    }


    /**
     * Debit or credit rows that have both msg and bank_name and are not expense-pending, oldest
     * first. A NULL msg_subtype fails the <> test in SQL and is left out.
     */
    public List<UserTransaction> getTxnsThatNeedUserInput(Date startDate, Date endDate) throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        where.and(
                where.isNotNull("msg"),
                where.isNotNull("bank_name"),
                where.or(where.eq("msg_type", "debit-transaction"), where.eq("msg_type", "credit-transaction")),
                where.ne("msg_subtype", "expense-pending")
        );

        if(startDate != null || endDate != null)
            where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);
        where.and().eq("marked_as_delete", false);
        query.orderBy("txn_date", true);
        List<UserTransaction> userTxns = query(query.prepare());
        return userTxns;
    }

    /**
     * Sets system_label on every non-deleted row of the listed accounts and clears synced,
     * returning the number of rows changed.
     */
    public int markSystemLabelForAccountTransactions(List<String> accountIds, String systemLabel) throws SQLException {
        int count = 0;
        // Only personal or business are accepted, compared without case. Null, empty or other
        // labels, or an empty account list, just log a warning and return 0 with no update.
        if(accountIds == null || accountIds.size() == 0 ||
                (!"personal".equalsIgnoreCase(systemLabel) &&
                        !"business".equalsIgnoreCase(systemLabel))){
            Log.w("dao", "Invalid params: Empty accountIds or invalid system label: " + systemLabel);
        } else {
            UpdateBuilder<UserTransaction, Integer> update = updateBuilder();
            Where<UserTransaction, Integer> where = update.where();
            where.in("account_id", accountIds);
            where.and().eq("marked_as_delete", false);
            // The label is stored in lower case, so Business and BUSINESS both end up as business.
            update.updateColumnValue("system_label", systemLabel.toLowerCase());
            update.updateColumnValue("synced", false);
            count = update.update();
        }
        return count;
    }

    /**
     * Single-account version with the same label check and lower-casing. The account id itself is
     * not checked for null or empty.
     */
    public int markSystemLabelForAccountTransactions(String accountId, String systemLabel) throws SQLException {
        int count = 0;
        if(!"personal".equalsIgnoreCase(systemLabel) &&
                !"business".equalsIgnoreCase(systemLabel)){
            Log.w("dao", "No such system label for UserAccount: " + systemLabel);
        } else {
            UpdateBuilder<UserTransaction, Integer> update = updateBuilder();
            Where<UserTransaction, Integer> where = update.where();
            where.eq("account_id", accountId);
            where.and().eq("marked_as_delete", false);
            update.updateColumnValue("system_label", systemLabel.toLowerCase());
            update.updateColumnValue("synced", false);
            count = update.update();
        }
        return count;
    }

    /**
     * Relabels every non-deleted row as personal and returns the count. synced is not touched
     * here.
     */
    public int markAllTransactionsPersonal() throws SQLException {
        int count = 0;
        UpdateBuilder<UserTransaction, Integer> update = updateBuilder();
        Where<UserTransaction, Integer> where = update.where();
        where.eq("marked_as_delete", false);
        update.updateColumnValue("system_label", "personal".toLowerCase());
        count = update.update();
        return count;
    }

    /**
     * Moves every non-deleted row from fromAccountId to toAccountId and clears synced.
     */
    public int updateAccountIdForTransactions(String fromAccountId, String toAccountId, String bankName) throws SQLException {
        int count = 0;
        UpdateBuilder<UserTransaction, Integer> update = updateBuilder();
        Where<UserTransaction, Integer> where = update.where();
        where.eq("account_id", fromAccountId);
        where.and().eq("marked_as_delete", false);
        // A non-empty bankName overwrites both bank_name and account_name. An empty or null
        // bankName leaves both columns as they were.
        if(StringUtils.isNotEmpty(bankName)) {
            update.updateColumnValue("bank_name", bankName);
            update.updateColumnValue("account_name", bankName);
        }
        update.updateColumnValue("account_id", toAccountId);
        update.updateColumnValue("synced", false);
        count = update.update();
        return count;
    }

    /**
     * Copies newTxn's category and name fields onto every non-deleted row that has oldTxn's
     * msg_type and msg_subtype and matches at least one known name. Returns 0 with no update when
     * no usable name exists.
     */
    public int updateTransactionCategory(UserTransaction oldTxn, UserTransaction newTxn) throws SQLException {
        int count = 0;
        UpdateBuilder<UserTransaction, Integer> update = updateBuilder();
        Where<UserTransaction, Integer> where = update.where();
        where.eq("marked_as_delete", false);
        where.and().eq("msg_type", oldTxn.getMsgType());
        where.and().eq("msg_subtype", oldTxn.getMsgSubType());
        // Counts the name clauses pushed below, one per name that is not empty or unknown; the
        // receiver and sender checks also skip their Unknown placeholders. Names from both oldTxn
        // and newTxn count, so rows already carrying the new name also match.
        int whereCount = 0;
        String d = oldTxn.getVendor();
        if(!StringUtils.isEmptyOrUnknown(d)){
            where.eq("vendor", d);
            whereCount++;
        }

        d = oldTxn.getMerchantName();
        if(!StringUtils.isEmptyOrUnknown(d)){
            where.eq("merchant_name", d);
            whereCount++;
        }

        d = oldTxn.getReceiverName();
        if(!StringUtils.isEmptyOrUnknown(d) && !"Unknown Receiver".equalsIgnoreCase(d)){
            where.eq("receiver_name", d);
            whereCount++;
        }

        d = oldTxn.getSenderName();
        if(!StringUtils.isEmptyOrUnknown(d) && !"Unknown Sender".equalsIgnoreCase(d)){
            where.eq("sander_name", d);
            whereCount++;
        }

        d = newTxn.getMerchantName();
        if(!StringUtils.isEmptyOrUnknown(d)){
            where.eq("merchant_name", d);
            whereCount++;
        }

        d = newTxn.getReceiverName();
        if(!StringUtils.isEmptyOrUnknown(d) && !"Unknown Receiver".equalsIgnoreCase(d)){
            where.eq("receiver_name", d);
            whereCount++;
        }

        d = newTxn.getSenderName();
        if(!StringUtils.isEmptyOrUnknown(d) && !"Unknown Sender".equalsIgnoreCase(d)){
            where.eq("sander_name", d);
            whereCount++;
        }

        // Several name clauses fold into one OR group, and a single clause stays as it is. Either
        // way, exactly one name clause then sits on the stack above the base clause.
        if(whereCount > 1){
            where.or(whereCount);
        }
        // After the OR fold the stack holds two clauses: the combined base conditions and the name
        // group. So and(2) is correct whatever the name count was. Example: vendor V and merchant
        // M give base AND (vendor = V OR merchant_name = M).
        whereCount = whereCount > 0 ? 2 : 0;
        if(whereCount > 0){
            where.and(whereCount);
            // Each column is set only when the new value is non-empty and differs from the old one
            // without regard to case, so unchanged fields are not rewritten.
            if(StringUtils.isNotEmpty(newTxn.getCategoryId()) &&
                    !newTxn.getCategoryId().equalsIgnoreCase(oldTxn.getCategoryId())){
                update.updateColumnValue("category_id", newTxn.getCategoryId());
            }
            if(StringUtils.isNotEmpty(newTxn.getMerchantName()) &&
                    !newTxn.getMerchantName().equalsIgnoreCase(oldTxn.getMerchantName())){
                update.updateColumnValue("merchant_name", newTxn.getMerchantName());
            }
            if(StringUtils.isNotEmpty(newTxn.getReceiverName()) &&
                    !newTxn.getReceiverName().equalsIgnoreCase(oldTxn.getReceiverName())){
                update.updateColumnValue("receiver_name", newTxn.getReceiverName());
            }
            if(StringUtils.isNotEmpty(newTxn.getSenderName()) &&
                    !newTxn.getSenderName().equalsIgnoreCase(oldTxn.getSenderName())){
                update.updateColumnValue("sander_name", newTxn.getSenderName());
            }
            if(StringUtils.isNotEmpty(newTxn.getMsgSubType()) &&
                    !newTxn.getMsgSubType().equalsIgnoreCase(oldTxn.getMsgSubType())){
                update.updateColumnValue("msg_subtype", newTxn.getMsgSubType());
            }
            update.updateColumnValue("synced", false);
            count = update.update();
        }
        return count;
    }

    /**
     * Every builder query in this class starts here. checkForInitialized() guards against use
     * before setup, and the returned builder carries applyViewFilter.
     */
    @Override
    public QueryBuilder<UserTransaction, Integer> queryBuilder() {
        checkForInitialized();
        return new UserTransactionQueryBuilder(databaseType, tableInfo, this, applyViewFilter);
    }

    /**
     * Rows of one category with optional txn_date limits, newest first. The soft-delete check is
     * ANDed last.
     */
    public List<UserTransaction> getTxnByCategory(String categoryId, Date startDate, Date endDate) throws SQLException {
		
		// A null categoryId returns null, not an empty list, and no query is run.
		if(categoryId == null)
			return null;
		
		QueryBuilder<UserTransaction, Integer> query = queryBuilder();

		Where<UserTransaction, Integer> where = query.where();
		where.eq("category_id", categoryId);
		
		if(startDate != null || endDate != null)
			where.and();
		
		if(startDate != null && endDate != null)
			where.between("txn_date", startDate, endDate);
		else if(startDate != null)
			where.ge("txn_date", startDate);
		else if(endDate != null)
			where.le("txn_date", endDate);
        where.and().eq("marked_as_delete", false);
		query.orderBy("txn_date", false);
		List<UserTransaction> userTxns = query(query.prepare());

		return userTxns;
	}

    /**
     * Rows changed at or after lastSyncTimestamp by date_modified, or all rows when it is null,
     * oldest first. The caller must close the returned CloseableIterator to release its database
     * cursor.
     */
    public CloseableIterator<UserTransaction> getAllTxns(Date lastSyncTimestamp) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();

        where.eq("marked_as_delete", false);

        if(lastSyncTimestamp != null)
            where.and().ge("date_modified", lastSyncTimestamp);

        query.orderBy("txn_date", true);
        return iterator(query.prepare());
    }

    /**
     * Soft-deleted rows, optionally only those with date_modified at or after lastSyncTimestamp.
     */
    public List<UserTransaction> getDeletedTxns(Date lastSyncTimestamp) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        where.eq("marked_as_delete", true);
        if(lastSyncTimestamp != null) {
            where.and().ge("date_modified", lastSyncTimestamp);
        }
        return query(query.prepare());
    }

    /**
     * Clears the bill payment link on the rows whose id is in the list and marks them unsynced. A
     * null or empty list changes nothing and returns 0.
     */
    public int unlinkBillPaymentId(List<Integer> billPaymentIdList) throws SQLException {
        int count = 0;
        if(billPaymentIdList != null && billPaymentIdList.size() > 0) {
            UpdateBuilder<UserTransaction, Integer> builder = updateBuilder();
            Where<UserTransaction, Integer> where = builder.where();
            where.in("id", billPaymentIdList);
            where.and().eq("marked_as_delete", false);
            // -1 is the value the unlink methods write and also the value they treat as having no
            // bill payment.
            builder.updateColumnValue("bill_payment_id", -1);
            builder.updateColumnValue("synced", false);
            count = builder.update();
        }
        return count;
    }

    /**
     * Unlinks every non-deleted row that currently has a bill payment link.
     */
    public int unlinkAllBillPayments() throws SQLException {
        UpdateBuilder<UserTransaction, Integer> builder = updateBuilder();
        Where<UserTransaction, Integer> where = builder.where();
        where.ne("bill_payment_id", -1);
        where.and().eq("marked_as_delete", false);
        builder.updateColumnValue("bill_payment_id", -1);
        builder.updateColumnValue("synced", false);
        return builder.update();
    }

    /**
     * Unlinks every linked row except those whose bill_payment_id is in the list.
     */
    public int unlinkBillPayments(List<Integer> billPaymentIds) throws SQLException {
        UpdateBuilder<UserTransaction, Integer> builder = updateBuilder();
        Where<UserTransaction, Integer> where = builder.where();
        where.ne("bill_payment_id", -1);
        // With a null or empty list the NOT IN clause is skipped, so every linked row is unlinked,
        // the same as unlinkAllBillPayments.
        if(billPaymentIds != null && billPaymentIds.size() > 0)
            where.and().notIn("bill_payment_id", billPaymentIds);
        where.and().eq("marked_as_delete", false);
        builder.updateColumnValue("bill_payment_id", -1);
        builder.updateColumnValue("synced", false);
        return builder.update();
    }

    /**
     * For rows of the account that the user did not create, clears account_id, resets system_label
     * to personal and marks them unsynced. An empty or null accountId returns 0.
     */
    public int delinkTransactions(String accountId) throws SQLException{
        int affectedCount = 0;
        if(StringUtils.isNotEmpty(accountId)) {
            UpdateBuilder<UserTransaction, Integer> builder = updateBuilder();
            Where<UserTransaction, Integer> where = builder.where();
            where.eq("user_created", false).and()
                    .eq("account_id", accountId);
            where.and().eq("marked_as_delete", false);
            builder.updateColumnValue("synced", false);
            builder.updateColumnValue("account_id", null);
            builder.updateColumnValue("system_label", "personal");
            affectedCount = builder.update();
        }
        return affectedCount;
    }

    /**
     * Removes the user-created, non-deleted rows of one account from the table through a
     * DeleteBuilder rather than setting marked_as_delete. An empty or null accountId returns 0.
     */
    public int deleteUserCreatedTransactions(String accountId) throws SQLException{
        int affectedCount = 0;
        if(StringUtils.isNotEmpty(accountId)) {
            DeleteBuilder<UserTransaction, Integer> builder = deleteBuilder();
            Where<UserTransaction, Integer> where =  builder.where();
            where.eq("user_created", true).and()
                    .eq("account_id", accountId);
            where.and().eq("marked_as_delete", false);
            affectedCount = builder.delete();
        }
        return affectedCount;
    }

    /**
     * Non-deleted debit or credit rows, oldest first. A non-null dateModified keeps only rows
     * modified strictly after it.
     */
    public List<UserTransaction> getCreditDebitTxns(Date dateModified) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();

        where.and(
                where.eq("marked_as_delete", false),
                where.or(
                        where.eq("msg_type", "debit-transaction"),
                        where.eq("msg_type", "credit-transaction")
                ));
        if(dateModified != null)
            where.and().gt("date_modified", dateModified);

        query.orderBy("txn_date", true);
        return query(query.prepare());
    }

    /**
     * Credit rows whose txn_date and amount both fall within inclusive ranges, oldest first.
     */
    public List<UserTransaction> getCreditTxnsForSplit(Date startDate, Date endDate,
                                                          double minAmount, double  maxAmount) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        where.eq("msg_type", "credit-transaction");
        where.and().between("txn_date", startDate, endDate);
        where.and().between("amount", minAmount, maxAmount);
        where.and().eq("marked_as_delete", false);
        query.orderBy("txn_date", true);
        return query(query.prepare());
    }

    /**
     * Debit counterpart of getCreditTxnsForSplit, with the same inclusive date and amount ranges.
     */
    public List<UserTransaction> getDebitTxnsForSplit(Date startDate, Date endDate,
                                                       double minAmount, double  maxAmount) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        where.eq("msg_type", "debit-transaction");
        where.and().between("txn_date", startDate, endDate);
        where.and().between("amount", minAmount, maxAmount);
        where.and().eq("marked_as_delete", false);
        query.orderBy("txn_date", true);
        return query(query.prepare());
    }

    /**
     * Credit rows of subtype income, with optional txn_date limits, newest first.
     */
    public List<UserTransaction> getIncomeTransactions(Date startDate, Date endDate) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        where.and(
                where.eq("msg_type", "credit-transaction"),
                where.eq("msg_subtype", "income"));
        if(startDate != null || endDate != null)
            where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);
        where.and().eq("marked_as_delete", false);
        query.orderBy("txn_date", false);
        List<UserTransaction> userTxns = query(query.prepare());

        return userTxns;
    }

    /**
     * Debit rows in the reimbursement subtype flagged reimbursable but not yet reimbursed, with
     * optional txn_date limits.
     */
    public List<UserTransaction> getReimbursableSpendList(Date startDate, Date endDate) throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        where.eq("msg_type", "debit-transaction");
        where.and().eq("msg_subtype", "reimbursement");
        where.and().eq("reimbursable", true);
        where.and().eq("reimbursed", false);
        if(startDate != null || endDate != null)
            where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);
        where.and().eq("marked_as_delete", false);
        query.orderBy("txn_date", false);
        List<UserTransaction> userTxns = query(query.prepare());

        return userTxns;
    }

    /**
     * Unlike the dated overload, this one matches the expense subtype and does not check
     * reimbursed. No ordering is set.
     */
    public List<UserTransaction> getReimbursableSpendList() throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        where.eq("msg_type", "debit-transaction");
        where.and().eq("msg_subtype", "expense");
        where.and().eq("reimbursable", true);
        where.and().eq("marked_as_delete", false);
        List<UserTransaction> userTxns = query(query.prepare());

        return userTxns;
    }

    /**
     * Debit reimbursement rows flagged both reimbursed and reimbursable. Each bare and() is
     * followed by exactly one eq, giving a plain chain of ANDs.
     */
    public List<UserTransaction> getReimbursedSpendList(Date startDate, Date endDate) throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
            where.eq("msg_type", "debit-transaction");
            where.and();
        where.eq("msg_subtype", "reimbursement");
        where.and();
        where.eq("reimbursed", true);
        where.and();
        where.eq("reimbursable", true);
        if(startDate != null || endDate != null)
            where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);
        where.and().eq("marked_as_delete", false);
        query.orderBy("txn_date", false);
        List<UserTransaction> userTxns = query(query.prepare());

        return userTxns;
    }

    /**
     * Credit rows of subtype transfer-in, loan-taken or loan-given-returned, with optional
     * txn_date limits, newest first.
     */
    public List<UserTransaction> getTransferInsTxnList(Date startDate, Date endDate) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        where.and(
                where.eq("msg_type", "credit-transaction"),
                where.or(
                        where.eq("msg_subtype", "transfer-in"),
                        where.eq("msg_subtype", "loan-taken"),
                        where.eq("msg_subtype", "loan-given-returned")
                )
        );

        if(startDate != null || endDate != null) where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);
        where.and().eq("marked_as_delete", false);
        query.orderBy("txn_date", false);
        List<UserTransaction> userTxns = query(query.prepare());

        return userTxns;
    }

    /**
     * Counts all non-deleted debit and credit rows by calling the dated overload with no dates.
     * The long count is cast to int.
     */
    public int getCreditDebitTxnCount() throws SQLException{
        return (int) getCreditDebitTxnCount(null, null);
    }

    /**
     * Same filter as getCreditDebitTxns, but with a txn_date window and only a count.
     */
    public long getCreditDebitTxnCount(Date startDate, Date endDate) throws SQLException{

        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();

        where.and(
                where.eq("marked_as_delete", false),
                where.or(
                        where.eq("msg_type", "debit-transaction"),
                        where.eq("msg_type", "credit-transaction")
                ));

        if(startDate != null || endDate != null) where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);

        // countOf() runs a COUNT over the built where clause instead of loading rows.
        return query.countOf();
    }

    /**
     * Counts non-deleted debit expenses with the usual optional txn_date limits.
     */
    public long getExpenseTxnCount(Date startDate, Date endDate) throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();

        Where<UserTransaction, Integer> where = query.where();
        where.eq("msg_type", "debit-transaction");
        where.and().eq("msg_subtype", "expense");
        where.and().eq("marked_as_delete", false);

        if(startDate != null || endDate != null) where.and();

        if(startDate != null && endDate != null)
            where.between("txn_date", startDate, endDate);
        else if(startDate != null)
            where.ge("txn_date", startDate);
        else if(endDate != null)
            where.le("txn_date", endDate);

        return query.countOf();
    }

    /**
     * Looks up the non-deleted row linked to a split-transaction data id.
     */
    public UserTransaction getSpliTxn(String splitTransactionDataId) throws SQLException {

        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        where.eq("split_transaction_data_id", splitTransactionDataId);
        where.and().eq("marked_as_delete", false);
        // queryForFirst returns only the first match, and null when nothing matches.
        UserTransaction txn = queryForFirst(query.prepare());

        return txn;
    }

    // Returns 0 when no row matches and -1 when the result cannot be read
    public int getUserTxnIdBySplitTransactionDataId(String splitTransactionDataId) throws SQLException {
        // Read-only id lookup through raw SQL. The value is bound as a ? parameter rather than
        // spliced into the text.
        int userTransactionId;
        GenericRawResults<String[]> results = null;
        try {
            StringBuilder sb = new StringBuilder("select id from ");
            sb.append("user_transaction").append(" where ").append("split_transaction_data_id").append(" = ?")
                    .append(" and ").append("marked_as_delete").append(" = 0");

            Log.e("dao", "query: " + sb.toString());
            // The trailing argument of queryRaw fills the ? placeholder.
            results = queryRaw(sb.toString(), splitTransactionDataId);
            try {
                List<String[]> list = results.getResults();
                String[] data = list != null && list.size() > 0 ? list.get(0) : null;
                String value = null;
                if(data != null && data.length > 0){
                    value = data[0];
                }
                // Only the first row's first column is used. Any parse failure, for example
                // non-numeric text, is caught below and turned into -1.
                userTransactionId = value != null ? Integer.parseInt(value) : 0;
            } catch (Exception ex){
                Log.e("dao", "error parsing int field", ex);
                userTransactionId = -1;
            }
        } finally {
            if(results != null) results.close();
        }
        return userTransactionId;
    }

    /**
     * Finds non-deleted cash-withdrawal-reversal and refund-reversal rows and rewrites each
     * positive amount as its negative.
     */
    public void updateRefundableTxnAmount() throws SQLException {
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        where.in("txn_type", "cash-withdrawal-reversal", "refund-reversal");
        where.and().eq("marked_as_delete", false);
        final Date timestamp = new Date();
        // query.query() runs the built statement directly. The single timestamp taken above is
        // reused as date_modified for every updated row.
        final List<UserTransaction> refundTxns = query.query();
        // turn positive reversal amounts negative
        if(!refundTxns.isEmpty()) {
            // callBatchTasks runs all the row updates as one batch instead of committing them one
            // at a time.
            callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws SQLException{
                    for (UserTransaction txn : refundTxns) {
                        // Rows already at or below zero are left alone, so running this again
                        // changes nothing. Example: 500 becomes -500 and is skipped on the next
                        // run.
                        if (txn.getAmount() > 0) {
                            txn.setSynced(false);
                            txn.setDateModified(timestamp);
                            txn.setAmount(-1 * txn.getAmount());
                            UserTransactionDao.this.update(txn);
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Non-deleted rows in any of the four loan subtypes, in the database's order.
     */
    public List<UserTransaction> getLoanTxns() throws SQLException{
        QueryBuilder<UserTransaction, Integer> query = queryBuilder();
        Where<UserTransaction, Integer> where = query.where();
        where.eq("marked_as_delete", false);
        where.and().in("msg_subtype", "loan-taken", "loan-given-returned",
                "loan-given", "loan-taken-returned");
        return query(query.prepare());
    }

    /**
     * Builds a SQL condition for the raw aggregate queries from the UserViewFilter singleton. It
     * returns an empty string when the flag is off, no filter exists, or nothing is hidden.
     */
    private String getFilterViewQuery() {
        StringBuilder sb = new StringBuilder();
        if(applyViewFilter){
            UserViewFilter filter = UserViewFilter.getInstance();
            if(filter != null) {
                Set<String> hiddenAccountIds = filter.getHiddenAccountIds();
                // Nothing is appended unless some account is hidden or one of the two label groups
                // is switched off.
                if (hiddenAccountIds.size() > 0 || !filter.getShowBusinessAccounts() || !filter.getShowPersonalAccounts()) {
                    if (hiddenAccountIds.size() > 0) {
                        // In SQL, NULL NOT IN (...) is not true, so the first form drops rows that
                        // have no account_id. The second form keeps them through an explicit IS
                        // NULL.
                        if (AppConfig.crashReportingEnabled)
                            sb.append("(`account_id` NOT IN (");
                        else
                            sb.append("(`account_id` IS NULL OR `account_id` NOT IN (");
                        int i = 0;
                        int size = hiddenAccountIds.size();
                        for(String id: hiddenAccountIds) {
                            // Each id is quoted, with any single quote doubled. The counter puts
                            // commas only between ids. Example: ids a and O'b give ('a','O''b').
                            sb.append("'").append(id.replace("'", "''")).append("'");
                            if (++i != size)
                                sb.append(",");
                        }
                        sb.append("))");
                    } else {
                        // With no hidden ids and AppConfig.crashReportingEnabled set, rows without
                        // an account_id are still excluded.
                        if (AppConfig.crashReportingEnabled)
                            sb.append("`").append("account_id").append("` IS NOT NULL");
                    }
                    // Each label clause is joined with ' and ' only if something came before it.
                    // Example: nothing hidden and business off gives `system_label` <> 'business',
                    // which in SQL also drops rows whose label is NULL.
                    if (!filter.getShowBusinessAccounts()) {
                        if (sb.length() > 0)
                            sb.append(" and ");
                        sb.append("`system_label` <> '").append("business").append("'");
                    }
                    if (!filter.getShowPersonalAccounts()) {
                        if (sb.length() > 0)
                            sb.append(" and ");
                        sb.append("`system_label` <> '").append("personal").append("'");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Rows recorded as credit-transaction with subtype expense and txn_type refund-reversal get
     * msg_type debit-transaction. They are marked unsynced and date_modified is set to now, and
     * the updated count is returned.
     */
    public int fixCorruptedRefundTransactions() throws SQLException {
        int count = 0;
        UpdateBuilder<UserTransaction, Integer> update = updateBuilder();
        Where<UserTransaction, Integer> where = update.where();
        where.eq("msg_subtype", "expense");
        where.and().eq("msg_type", "credit-transaction");
        where.and().eq("txn_type", "refund-reversal");
        where.and().eq("marked_as_delete", false);
        update.updateColumnValue("msg_type", "debit-transaction");
        update.updateColumnValue("synced", false);
        update.updateColumnValue("date_modified", new Date());
        count = update.update();
        return count;
    }


}
