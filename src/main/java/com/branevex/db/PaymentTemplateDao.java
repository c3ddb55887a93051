/*
 * Reads PaymentTemplate rows, keyed by String, by biller_id alone, by biller_id together with
 * payment_type_id, or by a list of billers, with sync turned off. getMax returns the latest value
 * of a date column. The Context arguments are accepted but not read.
 */
package com.branevex.db;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.PaymentTemplate;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class PaymentTemplateDao extends BraneVexDaoImpl<PaymentTemplate, String> {

	ObjectCache objectCache = null;

	public PaymentTemplateDao(ConnectionSource cs) throws SQLException {
		super(cs, PaymentTemplate.class);
	}

	public PaymentTemplateDao(ConnectionSource cs, DatabaseTableConfig<PaymentTemplate> tableConfig) throws SQLException {
		super(cs, tableConfig);
	}

	@Override
	public boolean isSyncSupported() {
		return false;
	}

	/**
	 * The chain eq, and(), eq builds biller_id = billerId AND payment_type_id = account. Returns
	 * the first matching row, or null when none match.
	 */
	public PaymentTemplate getTemplate(Context cntx, String billerId, String account) throws SQLException {
		PaymentTemplate paymentTemplate = null;

		QueryBuilder<PaymentTemplate, String> queryBuilder = this.queryBuilder();

		Where<PaymentTemplate, String> where = queryBuilder.where();
		where.eq("biller_id", billerId);
		where.and();
		where.eq("payment_type_id", account);

		List<PaymentTemplate> paymentTemplates = query(queryBuilder.prepare());
		if (paymentTemplates != null && paymentTemplates.size() > 0) {
			paymentTemplate = paymentTemplates.get(0);
		}
		return paymentTemplate;
	}

	public List<PaymentTemplate> getTemplates(List<String> billerIds) throws SQLException {
		QueryBuilder<PaymentTemplate, String> queryBuilder = this.queryBuilder();
		
		// Returns rows whose biller_id is any value in billerIds, in no fixed order, so several
		// rows may come back for one biller.
		queryBuilder.where().in("biller_id", billerIds);
		return query(queryBuilder.prepare());
	}
	
	/**
	 * Returns every template for one biller, which may be several rows with different
	 * payment_type_id values.
	 */
	public List<PaymentTemplate> getTemplateForBiller(Context cntx, String billerId) throws SQLException {
		QueryBuilder<PaymentTemplate, String> queryBuilder = this.queryBuilder();
		queryBuilder.where().eq("biller_id", billerId);
		return query(queryBuilder.prepare());
	}

	/**
	 * Parses max(fieldName) from payment_template with the inherited dateFormat. Returns null for
	 * an empty table, a null column or text that does not parse. The raw results are closed in
	 * finally.
	 */
	public Date getMax(String fieldName) throws SQLException {
		GenericRawResults<String[]> results = null;
		String date = null;
		try {
			results = queryRaw("select max(" + fieldName + ") from payment_template");
			date = results.getFirstResult()[0];
			if (date == null) {
				return null;
			} else {
				try {
					return dateFormat.parse(date);
				} catch (ParseException e) {
				}
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}
		return null;
	}

}
