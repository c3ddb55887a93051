package com.branevex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.ServerUtilities;
import com.branevex.Utils;
import com.branevex.activities.PhoneNumberVerificationActivity;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.start.ExpenseServerRule;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Phone verification against the expense server stand-in, as the "Refer and Earn" screen starts it:
 * PhoneNumberVerificationActivity sends name and number through PhoneVerificationService, the
 * server issues a code; a wrong code is refused, the issued one verifies the user.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationServiceServerTest {

	@Rule
	public final ExpenseServerRule server = new ExpenseServerRule();

	/** Runs the PhoneVerificationService the screen started, as Android would, and delivers its broadcast. */
	private static void runStartedService(Context context) {
		Intent intent = ((ShadowApplication) Shadow.extract((Application) context)).getNextStartedService();
		assertEquals(PhoneVerificationService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(PhoneVerificationService.class, intent).create().get().onHandleIntent(intent);
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
	}

	@Test
	public void issuedCodeVerifiesThePhoneAndAWrongCodeFails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		User user = ServerUtilities.registerUser(context, "phone@example.com", "1234");
		ConnectionSource cs = ((DataHelper) BraneVexHelperManager.getHelper(context,
				BraneVexHelperManager.defaultOpenHelperLoader)).getConnectionSource();
		DaoFactory.getUserDao(cs).create(user);
		Utils.putString(context, "user_id", user.getId());

		Activity activity = Robolectric.buildActivity(PhoneNumberVerificationActivity.class,
				new Intent(context, PhoneNumberVerificationActivity.class).putExtra("source", "Refer and Earn")).setup().get();
		((EditText) activity.findViewById(R.id.verify_name)).setText("Asha Rao");
		((EditText) activity.findViewById(R.id.verify_phone)).setText("98765 43210");
		activity.findViewById(R.id.verify_send_button).performClick();
		runStartedService(context);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.verify_code_container).getVisibility());
		String code = server.get().issuedCode("+919876543210");
		assertNotNull(code);

		((EditText) activity.findViewById(R.id.verify_code)).setText(code.equals("000000") ? "111111" : "000000");
		activity.findViewById(R.id.verify_code_button).performClick();
		runStartedService(context);
		assertEquals("Verification failed, please try again",
				((TextView) activity.findViewById(R.id.verify_status)).getText().toString());
		assertFalse(DaoFactory.getUserDao(cs).queryForId(user.getId()).isMobileVerified());

		((EditText) activity.findViewById(R.id.verify_code)).setText(code);
		activity.findViewById(R.id.verify_code_button).performClick();
		runStartedService(context);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, ((ShadowActivity) Shadow.extract(activity)).getResultCode());
		User stored = DaoFactory.getUserDao(cs).queryForId(user.getId());
		assertTrue(stored.isMobileVerified());
		assertEquals("+919876543210", stored.getPhoneNumber());
	}
}
