package com.branevex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.branevex.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The server switches BaseClient takes from every response's headers.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseClientResponseHeadersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void handle(String... headers) throws Exception {
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        for (int i = 0; i < headers.length; i += 2) {
            response.addHeader(headers[i], headers[i + 1]);
        }
        Method method = BaseClient.class.getDeclaredMethod("handleResponseHeaders", HttpResponse.class);
        method.setAccessible(true);
        method.invoke(new BaseClient(context, null), response);
    }

    @Test
    public void emptyFlags_payDefaultsOnAndNewSmsSyncDefaultsOff() throws Exception {
        Utils.putBoolean(context, "whiz_pay_enabled", false);
        Utils.putBoolean(context, "sync_new_sms", true);

        handle("X-MV-Whiz-Pay-Enabled", "", "X-MV-Sync-New-SMS-Enabled", "");

        assertTrue(Utils.getBoolean(context, "whiz_pay_enabled", false));
        assertFalse(Utils.getBoolean(context, "sync_new_sms", true));
    }

    @Test
    public void latestVersion_isStoredOnlyWhenNumericAndNewer() throws Exception {
        int installed = Utils.getAppVersion(context);

        handle("X-MV-Latest-App-Version", "not-a-number", "X-MV-Whiz-Pay-Enabled", "FALSE");
        assertEquals(-1, Utils.getInt(context, "moneyview.version.latest", -1));
        // a bad version value does not stop the other headers
        assertFalse(Utils.getBoolean(context, "whiz_pay_enabled", true));

        handle("X-MV-Latest-App-Version", String.valueOf(installed));
        assertEquals(-1, Utils.getInt(context, "moneyview.version.latest", -1));

        handle("X-MV-Latest-App-Version", String.valueOf(installed + 1));
        assertEquals(installed + 1, Utils.getInt(context, "moneyview.version.latest", -1));
    }
}
