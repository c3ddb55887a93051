/*
 * Lists notifications that still wait for user input, and widens the list to every date once the
 * user scrolls to its end. initializeData queries the notifications and links each one to its
 * transaction and, when cached, its bank. It deletes any notification whose transaction no longer
 * exists. initializeView then hands a copy of the result to the adapter, or closes the screen when
 * nothing is left. The shared field unList carries the data between the two, and a one-shot scroll
 * listener sets showAllData and calls initializeDataAsync to run the wider query.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.NotificationAdapter;
import com.branevex.cache.DataCache;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SmartNotificationActivity extends BaseActivity {
    private LinearLayout initContainer;
    RecyclerView recList;
    private NotificationAdapter notificationAdapter;
    /**
     * Result of the latest initializeData run. It is null until then and again after clearCache,
     * and initializeView treats null the same as an empty list.
     */
    private List<UserNotification> unList;
    /**
     * While false, the query covers only the month ending today. The scroll listener sets it to
     * true, after which both date bounds go to the query as null.
     */
    boolean showAllData = false;
    /**
     * Nothing sets this back to false, so the scroll-to-end load fires at most once per activity
     * instance.
     */
    boolean usedScollerEvent = false;
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    /**
     * loading stays true until the adapter reports more items than previousTotal, so an empty list
     * never triggers the wider load.
     */
    int previousTotal = 0;
    boolean loading = true;
    int visibleThreshold = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initContainer = (LinearLayout) findViewById(R.id.init_container);
        recList = (RecyclerView) findViewById(R.id.rv_notifications);
        recList.setHasFixedSize(true);
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(manager);
        recList.setItemAnimator( new DefaultItemAnimator());
        notificationAdapter = new NotificationAdapter(this, Collections.<UserNotification>emptyList());
        recList.setAdapter(notificationAdapter);
        // Loads all notifications once the list is scrolled to its end
        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Upward scrolls are ignored; a dy of zero still runs the check.
                if(dy >= 0 && !usedScollerEvent) {

                    visibleItemCount = recList.getChildCount();
                    totalItemCount = manager.getItemCount();
                    firstVisibleItem = manager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        if (totalItemCount > previousTotal)
                        {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example: 10 items with 6 on screen, starting at position 4, gives 10 - 6 = 4
                    // <= 4 + 1, so the load starts.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + visibleThreshold))
                    {
                        // End has been reached
                        usedScollerEvent = true;
                        showAllData = true;
                        initializeDataAsync();
                    }
                }
            }
        });
        setTitle("Notifications");
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.smart_notifications);
    }

    @Override
    public void initializeView() {
        // An empty or null list finishes the activity, and so does an empty result from the wider
        // query.
        if(unList != null && unList.size() > 0) {
            recList.setVisibility(View.VISIBLE);
            initContainer.setVisibility(View.GONE);
            List<UserNotification> notifications = new ArrayList<UserNotification>();
            notifications.addAll(unList);
            notificationAdapter.updateNotifications(notifications);

        }
        else {
            initContainer.setVisibility(View.GONE);
            this.finish();
        }

    }

    @Override
    protected void initializeData() {
        Date beginDate = null;
        Date endDate = null;
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                UserNotificationDao userNotificationDao = DaoFactory.getUserNotificationDao(connectionSource);
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
                // Without showAllData the window runs from one month before the end of today up to
                // the end of today.
                if (!showAllData) {
                    endDate = DateUtils.endOfDay(null);
                }
                if (!showAllData) {
                    beginDate = DateUtils.addMonths(endDate, -1);
                }
                unList = userNotificationDao.getNotificationsPendingUserInput(beginDate, endDate);
                // Removing through the iterator keeps the loop valid. A notification whose
                // transaction id finds no row is also deleted from the database, so later loads no
                // longer see it.
                for(Iterator<UserNotification> iter = unList.iterator(); iter.hasNext();) {
                    UserNotification n = iter.next();
                    UserTransaction t = userTransactionDao.queryForId(n.getTxnId());
                    if(t == null) {
                        iter.remove();
                        userNotificationDao.delete(n);
                        continue;
                    } else {
                        n.setLinkedTxn(t);
                    }
                    // A bank name with no cached match leaves the notification without a linked
                    // bank instead of failing.
                    Bank bank = DataCache.getInstance(context).getBanksByName().get(t.getBankName());
                    if (bank != null) {
                        n.setLinkedBank(bank);
                    }
                }
            }
            catch (Exception e) {
                // Failures are only logged: a failed query leaves unList as it was, and a failed
                // loop leaves it partly linked.
                Log.e("WhizLib", "error getting user accounts", e);
            }
        }
    }

    @Override
    protected boolean showActionViewFilter() {
        return true;
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        // With unList dropped, initializeView finishes the activity unless initializeData runs
        // again first.
        this.unList = null;
    }

    @Override
    public String getScreenName() {
        return "Notifications";
    }

}
