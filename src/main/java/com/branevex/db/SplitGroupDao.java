/*
 * Reads and rewrites rows of the split_group table through ORMLite. Its lookups skip rows marked
 * deleted, and a raw update moves group ownership from one phone number to another. The query
 * methods catch SQLException, log it at debug level and return null instead of throwing. The
 * phone-number update lets the exception reach the caller.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SplitGroup;

import java.sql.SQLException;
import java.util.List;

public class SplitGroupDao extends BraneVexDaoImpl<SplitGroup, String> {
    public static final String TAG = "SplitGroupDao";

    /**
     * Table mapping comes from SplitGroup's annotations; the second constructor takes an explicit
     * table config instead.
     */
    public SplitGroupDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SplitGroup.class);
    }

    public SplitGroupDao(ConnectionSource connectionSource, DatabaseTableConfig<SplitGroup> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);

    }
    
    /**
     * Rewrites created_by in every matching row, deleted or not; when oldPhoneNumber matches
     * nothing, the statement changes no rows.
     */
    public void updateNewPhoneNumber(String oldPhoneNumber, String newPhoneNumber) throws SQLException{
        String query = "update split_group set created_by=?"
            + " where created_by=?";
        executeRaw(query, newPhoneNumber, oldPhoneNumber);        
    }

    public SplitGroup getByGroupName(String groupName) {
        SplitGroup retValue = null;

        QueryBuilder<SplitGroup, String> qb = queryBuilder();
        Where<SplitGroup, String> where;

        try {
            where = qb.where();
            where.eq("group_name", groupName).and().eq("deleted", false);
            // Several live groups may share a name, so only the first row returned is used; null
            // means no live group has that name or the query failed.
            List<SplitGroup> list = query(qb.prepare());
            if (list != null && list.size() > 0) {
                retValue = list.get(0);
            }
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByGroupName", e);
        }
        return retValue;
    }

    public List<SplitGroup> getAllUndeletedGroups() {
        List<SplitGroup> retValue = null;

        QueryBuilder<SplitGroup, String> qb = queryBuilder();
        Where<SplitGroup, String> where;

        try {
            where = qb.where();
            where.eq("deleted", false);
            // An empty list means no group is live; null comes back only when the query threw.
            retValue = query(qb.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getByGroupName", e);
        }
        return retValue;
    }
}
