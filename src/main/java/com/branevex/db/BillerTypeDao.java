/*
 * Reads the biller_type table, keyed by Integer id, adding only a query for a column's latest
 * date.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.BillerType;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

public class BillerTypeDao extends BraneVexDaoImpl<BillerType, Integer>
{

	public BillerTypeDao(ConnectionSource cs) throws SQLException
	{
		super(cs, BillerType.class);
	}

	public BillerTypeDao(ConnectionSource cs, DatabaseTableConfig<BillerType> dtc) throws SQLException
	{
		super(cs, dtc);
	}

	@Override
	public boolean isSyncSupported()
	{
		return false;
	}
	
	
	/**
	 * A date that does not parse is logged and gives null, as does an empty column; the results
	 * are closed either way.
	 */
	public Date getMax(String col) throws SQLException
	{
		GenericRawResults<String[]> raw = null;

		try
		{
			String stmt = "select max(" + col + ") from " + "biller_type";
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
}
