/*
 * Reconciles each biller of type 1 with the account it links to, letting the account's nickname,
 * hidden flag and system label win, and filling an empty account nickname from the biller and an
 * empty account label with "personal". Billers are read in one query, and each linked account is
 * fetched by id. Each row is written back only when one of its fields changed, with its synced
 * flag cleared. One try covers the whole loop, so an exception stops all remaining billers and is
 * only logged.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.StringUtils;

import java.util.List;

// Syncs nickname, visibility and system label between billers of type 1 and their linked accounts
public class PatcherV41 extends BasePatcher {

    public static final String TAG = "PatcherV42";

    @Override
    public void apply() {
        try {

            final UserBillerDao userBillerDao = DaoFactory.getUserBillerDao(connectionSource);
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);

            // Only rows whose biller_type_id column equals 1 are read; billers of any other type
            // are left untouched.
            final List<UserBiller> userBillers = userBillerDao.queryForEq("biller_type_id", 1);

            for (final UserBiller userBiller : userBillers) {

                // A biller with an empty account id has nothing to reconcile; an id with no
                // matching account is handled by the null check below.
                if(StringUtils.isNotEmpty(userBiller.getAccountId())) {
                    final UserAccount userAccount = userAccountDao.queryForId(userBiller.getAccountId());

                    if(userAccount != null) {

                        // Separate flags let each of the two rows be written at most once, however
                        // many of its fields change.
                        boolean updateBiller = false;
                        boolean updateAccount = false;
                        String billerNickName = userBiller.getNickname();
                        String accountNickName = userAccount.getNickname();

                        // sync nick name
                        if(StringUtils.isNotEmpty(accountNickName)) {
                            // choose account nick name
                            if(!accountNickName.equalsIgnoreCase(billerNickName)) {
                                // Reached when the account nickname is non-empty and differs
                                // ignoring case, e.g. account "Rent" against biller null or
                                // "Home"; account "Rent" against biller "rent" leaves the biller
                                // as is.
                                userBiller.setNickname(accountNickName);
                                updateBiller = true;
                            }
                        } else if(StringUtils.isNotEmpty(billerNickName) && !billerNickName.equalsIgnoreCase(accountNickName)) {
                            // The account has no nickname, so a non-empty biller nickname is
                            // copied back to the account instead.
                            userAccount.setNickname(billerNickName);
                            updateAccount = true;
                        }

                        // sync show/hide
                        if(userBiller.isActive() == userAccount.isHideAccountTxns()) {
                            // choose account hide property
                            userBiller.setActive(!userAccount.isHideAccountTxns());
                            // Active must be the opposite of the account's hide flag; equal values
                            // are out of step, e.g. biller active and account hidden, and the
                            // biller is set to the negation, here inactive.
                            updateBiller = true;
                        }

                        String billerSystemLabel = userBiller.getSystemLabel();
                        String accountSystemLabel = userAccount.getSystemLabel();

                        // if system label is empty choose personal
                        if(StringUtils.isEmpty(accountSystemLabel)) {
                            // An empty account label is filled before the comparison, so after
                            // this step the biller always ends up with a non-empty label.
                            accountSystemLabel = "personal";
                            userAccount.setSystemLabel(accountSystemLabel);
                            updateAccount = true;
                        }

                        // sync system label
                        if(!accountSystemLabel.equalsIgnoreCase(billerSystemLabel)) {
                            // Compared ignoring case, so a biller label differing only in letter
                            // case is kept.
                            userBiller.setSystemLabel(accountSystemLabel);
                            updateBiller = true;
                        }

                        // Synced is cleared before the update so the saved row carries the
                        // not-synced state along with its changed fields.
                        if(updateBiller) {
                            userBiller.setSynced(false);
                            userBillerDao.update(userBiller);
                        }

                        if(updateAccount) {
                            userAccount.setSynced(false);
                            userAccountDao.update(userAccount);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so apply never throws to its caller.
            Log.e(TAG, "error running the PatcherV41", e);
        }
    }
}
