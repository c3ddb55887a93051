/*
 * Reads split_transaction rows, each one share of a payment linking the member who paid to the
 * member who owes. Those rows are joined with split_transaction_data to filter and order by
 * transaction_date. Most payer/payee methods match phone numbers in both directions, so rows where
 * A paid for B and rows where B paid for A are treated as one relationship; getPayerAmount and
 * resendInvite look in one direction only. Raw query rows are mapped by position into
 * SplitTransaction objects, so the select column order and the DataType array must stay in step.
 * Errors are mostly caught and turned into null, 0 or -1 return values.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SplitTransaction;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplitTransactionDao extends BraneVexDaoImpl<SplitTransaction, String> {
    public static final String TAG = "SplitTransactionDao";

    public SplitTransactionDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SplitTransaction.class);
    }

    public SplitTransactionDao(ConnectionSource connectionSource, DatabaseTableConfig<SplitTransaction> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);

    }

    public List<SplitTransaction> getBySplitTransactionDataId(String id) {
        List<SplitTransaction> retValue = null;
        
        QueryBuilder<SplitTransaction, String> qb = queryBuilder();
        Where<SplitTransaction, String> where;

        try {
            where = qb.where();
            where.eq("split_transaction_data_id", id);
            // All rows for the data id are returned, including ones with deleted set.
            retValue = query(qb.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByUserTransactionId", e);
        }
        return retValue;
    }

    public SplitTransaction getBySplitTransactionDataIdAndPhoneNumber(String splitTransactionId, String phoneNumber) {
        SplitTransaction retVal = null;

        QueryBuilder<SplitTransaction, String> qb = queryBuilder();
        Where<SplitTransaction, String> where;

        try {
            where = qb.where();
            where.eq("split_transaction_data_id", splitTransactionId).and().eq("split_group_member_phone_number", phoneNumber);
            // queryForFirst returns the first matching row or null; if several rows match, the
            // rest are ignored.
            retVal = queryForFirst(qb.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByUserTransactionId", e);
        }
        return retVal;
    }
    
    /**
     * Sums the shares that payee owes on payments made by payer, ignoring deleted rows. Only that
     * direction counts, so getPayerAmount(a, b) and getPayerAmount(b, a) give different totals in
     * general. Returns 0 after an SQLException.
     */
    public double getPayerAmount(String payer, String payee) {
        String query = "select sum(st.split_amount)"
            + " from split_transaction st "
            + " where"
            + " st.paid_by_group_member_phone_number=?"
            + " and"
            + " st.split_group_member_phone_number=?"
            + " and st.deleted=0"; 
        try {
            GenericRawResults<Object[]> rawResults = queryRaw(query,
                    new DataType[]{DataType.DOUBLE}, payer, payee);
            
            List<Double> splitTransaction = new ArrayList<Double>();
            
            if (rawResults != null) {
                // The aggregate yields a single row, so the method returns inside the first
                // iteration with that row's sum.
                for (Object[] row : rawResults.getResults()) {                         
                    double amount = (Double) row[0];
                    return amount;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public List<SplitTransaction> getByPayerAndPayee(String payer, String payee, Date startDate, Date endDate) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        
        // The column order here fixes the positional mapping below: index 0 is
        // paid_by_group_member_id through index 11, split_amount, matching the DataType array
        // element by element.
        String query = "select st.paid_by_group_member_id, "
            + "st.paid_by_group_member_phone_number, "
            + "st.split_group_id,"
            + "st.split_group_member_id, "
            + "st.split_group_member_phone_number, "
            + "st.split_transaction_data_id, "
            + "st.split_transaction_id, "
            + "st.synced, "
            + "st.date_created, "
            + "st.date_modified, "
            + "st.paid_on, "
            + "st.split_amount"
            + " from split_transaction st, "
            + "split_transaction_data std "
            + "where "
            + " st.deleted=0"
            + " and"
            + " (("
            + "st.split_group_member_phone_number=?"
            + " and "
            + "st.paid_by_group_member_phone_number=?"
            + ")"
            + " or "
            + "("
            + "st.split_group_member_phone_number=?"
            + " and "
            + "st.paid_by_group_member_phone_number=?"
            + ")"
            + ")"
            + " and st.split_transaction_data_id=std.split_transaction_data_id";
                
        // The date range is applied, and the result sorted newest first, only when both dates are
        // given; if either is null, all matching rows come back in no set order. The bounds are
        // epoch milliseconds from Date.getTime(), inclusive at both ends as SQL BETWEEN is.
        if(startDate!= null && endDate!=null) { 
        query += " and "
        + "std.transaction_date between " + startDate.getTime() + " and " 
            + endDate.getTime() + " order by std.transaction_date DESC";
        }
        
        try {
            // The parameters fill the four placeholders in order. Binding payee then payer selects
            // shares payee owes on payments by payer; binding payer then payee selects the
            // reverse; so both directions come back together.
            GenericRawResults<Object[]> rawResults = queryRaw(query,
                            new DataType[]{DataType.STRING, DataType.STRING, DataType.STRING,
                            DataType.STRING, DataType.STRING, DataType.STRING,
                            DataType.STRING, DataType.STRING, DataType.LONG,
                            DataType.LONG, DataType.LONG, DataType.DOUBLE},
                            payee, payer, payer, payee);
            
            List<SplitTransaction> splitTransaction = new ArrayList<SplitTransaction>();
            
            if (rawResults != null) {
                for (Object[] row : rawResults.getResults()) {
                    // Per-row try: a row whose mapping fails, for example because a null column
                    // makes toString throw, is logged and skipped, while the remaining rows are
                    // still returned.
                    try {                      
                    SplitTransaction st = new SplitTransaction();
                    st.setPaidByGroupMemberId(row[0].toString());
                    st.setPaidByGroupMemberPhoneNumber(row[1].toString());
                    st.setSplitGroupId(row[2].toString());
                    st.setSplitGroupMemberId(row[3].toString());
                    st.setSplitGroupMemberPhoneNumber(row[4].toString());
                    st.setSplitTransactionDataId(row[5].toString());
                    st.setSplitTransactionId(row[6].toString());
                    boolean synced = false;
                    // synced is read as a string, so only the text "1" counts as true; any other
                    // value, such as "0", leaves it false.
                    if (row[7].equals("1")) {
                        synced = true;
                    }
                    st.setSynced(synced);
                    st.setDateCreated((Long) row[8]);
                    st.setDateModified((Long) row[9]);
                    st.setPaidOn((Long) row[10]);
                    st.setSplitAmount((Double)row[11]);
                    splitTransaction.add(st);
                    }
                    catch (Exception e) {
                        Log.e("SplitTransactionDao", "Ignoring SplitTransaction data for inconsistent state");
                    }
                }
                // An empty list means no matching shares; null is returned after an SQLException.
                return splitTransaction;
            }            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Returns every share whose transaction_date falls in the inclusive range, across all groups
     * and members and including rows with deleted set. Both dates must be non-null, because
     * getTime() is called on them while the query is built.
     */
    public List<SplitTransaction> getByBeginAndEndDate(Date startDate,
            Date endDate) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String query = "select st.paid_by_group_member_id, "
                + "st.paid_by_group_member_phone_number, "
                + "st.split_group_id,"
                + "st.split_group_member_id, "
                + "st.split_group_member_phone_number, "
                + "st.split_transaction_data_id, "
                + "st.split_transaction_id, "
                + "st.synced, "
                + "st.date_created, "
                + "st.date_modified, "
                + "st.paid_on, "
                + "st.split_amount"
                + " from split_transaction st, "
                + "split_transaction_data std "
                + "where "
                + " st.split_transaction_data_id=std.split_transaction_data_id"
                + " and std.transaction_date"
                + " between " + startDate.getTime() + " and " + endDate.getTime();
            
    try {
        GenericRawResults<Object[]> rawResults = queryRaw(query,
                        new DataType[]{DataType.STRING, DataType.STRING, DataType.STRING,
                        DataType.STRING, DataType.STRING, DataType.STRING,
                        DataType.STRING, DataType.STRING, DataType.LONG,
                        DataType.LONG, DataType.LONG, DataType.DOUBLE});
        
        List<SplitTransaction> splitTransaction = new ArrayList<SplitTransaction>();
        
        if (rawResults != null) {
            // There is no per-row catch here, so a row that fails to map throws out of the method
            // instead of being skipped as in getByPayerAndPayee.
            for (Object[] row : rawResults.getResults()) {
                SplitTransaction st = new SplitTransaction();
                st.setPaidByGroupMemberId(row[0].toString());
                st.setPaidByGroupMemberPhoneNumber(row[1].toString());
                st.setSplitGroupId(row[2].toString());
                st.setSplitGroupMemberId(row[3].toString());
                st.setSplitGroupMemberPhoneNumber(row[4].toString());
                st.setSplitTransactionDataId(row[5].toString());
                st.setSplitTransactionId(row[6].toString());
                boolean synced = false;
                if (row[7].equals("1")) {
                    synced = true;
                }
                st.setSynced(synced);
                st.setDateCreated((Long) row[8]);
                st.setDateModified((Long) row[9]);
                st.setPaidOn((Long) row[10]);
                st.setSplitAmount((Double)row[11]);
                splitTransaction.add(st);
            }
            return splitTransaction;
        }
    } catch (SQLException e) {
        e.printStackTrace();
    }
    
    return null;
}

    public List<SplitTransaction> getBySplitGroupId(String splitGroupId) {
        List<SplitTransaction> retValue = null;

        QueryBuilder<SplitTransaction, String> qb = queryBuilder();
        Where<SplitTransaction, String> where;

        try {
            where = qb.where();
            where.eq("split_group_id", splitGroupId);
            // No deleted filter: soft-deleted shares in the group are included.
            retValue = query(qb.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getBySplitGroupId", e);
        }
        return retValue;
    }

    /**
     * Moves both the payer column and the owing-member phone column from the old number to the new
     * one, as two separate statements.
     */
    public void updateNewPhoneNumber(String oldPhoneNumber, String newPhoneNumber) throws SQLException{
        String query = "update split_transaction set paid_by_group_member_phone_number=?"
            + " where paid_by_group_member_phone_number=?";
        executeRaw(query, newPhoneNumber, oldPhoneNumber);
        
        query = "update split_transaction set split_group_member_phone_number=?"
                + " where split_group_member_phone_number=?";
            executeRaw(query, newPhoneNumber, oldPhoneNumber);
    }
    
    /**
     * Finds the latest transaction_date across non-deleted shares between the two numbers, in
     * either direction. Returns 0 when no share matches, because MAX over no rows yields NULL.
     * Returns -1 when parsing the value or running the query fails.
     */
    public long getLatestTxnDateByPayerAndPayee(String payer, String payee) { 
        String query = "select max(std.transaction_date) from "
            + "split_transaction st, "
            + "split_transaction_data std "
            + "where "
            + " st.deleted=0"
            + " and "
            + " ((st.split_group_member_phone_number=?"
            + " and st.paid_by_group_member_phone_number=?)"
            + " or "
            + " (st.split_group_member_phone_number=?"
            + " and st.paid_by_group_member_phone_number=?)"
            + ")"
            + " and st.split_transaction_data_id=std.split_transaction_data_id";
        
        try {
            GenericRawResults<String[]> rawResults = queryRaw(query, payee, payer, payer, payee);
            String[] firstResult = rawResults.getFirstResult();    
            String dateStr = firstResult[0];            
            // A null string here means the aggregate found no matching rows.
            if(dateStr==null) return 0;
            try {
                return Long.parseLong(dateStr);
            } catch (Exception e) {
                Log.e("dao", "error parsing long field", e);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Mirror of getLatestTxnDateByPayerAndPayee using MIN: it returns the earliest
     * transaction_date between the two numbers, 0 when there is none, and -1 on a parse or SQL
     * failure.
     */
    public long getEarliestTxnDateByPayerAndPayee(String payer, String payee) { 
        String query = "select min(std.transaction_date) from "
            + "split_transaction st, "
            + "split_transaction_data std "
            + "where "
            + " st.deleted=0"
            + " and "
            + " ((st.split_group_member_phone_number=?"
            + " and st.paid_by_group_member_phone_number=?)"
            + " or "
            + " (st.split_group_member_phone_number=?"
            + " and st.paid_by_group_member_phone_number=?)"
            + ")"
            + " and st.split_transaction_data_id=std.split_transaction_data_id";
        
        try {
            GenericRawResults<String[]> rawResults = queryRaw(query, payee, payer, payer, payee);
            String[] firstResult = rawResults.getFirstResult();    
            String dateStr = firstResult[0];            
            if(dateStr==null) return 0;
            try {
                return Long.parseLong(dateStr);
            } catch (Exception e) {
                Log.e("dao", "error parsing long field", e);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Picks the newest non-deleted share where payee owes payer, in that direction only, marks it
     * not synced and writes it back through the ORM update. Lookup failures are logged and change
     * nothing. An SQLException from queryForId or update reaches the caller.
     */
    public void resendInvite(String payer, String payee) throws SQLException { 
        String query = "select st.split_transaction_id from split_transaction st, " 
            + "split_transaction_data std where  " + "st.deleted=0"
            + " " + " and " + "st.split_group_member_phone_number=?"
            + " and st.paid_by_group_member_phone_number=?"
            + " " + "  and st.split_transaction_data_id=std.split_transaction_data_id"
            + " order by std.transaction_date desc ";
        
        String splitTxnId = null;
        try {
            GenericRawResults<String[]> rawResults = queryRaw(query, payee, payer);
            List<String[]> results = rawResults.getResults();
            if(results != null && results.size() > 0){
                // Rows are ordered by transaction_date descending, so the first row is the most
                // recent share.
                String[] result = results.get(0);
                if(result != null && result.length > 0){
                    splitTxnId = result[0];                    
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        
        if(splitTxnId != null){
            SplitTransaction st = queryForId(splitTxnId);
            if(st != null){
                st.setSynced(false);
                update(st);
            }
        }        
    }
}
