/*
 * Looks up SMS templates stored per bank and transaction type in a table keyed by String id.
 * getTemplate is the only query added beyond the inherited DAO methods.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.BankSmsTemplate;

import java.sql.SQLException;
import java.util.List;

public class BankSmsTemplateDao extends BraneVexDaoImpl<BankSmsTemplate, String>
{

	ObjectCache objectCache = null;
	
	public BankSmsTemplateDao(ConnectionSource connectionSource) 
			throws SQLException 
	{
		super(connectionSource, BankSmsTemplate.class);
	}
	
	public BankSmsTemplateDao(ConnectionSource connectionSource,
        	DatabaseTableConfig<BankSmsTemplate> tableConfig)
				throws SQLException 
	{
		super(connectionSource, tableConfig);
	}
	
	@Override
	public boolean isSyncSupported()
	{
		return false;
	}
	
	
	/**
	 * Both conditions must match; when several rows match, the first returned is used, and null
	 * means none.
	 */
	public BankSmsTemplate getTemplate(String bankId, String txnType) throws SQLException
	{
		QueryBuilder<BankSmsTemplate, String> qb = this.queryBuilder();
		
		Where<BankSmsTemplate, String> where = qb.where();
		
		where.eq("bank_id", bankId);
		where.and();
		where.eq("type", txnType);
		
		List<BankSmsTemplate> smsTemplates = this.query(qb.prepare());
		
		return smsTemplates != null && smsTemplates.size() > 0 ? smsTemplates.get(0) : null;
	}
	
}
