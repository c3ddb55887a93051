package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.BillPaymentTransactionLog;

import java.sql.SQLException;

/**
 * Logs keyed by Integer id. Only the constructors are defined here; every query and the sync
 * setting come from BraneVexDaoImpl.
 */
public class BillPaymentTransactionLogDao extends BraneVexDaoImpl<BillPaymentTransactionLog, Integer>
{

	ObjectCache objectCache = null;
	
	public BillPaymentTransactionLogDao(ConnectionSource connectionSource) 
			throws SQLException 
	{
		super(connectionSource, BillPaymentTransactionLog.class);
	}
	
	public BillPaymentTransactionLogDao(ConnectionSource connectionSource,
        	DatabaseTableConfig<BillPaymentTransactionLog> tableConfig)
				throws SQLException 
	{
		super(connectionSource, tableConfig);
	}
	
}
