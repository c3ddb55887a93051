/*
 * Reads the bank table, keyed by String id. Callers use it to find one bank by alias, to list the
 * banks a device may use, and to read a column's latest date through the inherited dateFormat.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Bank;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class BankDao extends BraneVexDaoImpl<Bank, String>
{

	ObjectCache objectCache = null;
	
	public BankDao(ConnectionSource connectionSource) 
			throws SQLException 
	{
		super(connectionSource, Bank.class);
	}
	
	public BankDao(ConnectionSource connectionSource,
        	DatabaseTableConfig<Bank> tableConfig)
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
	 * Unlike AppPropertyDao, a date that does not parse is logged here before null is returned;
	 * the results are closed either way.
	 */
	public Date getMax(String col) throws SQLException 
	{
		GenericRawResults<String[]> raw = null;
		
		try {
			String stmt = "select max(" + col + ") from "
					+ "bank";
			
			raw = this.queryRaw(stmt);
			String date = raw.getFirstResult()[0];
			
			if (date != null) {
				return dateFormat.parse(date);
			} 
			else {
				return null;
			}
		} 
		catch (ParseException e) {
			Log.e("dao", "error parsing date field", e);
		} 
		finally {
			if (raw != null) {
				raw.close();
			}
		}
		
		return null;
	}
	
	
	/**
	 * like treats % and _ in alias as wildcards; with no ordering set, the first of several
	 * matches is whichever the query returns first.
	 */
	public Bank getBankByAlias(String alias) throws SQLException
	{
		QueryBuilder<Bank, String> qb = this.queryBuilder();
		
		qb.where().like("alias", alias);
		
		List<Bank> result = this.query(qb.prepare());
		
		return (result != null && result.size() > 0 ? result.get(0) : null);
	}
	
	
	/**
	 * Keeps banks not marked deprecated whose min_version_number is at most deviceVersion, so
	 * version 5 excludes a bank needing 6; null or empty bankTypes adds no type filter.
	 */
	public List<Bank> getBanks(int deviceVersion, String...bankTypes) throws SQLException
	{
		QueryBuilder<Bank, String> qb = this.queryBuilder();
		
		Where<Bank, String> where = qb.where();
		
		where.eq("deprecated", false)
			.and()
			.le("min_version_number", deviceVersion);
		
		if (bankTypes != null && bankTypes.length > 0)
		{
			where.and().in("type", (Object[])bankTypes);
		}
		
		List<Bank> result = this.query(qb.prepare());
		
		return result;
	}
	
}
