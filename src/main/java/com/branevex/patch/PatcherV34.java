/*
 * Recomputes the biller type id of every stored user biller from the cached static billers and
 * writes each row back. A biller gets the single known type listed by its static biller. It falls
 * back to type "0" when there is no static biller, no listed ids, no known ids, or more than one
 * known id. An exception stops the loop and is logged, leaving the billers already updated in
 * place.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.cache.DataCache;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.Biller;
import com.branevex.db.model.BillerType;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.StringUtils;

import java.util.List;

public class PatcherV34 extends BasePatcher {

    public static final String TAG = "PatcherV34";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            UserBillerDao dao = DaoFactory.getUserBillerDao(connectionSource);
            List<UserBiller> userBillers = dao.queryForAll();
            for(UserBiller biller:userBillers) {
                int billerTypeId = getBillerTypeId(biller);
                biller.setBillerTypeId(billerTypeId);
                dao.update(biller);
            }

        } catch (Exception e) {
            Log.e(TAG,"error running the PatcherV34",e);
        }
    }

    /**
     * Example: "5,7" with both types cached sets type 5 (count 1), then type 7 (count 2), which
     * clears it to null and falls back to "0". Each key is parsed and turned back into a string,
     * so "05" is looked up as "5". A non-numeric key throws and ends the loop in apply.
     */
    private int getBillerTypeId(UserBiller biller) {
        DataCache dataCache=DataCache.getInstance(context);
        Biller staticBiller=dataCache.getBillersById().get(biller.getBillerId());
        BillerType billerType=null;
        if(staticBiller!=null) {
            if(StringUtils.isNotEmpty(staticBiller.getBillTypeIds())) {
                String billerTypeIds=staticBiller.getBillTypeIds();
                String[] idKeys = billerTypeIds.split(",");
                int count = 0;
                for (String key : idKeys) {
                    if (StringUtils.isNotEmpty(key)) {
                        BillerType found = dataCache.getBillerType(String.valueOf(Integer.parseInt(key)));
                        // billerType is only set for known keys. With "5,99" where 99 is unknown,
                        // it keeps type 5.
                        if (found != null) {
                            billerType = found;
                            count++;
                            if (count > 1) {
                                // do not consider other biller types, 0 for "other" biller
                                billerType = null;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if( billerType == null ) {
            billerType = dataCache.getBillerType("0");
        }

        return billerType.getId();
    }

}
