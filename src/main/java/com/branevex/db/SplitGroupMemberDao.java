/*
 * Queries and updates the split_group_member table, which links members to a group by
 * split_group_id and identifies them by phone number. Lookup methods swallow SQLException after a
 * debug log and return null, so callers must tell null apart from an empty list. The update
 * methods run raw SQL over the whole table and throw on failure. Together with the phone-number
 * updates in the other DAOs, they let one number be replaced wherever it is stored.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SplitGroupMember;

import java.sql.SQLException;
import java.util.List;

public class SplitGroupMemberDao extends BraneVexDaoImpl<SplitGroupMember, String> {
    public static final String TAG = "SplitGroupMemberDao";

    public SplitGroupMemberDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SplitGroupMember.class);
    }

    public SplitGroupMemberDao(ConnectionSource connectionSource, DatabaseTableConfig<SplitGroupMember> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);

    }

    public List<SplitGroupMember> getBySplitGroupId(String splitGroupId) {
        List<SplitGroupMember> retValue = null;

        QueryBuilder<SplitGroupMember, String> qb = queryBuilder();
        Where<SplitGroupMember, String> where;

        try {
            where = qb.where();
            where.eq("split_group_id", splitGroupId).and().eq("deleted", false);
            // Soft-deleted members are filtered out; a group with no live members gives an empty
            // list, not null.
            retValue = query(qb.prepare());
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getBySplitGroupId", e);
        }
        return retValue;
    }

    public SplitGroupMember getByGroupIdAndPhoneNumber(String groupId, String phoneNumber) {
        SplitGroupMember retValue = null;

        QueryBuilder<SplitGroupMember, String> qb = queryBuilder();
        Where<SplitGroupMember, String> where;

        try {
            where = qb.where();
            where.eq("split_group_id", groupId).and().eq("phone_number", phoneNumber);
            // Unlike getBySplitGroupId, this does not filter on deleted, so a member marked
            // deleted can still be returned; if several rows match, only the first is used.
            List<SplitGroupMember> list = query(qb.prepare());
            if (list != null && list.size() > 0) {
                retValue = list.get(0);
            }
        } catch (SQLException e) {
            Log.d(TAG, "Exception while doing getBySplitGroupId", e);
        }
        return retValue;
    }

    /**
     * Updates the name of all split group members with the given phone number
     * @param phoneNumber phone number of the split group members to be updated
     * @param name new name of the split group members
     * @throws SQLException if an SQL error happens
     */
    public void updateAllSGMWithNewNameForPhone(String phoneNumber, String name) throws SQLException {
        String query = "update split_group_member set name=?"
            + " where phone_number=?";
        // Not scoped to a group: every member row with that phone number, in any group, gets the
        // new name.
        executeRaw(query, name, phoneNumber);
    }

    public void updateNewPhoneNumber(String oldPhoneNumber, String newPhoneNumber) throws SQLException{
        // added_by is rewritten first, then the member's own phone_number, so rows added by that
        // number and rows belonging to it both move to newPhoneNumber.
        String query = "update split_group_member set added_by=?"
            + " where added_by=?";
        executeRaw(query, newPhoneNumber, oldPhoneNumber);

        query = "update split_group_member set phone_number=?"
                + " where phone_number=?";
        executeRaw(query, newPhoneNumber, oldPhoneNumber);

        query = "update split_group_member set phone_number=?"
                + " where phone_number=?";
        executeRaw(query, newPhoneNumber, oldPhoneNumber);
    }
}
