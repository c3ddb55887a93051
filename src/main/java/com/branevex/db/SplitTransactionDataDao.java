/*
 * Answers date and count questions about split_transaction_data rows, each one transaction
 * recorded in a split group. It uses raw aggregate SQL plus two ORMLite builder queries. Dates are
 * stored in transaction_date as numbers and returned as long, with -1 standing for no result. The
 * group-based methods skip rows marked deleted, while the phone-based ones do not. Aggregate
 * methods let SQLException reach the caller, whereas the builder queries log it and return null.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SplitTransactionData;

import java.sql.SQLException;
import java.util.List;

public class SplitTransactionDataDao extends BraneVexDaoImpl<SplitTransactionData, String> {
    public static final String TAG = "SplitTransactionDataDao";

    /**
     * Table mapping comes from SplitTransactionData's annotations; the second constructor takes an
     * explicit table config instead.
     */
    public SplitTransactionDataDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SplitTransactionData.class);
    }

    public SplitTransactionDataDao(ConnectionSource connectionSource, DatabaseTableConfig<SplitTransactionData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);

    }

    /**
     * Gets the transaction date of the first split transaction the phone number is part of.
     * @param phoneNumber Phone number of the user
     * @return -1 if no such date found, else the transaction date
     * @throws SQLException
     */
    public long getEarliestTransactionDateByPhoneNumber(String phoneNumber) throws SQLException {
        // The subquery collects every data id the number holds a share in through
        // split_transaction. MIN is then taken over those transactions, including deleted ones.
        String query = "select min(transaction_date) from split_transaction_data where " +
                "split_transaction_data_id in " +
                "(select distinct split_transaction_data_id" +
                " from split_transaction where " +
                "split_group_member_phone_number=?)";

        GenericRawResults<String[]> rawResults = queryRaw(query, phoneNumber);
        if(rawResults != null){
            List<String[]> resultList = rawResults.getResults();
            if(resultList != null && resultList.size() > 0){
                try {
                    // With no matching rows, MIN returns NULL, parseLong throws, and the catch
                    // turns that into the -1 result.
                    return Long.parseLong(resultList.get(0)[0]);
                }catch (Exception ignored){ }
            }
        }
        return -1;
    }

    /**
     * Gets the transaction date of the last split transaction the phone number is part of.
     * @param phoneNumber Phone number of the user
     * @return -1 if no such date found, else the transaction date
     * @throws SQLException
     */
    public long getLatestTransactionDateByPhoneNumber(String phoneNumber) throws SQLException {
        // Same lookup as getEarliestTransactionDateByPhoneNumber, taking MAX over the phone
        // number's transactions instead of MIN.
        String query = "select max(transaction_date) from split_transaction_data where " +
                "split_transaction_data_id in " +
                "(select distinct split_transaction_data_id" +
                " from split_transaction where " +
                "split_group_member_phone_number=?)";

        GenericRawResults<String[]> rawResults = queryRaw(query, phoneNumber);
        if(rawResults != null){
            List<String[]> resultList = rawResults.getResults();
            if(resultList != null && resultList.size() > 0){
                try {
                    // A null or unparsable aggregate value is swallowed here and falls through to
                    // -1.
                    return Long.parseLong(resultList.get(0)[0]);
                } catch (Exception ignored) { }
            }
        }
        return -1;
    }


    /**
     * Gets the transaction date of the first split transaction in the given group id
     * @param groupId groupId group id
     * @return -1 if no such date found, else the transaction date
     * @throws SQLException
     */
    public long getEarliestTransactionDateByGroupId(String groupId) throws SQLException {
        String query = "select min(transaction_date) from split_transaction_data" +
                " where split_group_id=? and deleted=0" ;

        GenericRawResults<String[]> rawResults = queryRaw(query, groupId);
        if(rawResults != null){
            List<String[]> resultList = rawResults.getResults();
            if(resultList != null && resultList.size() > 0){
                String[] resultArray = resultList.get(0);
                // This null check stands in for the catch in the phone-number methods. A group
                // with no live transactions yields NULL and so -1, but a non-numeric value would
                // throw NumberFormatException to the caller.
                if(resultArray != null && resultArray.length>0 && resultArray[0] != null){
                    return Long.parseLong(resultArray[0]);
                }
            }
        }
        return -1;
    }

    /**
     * Gets the transaction date of the last split transaction in the given group id
     * @param groupId groupId group id
     * @return -1 if no such date found, else the transaction date
     * @throws SQLException
     */
    public long getLatestTransactionDateByGroupId(String groupId) throws SQLException {
        String query = "select max(transaction_date) from split_transaction_data" +
                " where split_group_id=? and deleted=0" ;

        // -1 stays the result unless the aggregate returns a non-null value.
        long latestTxnDate = -1;
        GenericRawResults<String[]> rawResults = queryRaw(query, groupId);
        if(rawResults != null){
            List<String[]> resultList = rawResults.getResults();
            if(resultList != null && resultList.size() > 0){
                String[] resultArray = resultList.get(0);
                if(resultArray != null && resultArray.length>0 && resultArray[0] != null){
                    latestTxnDate = Long.parseLong(resultArray[0]);
                }
            }
        }
        Log.d(TAG, "getLatestTransactionDateByGroupId Returning:" + latestTxnDate);
        return latestTxnDate;
    }
    
    /**
     * Counts the group's live transactions. If either bound is 0 or negative, the range is dropped
     * and all of them are counted. For example, beg=0 and end=500 counts the whole group, while
     * beg=100 and end=500 counts only dates from 100 to 500 inclusive. Returns -1 when no result
     * row comes back.
     */
    public int getCountOfTransactionsBetweenDates(String split_group_id, long beg, long end) throws SQLException {
        GenericRawResults<Object[]> rawResults = null;
        if (beg <= 0 || end <= 0) {
            String query = "select count(*)" + " from "
                    + "split_transaction_data where "
                    + "deleted=0" + " and "
                    + "split_group_id=? "
                    ;
            rawResults = queryRaw(query,
                    new DataType[] { DataType.STRING }, split_group_id);
        } else {
            String query = "select count(*)"
                + " from split_transaction_data where "
                + "deleted=0" + " and "
                + "split_group_id=?"
                + " and " 
                + "transaction_date >= ? "  
                + " and " 
                + "transaction_date <= ?"  
                ;    
            // The bounds are passed as decimal strings, built with beg+"" and end+"", and fill the
            // two date placeholders in that order after the group id.
            rawResults = queryRaw(query,
                    new DataType[] { DataType.STRING, 
                    DataType.BIG_INTEGER, DataType.BIG_INTEGER }, split_group_id, (beg+""), (end+""));
        }

        int count = -1;
        if (rawResults != null) {
            List<Object[]> resultList = rawResults.getResults();
            if (resultList != null && resultList.size() > 0) {
                Object[] resultArray = resultList.get(0);
                if(resultArray != null && resultArray.length > 0 && resultArray[0] != null){
                    // count(*) comes back as an Object and is parsed through its string form into
                    // an int.
                    count = Integer.parseInt(resultArray[0].toString());
                }
            }
        }
        return count;
    }
    
    public List<SplitTransactionData> getByGroupId(String splitGroupId) {
        List<SplitTransactionData> retValue = null;

        QueryBuilder<SplitTransactionData, String> qb = queryBuilder();
        Where<SplitTransactionData, String> where;

        try {
            where = qb.where();
            where.eq("split_group_id", splitGroupId).and().eq("deleted", false);
            // Only non-deleted transactions are returned; an empty list means none, and null means
            // the query threw.
            retValue = query(qb.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByGroupId", e);
        }
        return retValue;
    }
    
    public List<SplitTransactionData> getByGroupIdAndBegAndEndDate(String splitGroupId, long startDate, long endDate) {
        List<SplitTransactionData> retValue = null;

        QueryBuilder<SplitTransactionData, String> qb = queryBuilder();
        Where<SplitTransactionData, String> where;

        // The filter keeps the group's live transactions whose transaction_date lies between
        // startDate and endDate. ORMLite's between maps to SQL BETWEEN, so both end dates are
        // included.
        try {
            where = qb.where();
            where.eq("split_group_id", splitGroupId).and().eq("deleted", false).
                and().between("transaction_date", startDate, endDate);
           
            // With ascending set to false, ORMLite sorts descending, so the newest
            // transaction_date comes first.
            qb.orderBy("transaction_date", false/*ascending*/);
            retValue = query(qb.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByUserTransactionId", e);
        }
        return retValue;
    }
    
    /**
     * Rewrites the paid_by column on every matching transaction, deleted or not.
     */
    public void updateNewPhoneNumber(String oldPhoneNumber, String newPhoneNumber) throws SQLException{
        String query = "update split_transaction_data set "
                + "paid_by=?" + " where "
                + "paid_by=?";
        executeRaw(query, newPhoneNumber, oldPhoneNumber);
    }
}
