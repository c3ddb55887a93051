package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.UserBill;
import com.branevex.utils.DateUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * DAO for UserBill rows keyed by Integer.
 */
public class UserBillDao extends BraneVexDaoImpl<UserBill, Integer>{
	public UserBillDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, UserBill.class);
	} 

	public UserBillDao(ConnectionSource connectionSource,
			DatabaseTableConfig<UserBill> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}
	
	/**
	 * Get Bills given parameters. If all of them are missing then it return all bills.</br>
	 * If fromDate & toDate are null and billerId > 0 then bills for given biller is returned.
	 * 
	 * @param fromDate
	 * @param toDate
	 * @param billerId
	 * @throws SQLException
	 */
	public List<UserBill> getBills(Date fromDate, Date toDate, int billerId) throws SQLException {
		final QueryBuilder<UserBill,Integer> qb = queryBuilder();
		if(fromDate != null || toDate != null || billerId > 0) { 
			final Where<UserBill,Integer> where = qb.where();
			// between is inclusive at both ends. A single date gives an open-ended range; a
			// billerId of 0 or less is ignored.
			if(fromDate != null && toDate != null)
				where.between("due_date", fromDate, toDate);
			else if(fromDate != null)
				where.ge("due_date", fromDate);
			else if(toDate != null)
				where.le("due_date", toDate);
			if(billerId > 0) {
				// and() needs a clause on each side, so it is added only when a date clause
				// exists.
				if(fromDate != null || toDate != null)
					where.and();
				where.eq("user_biller_id", billerId);
			}
		}
		qb.orderBy("due_date", false);
		return query(qb.prepare());
	}
	
	/**
	 * Get Bills count given parameters; 0 if both dates are null.
	 * 
	 * @param fromDate
	 * @param toDate
	 * @throws SQLException
	 */
	public long getBillsCount(Date fromDate, Date toDate) throws SQLException {
		if(fromDate == null && toDate == null) return 0;
		final QueryBuilder<UserBill,Integer> qb = queryBuilder();
		final Where<UserBill,Integer> where = qb.where();
		if(fromDate != null && toDate != null)
			where.between("due_date", fromDate, toDate);
		else if(fromDate != null)
			where.ge("due_date", fromDate);
		else if(toDate != null)
			where.le("due_date", toDate);
		return qb.countOf();
	}
	
	public int updateBillerAccountId(int billerId, String accountId) throws SQLException {
		UpdateBuilder<UserBill, Integer> ub = updateBuilder();
		ub.where().eq("user_biller_id", billerId);
		ub.updateColumnValue("bill_account_id", accountId);
		return ub.update();
	}
	
	public List<UserBill> getBillsForBiller(int billerId) throws SQLException {
		final QueryBuilder<UserBill,Integer> qb = queryBuilder();
		// Latest due date comes first.
		qb.where().eq("user_biller_id", billerId);	
		qb.orderBy("due_date", false);
		return query(qb.prepare());
	}
	
	public UserBill getLatestBill(int billerId) throws SQLException {
		final QueryBuilder<UserBill,Integer> qb = queryBuilder();
		qb.where().eq("user_biller_id", billerId);	
		qb.orderBy("due_date", false);
		// With descending due_date and limit 1, this is the bill with the latest due date, or null
		// if the biller has none.
		qb.limit(1L);
		return queryForFirst(qb.prepare());
	}
	
	/**
	 * Get latest due (status 1 or 5) bill of biller within that due-date range.
	 * @param billerId
	 * @param fromDate
	 * @param toDate
	 * @throws SQLException
	 */
	public UserBill getLatestDueBill(int billerId, Date fromDate, Date toDate) throws SQLException {
		final QueryBuilder<UserBill,Integer> qb = queryBuilder();
        Where<UserBill,Integer> where = qb.where();
        where.and(where.eq("user_biller_id", billerId),where.or(
        		where.eq("status", Integer.valueOf(1)),
        		where.eq("status", Integer.valueOf(5))
        	));
		// The range is optional; without both dates, the latest due bill of any date is returned.
		if(fromDate != null && toDate != null) {
			where.and();
			where.between("due_date", fromDate, toDate);
		}
		qb.orderBy("due_date", false);
		qb.limit(1L);
		return queryForFirst(qb.prepare());
	}
	
	public int deleteAllUserBills() throws SQLException {
		DeleteBuilder<UserBill, Integer> db = deleteBuilder();
		return db.delete();
	}
	
	public int deleteUserBills(List<Integer> billerIdsToRemove) throws SQLException {
		DeleteBuilder<UserBill, Integer> db = deleteBuilder();
		// Deletes bills whose biller is not in the list. A null or empty list deletes every bill.
		if(billerIdsToRemove != null && billerIdsToRemove.size() > 0) {
			Where<UserBill,Integer> where = db.where();
			where.notIn("user_biller_id", billerIdsToRemove);
		}
		return db.delete();
	}
	
	/**
	 * Sums total_amount of status 1 or 5 bills due within the DateUtils month bounds, counting
	 * only personal billers whose biller_type_id is not 1. Returns 0.0 when nothing matches, when
	 * parsing fails, or on SQL error.
	 */
	public double getAmountDueThisMonth() throws SQLException {
		double amount = 0.0;
		
		Date from = DateUtils.startOfMonth(null);
		Date to = DateUtils.endOfMonth(null);

		GenericRawResults<String[]> results = null;
		try {
			String slbq = "select sum(total_amount) from user_bill a join user_biller b on a.user_biller_id = b.id where due_date between '" 
					+ new Timestamp(from.getTime()).toString() + "' and '" + new Timestamp(to.getTime()).toString() +"' and status in (" + 1 + ", " + 5 + ") and b.biller_type_id != "+1+" and b.system_label = '"+"personal"+"' ";
			Log.e("dao","query: " + slbq);
			results = queryRaw(slbq);
			String[] resCols = results.getFirstResult();
			String col0 = resCols[0];
			try {
				// SUM over zero rows yields NULL, which arrives here as a null column and becomes
				// 0.
				amount = col0 != null?Double.parseDouble(col0):0;
			} catch (Exception e) {
				Log.e("dao", "error parsing double field", e);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the raw result cursor is released even when reading or parsing
			// fails.
			if(results != null)
				results.close();
		}
		return amount;
	}
}
