package com.branevex.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.branevex.Utils;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.User;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Version patches run on whizlib.db as PatchManager runs them (context, connection and user set,
 * then apply()).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatchersTest {

    private Application app;
    private DataHelper helper;
    private ConnectionSource cs;

    @Before
    public void openDatabase() {
        for (int i = 0; i < 1000; i++) {
            BraneVexHelperManager.releaseHelper();
        }
        app = RuntimeEnvironment.getApplication();
        helper = (DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader);
        helper.clearDatabase();
        cs = helper.getConnectionSource();
    }

    @After
    public void closeDatabase() {
        helper.clearDatabase();
        BraneVexHelperManager.releaseHelper();
    }

    private void apply(BasePatcher patcher, Context context, User user) {
        patcher.setContext(context);
        patcher.setConnection(cs);
        patcher.setUser(user);
        patcher.apply();
    }

    /** The app as an installation whose assets hold no payment_templates.json. */
    private Context withoutTemplatesFile() {
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
    }

    @Test
    public void paymentTemplateReloadKeepsTheStoredTemplatesWhenTheFileCannotBeRead() throws Exception {
        PaymentTemplateDao dao = DaoFactory.getPaymentTemplateDao(cs);
        PaymentTemplate stored = new PaymentTemplate();
        stored.setId("t1");
        stored.setBillerName("City Power");
        dao.create(stored);

        for (BasePatcher patcher : new BasePatcher[] { new PatcherV40(), new PatcherV42(), new PatcherV43(), new PatcherV48() }) {
            apply(patcher, withoutTemplatesFile(), null);
            assertEquals(patcher.getClass().getSimpleName(), 1, dao.countOf());
        }

        // with the file there, the reload replaces them
        apply(new PatcherV42(), app, null);
        assertTrue(dao.countOf() > 0);
        assertEquals(null, dao.queryForId("t1"));
    }

    @Test
    public void verifiedUserLosesThePlaceholderNamesInTheDatabase() throws Exception {
        Utils.putString(app, "my_phone_number", "+919876543210");
        Utils.putString(app, "my_name", "Asha Rao");
        Utils.putBoolean(app, "phone_synced", true);
        Utils.putBoolean(app, "phone_verified", true);
        User user = new User();
        user.setId("u1");
        user.setFirstName("First");
        user.setLastName("last");
        user.setMobileVerified(true);
        DaoFactory.getUserDao(cs).create(user);

        apply(new PatcherV44(), app, DaoFactory.getUserDao(cs).queryForId("u1"));

        User stored = DaoFactory.getUserDao(cs).queryForId("u1");
        assertEquals("", stored.getFirstName());
        assertEquals("", stored.getLastName());
        assertTrue(stored.isMobileVerified());
    }
}
