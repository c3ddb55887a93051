package com.branevex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rate rule of the sync as the framework runs SyncAdapter on requests that SyncUtils records:
 * two non-forced syncs an hour, six a day, and one forced full sync a day past both limits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncRateTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> syncs = new ArrayList<String>();
    private SyncAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // a registered user, ready for sync, whose daily forced sync has just run
        DataHelper helper = (DataHelper) BraneVexHelperManager.getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
        User user = new User();
        user.setId("u1");
        DaoFactory.getUserDao(helper.getConnectionSource()).createOrUpdate(user);
        Utils.putString(context, "user_id", "u1");
        Utils.putBoolean(context, "ready_for_sync", true);
        Utils.putLong(context, "lfs_time", System.currentTimeMillis());

        adapter = new SyncAdapter(context, true);
        adapter.setOnSyncFinishedEventListener(new SyncAdapter.OnSyncFinishedEventListener() {
            @Override
            public void logSyncEvent(String name, Bundle params) {
                syncs.add(params.getString("Type"));
            }
        });
    }

    @After
    public void tearDown() {
        BraneVexHelperManager.releaseHelper();
    }

    private void newDataSync() {
        SyncUtils.TriggerSyncNewDataOnly(context);
        adapter.onPerformSync(SyncUtils.getAccount(), new Bundle(), SyncUtils.CONTENT_AUTHORITY, null, new SyncResult());
    }

    @Test
    public void newDataSyncs_twoAnHourPass_theThirdIsDropped() {
        newDataSync();
        newDataSync();
        newDataSync();

        assertEquals(2, syncs.size());
        assertEquals("New Data", syncs.get(0));
        // the refused request is not kept for later
        assertFalse(Utils.getBoolean(context, Utils.PROPERTY_SYNC_NEW_DATA_ONLY, true));
    }

    @Test
    public void newDataSyncs_inNewHours_sixADayPass_theSeventhIsDropped() {
        int hour = DateUtils.getHourOfDay(new Date());
        for (int i = 0; i < 7; i++) {
            // each request comes in an hour of its own, so only the day's count limits it
            Utils.putLong(context, "sync_hour", (hour + 1) % 24);
            newDataSync();
        }

        assertEquals(6, syncs.size());
    }

    @Test
    public void theSameHourOnTheNextDay_theHourLimitStartsAgain() {
        newDataSync();
        newDataSync();
        // the two syncs ran at this hour yesterday
        Utils.putLong(context, "sync_day", DateUtils.startOfDay(DateUtils.addDays(new Date(), -1)).getTime());
        newDataSync();

        assertEquals(3, syncs.size());
    }

    @Test
    public void aDayAfterTheLastForcedSync_aFullSyncRunsPastTheLimits() {
        newDataSync();
        newDataSync();
        newDataSync();
        assertEquals(2, syncs.size());

        long lastForced = System.currentTimeMillis() - DAY;
        Utils.putLong(context, "lfs_time", lastForced);
        newDataSync();

        assertEquals(3, syncs.size());
        assertEquals("Full", syncs.get(2));
        assertTrue(Utils.getLong(context, "lfs_time", 0L) > lastForced);

        // the next forced sync is a day away again, so the hour's limit applies once more
        newDataSync();
        assertEquals(3, syncs.size());
    }
}
