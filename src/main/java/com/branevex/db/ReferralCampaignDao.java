/*
 * Reads ReferralCampaign rows keyed by Long, with sync turned off. Provides the latest value of a
 * date column, and the enabled campaigns available to a given app version, most recently modified
 * first.
 */
package com.branevex.db;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.branevex.db.model.ReferralCampaign;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class ReferralCampaignDao extends BraneVexDaoImpl<ReferralCampaign, Long> {

    public ReferralCampaignDao(ConnectionSource cs) throws SQLException {
        super(cs, ReferralCampaign.class);
    }

    public ReferralCampaignDao(ConnectionSource cs, DatabaseTableConfig<ReferralCampaign> tableConfig) throws SQLException {
        super(cs, tableConfig);
    }

    @Override
    public boolean isSyncSupported() {
        return false;
    }

    /**
     * Parses max(fieldName) from referral_campaign with the inherited dateFormat, so fieldName
     * must name a date column of that table. Returns null for an empty table, a null column or
     * text that does not parse. The results are closed in finally.
     */
    public Date getMax(String fieldName) throws SQLException {
        GenericRawResults<String[]> results = null;
        String date = null;
        try {
            results = queryRaw("select max(" + fieldName + ") from referral_campaign");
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

    public List<ReferralCampaign> getEnabledCampignsByAppVersion(int appVersionCode) throws SQLException {
        QueryBuilder<ReferralCampaign, Long> queryBuilder = this.queryBuilder();
        Where<ReferralCampaign, Long> where = queryBuilder.where();
        where.eq("enabled", true);
        // A version code of 0 or less skips the version filter and returns every enabled campaign.
        // For 42, only campaigns with app_version_code 42 or lower qualify.
        if (appVersionCode > 0) {
            where.and().le("app_version_code", appVersionCode);
        }
        // The false argument sorts date_modified descending.
        queryBuilder.orderBy("date_modified", false);
        return query(queryBuilder.prepare());
    }
}
