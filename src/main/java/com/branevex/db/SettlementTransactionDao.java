package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SettlementTransaction;

import java.sql.SQLException;

/**
 * DAO for SettlementTransaction rows keyed by a String id; every query it offers comes from
 * BraneVexDaoImpl.
 */
public class SettlementTransactionDao extends BraneVexDaoImpl<SettlementTransaction, String> {

    public SettlementTransactionDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SettlementTransaction.class);
    }

    public SettlementTransactionDao(ConnectionSource connectionSource, DatabaseTableConfig<SettlementTransaction> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);

    }
}
