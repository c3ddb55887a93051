/*
 * Reads the biller table, keyed by String id, adding an alias lookup and a latest-date query over
 * any column to the inherited DAO methods.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Biller;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class BillerDao extends BraneVexDaoImpl<Biller, String>
{
	ObjectCache objectCache = null;

	public BillerDao(ConnectionSource cs) throws SQLException
	{
		super(cs, Biller.class);
	}

	public BillerDao(ConnectionSource cs, DatabaseTableConfig<Biller> dtc) throws SQLException
	{
		super(cs, dtc);
	}

	
	@Override
	public boolean isSyncSupported()
	{
		return false;
	}
	
	
	public Date getMax(String col) throws SQLException
	{
		GenericRawResults<String[]> raw = null;

		try
		{
			String stmt = "select max(" + col + ") from " + "biller";
			raw = this.queryRaw(stmt);
			String date = raw.getFirstResult()[0];
			if (date != null)
			{
				return dateFormat.parse(date);
			}
			else
			{
				return null;
			}

		}
		catch(ParseException e)
		{
			Log.e("dao", "error parsing date field", e);
		}
		finally
		{
			if (raw != null)
			{
				raw.close();
			}
		}

		return null;
	}
	
	
	/**
	 * like lets % and _ in alias act as wildcards; the first row returned wins, and null means no
	 * match.
	 */
	public Biller getBillerByAlias(String alias) throws SQLException
	{
		QueryBuilder<Biller, String> qb = this.queryBuilder();

		qb.where().like("alias", alias);

		List<Biller> result = this.query(qb.prepare());

		return (result != null && result.size() > 0 ? result.get(0) : null);
	}
	
}
