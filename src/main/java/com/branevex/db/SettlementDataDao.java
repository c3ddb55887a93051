package com.branevex.db;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.SettlementData;

import java.sql.SQLException;

/**
 * DAO for SettlementData rows keyed by a String id; every query it offers comes from
 * BraneVexDaoImpl.
 */
public class SettlementDataDao extends BraneVexDaoImpl<SettlementData, String> {

    public SettlementDataDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SettlementData.class);
    }

    public SettlementDataDao(ConnectionSource connectionSource, DatabaseTableConfig<SettlementData> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);

    }
}
