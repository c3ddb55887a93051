/*
 * Reads the category table through an Integer-keyed DAO that keeps the base class's sync setting,
 * since it does not override isSyncSupported. It adds a lookup by categoryId, a list by bucket
 * name, and a query for a column's latest date.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.Category;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CategoryDao extends BraneVexDaoImpl<Category, Integer>
{

	ObjectCache objectCache = null;
	
	public CategoryDao(ConnectionSource connectionSource) 
			throws SQLException 
	{
		super(connectionSource, Category.class);
	}
	
	public CategoryDao(ConnectionSource connectionSource,
        	DatabaseTableConfig<Category> tableConfig)
				throws SQLException 
	{
		super(connectionSource, tableConfig);
	}
	
	public Date getMax(String col) throws SQLException
	{
		GenericRawResults<String[]> raw = null;

		try
		{
			String stmt = "select max(" + col + ") from " + "category";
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
	 * Matches the categoryId column rather than the Integer primary key; queryForFirst gives null
	 * when nothing matches.
	 */
	public Category getCategoryById(String categoryId) throws SQLException
	{
		QueryBuilder<Category, Integer> qb = this.queryBuilder();
		
		qb.where().eq("categoryId", categoryId);
		
		return this.queryForFirst(qb.prepare());
		
	}
	
	/**
	 * Exact match on bucket_name; no matching rows gives an empty list.
	 */
	public List<Category> getCategoriesByBucketName(String bucketName) throws SQLException
	{
		QueryBuilder<Category, Integer> qb = this.queryBuilder();
		
		qb.where().eq("bucket_name", bucketName);
		
		List<Category> result = this.query(qb.prepare());
		
		return result;
	}
	
}
