/*
 * Looks up AutoLinkBank rows through ORMLite, keyed by String ids. Each finder builds a WHERE
 * clause that joins equality tests with AND, prepares it and returns the first matching row. It
 * returns null when no row matches. It also returns null, without sending any query, when
 * StringUtils.isNotEmpty rejects the key argument.
 */
package com.j256.ormlite.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.BraneVexDaoImpl;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.utils.StringUtils;

import java.sql.SQLException;

public class AutoLinkBankDao extends BraneVexDaoImpl<AutoLinkBank,String> {


    /**
     * Constructs stored dao base on ConnectionSource
     *
     * @param connectionSource connection source
     * @throws java.sql.SQLException exception
     */
    public AutoLinkBankDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AutoLinkBank.class);
    }

    /**
     * Takes an explicit table config instead of deriving the mapping from the AutoLinkBank class.
     */
    public AutoLinkBankDao(ConnectionSource connectionSource,
                           DatabaseTableConfig<AutoLinkBank> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    /**
     * Matches bank id, account type and the given auto-link flag together; passing false fetches
     * disabled entries.
     */
    public AutoLinkBank getAutoLinkBankByBankId(String bankId,String accountType,boolean isAutoLinkEnabled) throws SQLException {
        AutoLinkBank autoLinkBank = null;
        if(StringUtils.isNotEmpty(bankId)) {
            QueryBuilder<AutoLinkBank,String> queryBuilder = queryBuilder();
            Where<AutoLinkBank,String> where = queryBuilder.where();
            where.eq("bank_id",bankId);
            where.and().eq("account_type",accountType);
            where.and().eq("is_auto_link_enabled",isAutoLinkEnabled);
            PreparedQuery<AutoLinkBank> query = queryBuilder.prepare();
            // No ORDER BY is set, so if several rows match, the returned row depends on database
            // order.
            autoLinkBank = queryForFirst(query);
        }
        return autoLinkBank;
    }

    /**
     * Same shape as the bank-id lookup, but matched by bank name with the enabled flag fixed to
     * true.
     */
    public AutoLinkBank getEnabledAutoLinkBankByBankName(String bankName, String accountType) throws SQLException {
        AutoLinkBank autoLinkBank = null;
        if (StringUtils.isNotEmpty(bankName)) {
            QueryBuilder<AutoLinkBank, String> queryBuilder = queryBuilder();
            Where<AutoLinkBank, String> where = queryBuilder.where();
            where.eq("bank_name", bankName);
            where.and().eq("account_type", accountType);
            where.and().eq("is_auto_link_enabled", true);
            PreparedQuery<AutoLinkBank> query = queryBuilder.prepare();
            autoLinkBank = queryForFirst(query);
        }
        return autoLinkBank;
    }

}
