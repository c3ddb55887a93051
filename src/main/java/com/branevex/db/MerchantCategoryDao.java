/*
 * Maps free-text vendor names to MerchantCategory rows keyed by Integer, with sync turned off.
 * getBestMatchByVendor first narrows the candidates in SQL with LIKE on the whole name and on its
 * longer words. It then ranks them in Java by how far the letter-only forms overlap as prefixes.
 * getByVendor is the exact-match lookup.
 */
package com.branevex.db;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.MerchantCategory;

import java.sql.SQLException;
import java.util.List;

public class MerchantCategoryDao extends BraneVexDaoImpl<MerchantCategory, Integer> {

	ObjectCache objectCache = null;

	public MerchantCategoryDao(ConnectionSource cs) throws SQLException {
		super(cs, MerchantCategory.class);
	}

	public MerchantCategoryDao(ConnectionSource cs, DatabaseTableConfig<MerchantCategory> tableConfig) throws SQLException {
		super(cs, tableConfig);
	}

	@Override
	public boolean isSyncSupported() {
		return false;
	}

	public MerchantCategory getBestMatchByVendor(String vendor) throws SQLException {

		QueryBuilder<MerchantCategory, Integer> queryBuilder = this.queryBuilder();

		Where<MerchantCategory, Integer> where = queryBuilder.where();

		// Null or whitespace-only input becomes empty and returns null before any query runs.
		if (vendor != null)
			vendor = vendor.trim().toLowerCase();
		else
			vendor = "";
		if (vendor.isEmpty())
			return null;

		int matchingFieldsCount = 0;

		where.like("vendor", "%" + vendor + "%");
		++matchingFieldsCount;

		// Words shorter than four characters are skipped, so "the gap store" adds a LIKE clause
		// only for "store". Each added clause is joined by OR to the whole-name clause.
		String tokens[] = vendor.split("[\\s]+");
		for (String token : tokens) {
			if (token.length() >= 4) {
				if (matchingFieldsCount > 0) {
					where.or();
				}
				where.like("vendor", "%" + token + "%");
				++matchingFieldsCount;
			}
		}

		if (matchingFieldsCount <= 0) {
			return null;
		}

		List<MerchantCategory> merchantCategories = query(queryBuilder.prepare());
		String normalizedVendor = normalize(vendor);
		int bestMatchLen = -1;
		// a match must cover more than 80% of the normalized vendor name
		int lowerThreshold = normalizedVendor.length() * 80 / 100;
		MerchantCategory bestMatch = null;

		for (MerchantCategory merchantCategory : merchantCategories) {
			String merchant_with = normalize(merchantCategory.getVendor().toLowerCase());
			
			int matchLen = 0;
			// The overlap is the shorter string's length when one letter-only form is a prefix of
			// the other, and 0 otherwise. For example, "walmartsupercenter" against "walmart"
			// scores 7.
			if (merchant_with.startsWith(normalizedVendor)) {
				matchLen = normalizedVendor.length();
			} else if (normalizedVendor.startsWith(merchant_with)) {
				matchLen = merchant_with.length();
			}
			
			// The strict > keeps the earliest candidate, in query order, among those with equal
			// overlap.
			if (matchLen > lowerThreshold && matchLen > bestMatchLen) {
				bestMatchLen = matchLen;
				bestMatch = merchantCategory;
			}
		}
		
		return bestMatch;
	}
	
	private String normalize(String str) {
		return str.replaceAll("[^a-zA-Z]+", "");
	}

	public MerchantCategory getByVendor(String vendor) throws SQLException {
		QueryBuilder<MerchantCategory, Integer> queryBuilder = this.queryBuilder();
		queryBuilder.where().eq("vendor", vendor);
		return queryForFirst(queryBuilder.prepare());
	}

}
