/*
 * Queries MsgTemplate rows, keyed by String, by the sender address they apply to, with sync turned
 * off. The address lookups split templates into used ones, where usage_count or processing_weight
 * is positive, and unused ones, where both are zero or less. getTemplatesForAddress returns both
 * kinds, and getMax reports the latest value of a date column.
 */
package com.branevex.db;

import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.MsgTemplate;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class MsgTemplateDao extends BraneVexDaoImpl<MsgTemplate, String> {

	private static final String TAG = "dao";
	ObjectCache objectCache = null;

	public MsgTemplateDao(ConnectionSource cs) throws SQLException {
		super(cs, MsgTemplate.class);
	}

	public MsgTemplateDao(ConnectionSource cs, DatabaseTableConfig<MsgTemplate> tableConfig) throws SQLException {
		super(cs, tableConfig);
	}

	@Override
	public boolean isSyncSupported() {
		return false;
	}

	/**
	 * Parses max(fieldName) from msg_template with the inherited dateFormat. Returns null for an
	 * empty table, a null column or unparseable text; a parse failure is logged under TAG. The
	 * results are closed in finally.
	 */
	public Date getMax(String fieldName) throws SQLException {
		GenericRawResults<String[]> results = null;
		String date = null;
		try {
			results = queryRaw("select max(" + fieldName + ") from msg_template");
			date = results.getFirstResult()[0];
			if (date == null) {
				return null;
			} else {
				try {
					return dateFormat.parse(date);
				} catch (ParseException e) {
					Log.e(TAG, "error parsing date field", e);
				}
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}
		return null;
	}

	public List<MsgTemplate> getAddresses() throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this.queryBuilder();
		// Selects only the address column with DISTINCT, so each returned object carries just an
		// address, one per distinct non-null sender.
		queryBuilder.selectColumns("address");
		queryBuilder.distinct();
		queryBuilder.where().isNotNull("address");
		return query(queryBuilder.prepare());
	}

	public List<MsgTemplate> getAllUsefulTemplates() throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this.queryBuilder();
		Where<MsgTemplate, String> where = queryBuilder.where();
		where.eq("deprecated", false);
		return query(queryBuilder.prepare());
	}
	
	public List<MsgTemplate> getUsedTemplatesForAddress(String sender) throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this.queryBuilder();
		Where<MsgTemplate, String> where = queryBuilder.where();
		where.and(
				where.eq("address", sender),
				where.or(
						where.gt("usage_count", 0),
						where.gt("processing_weight", 0)
				)
		);
		
		// Sorts by processing_weight descending, then breaks ties by usage_count descending.
		queryBuilder.orderBy("processing_weight", false);
		queryBuilder.orderBy("usage_count", false);
		return query(queryBuilder.prepare());
	}

	public List<MsgTemplate> getUnusedTemplatesForAddress(String sender) throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this.queryBuilder();
		Where<MsgTemplate, String> where = queryBuilder.where();
		where.and(
				where.eq("address", sender),
				where.le("usage_count", 0),
				where.le("processing_weight", 0)
		);
		return query(queryBuilder.prepare());
	}
	
	public List<MsgTemplate> getTemplatesForAddress(String sender) throws SQLException {
		QueryBuilder<MsgTemplate, String> queryBuilder = this.queryBuilder();
		Where<MsgTemplate, String> where = queryBuilder.where();
		where.eq("address", sender);
		return query(queryBuilder.prepare());
	}
}
