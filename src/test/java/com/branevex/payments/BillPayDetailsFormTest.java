package com.branevex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.branevex.Utils;
import com.branevex.whizlib.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillPayDetailsFormTest {

	private static final String CARD = "4111111111111111";

	private static View form(Context context, BillPayDetailsForm[] holder) throws Exception {
		View view = LayoutInflater.from(context).inflate(R.layout.bill_payment_form_details, null);
		JSONObject fields = new JSONObject().put("0", new JSONObject().put("scriptVar", "#cc_number#"));
		Bundle globals = new Bundle();
		globals.putString("user_biller_id", "7");
		holder[0] = new BillPayDetailsForm(null, view, fields, globals, null);
		return view;
	}

	/** Paying a card bill for a saved biller keeps the card number off plain preferences, yet the next payment is prefilled. */
	@Test
	public void cardNumberIsNotStoredInPlainTextButStillPrefills() throws Exception {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		BillPayDetailsForm[] form = new BillPayDetailsForm[1];
		View view = form(context, form);
		((EditText) view.findViewById(R.id.pay_details_cc_number)).setText(CARD);
		assertNotNull(form[0].buildBundle());

		for (String key : new String[] { "#cc_number#", "#cc_number_1#", "#cc_number_2#", "#cc_number_3#", "#cc_number_4#" }) {
			String stored = Utils.getString(context, "7_" + key, "");
			assertFalse(key, stored.isEmpty());
			assertFalse(key, CARD.contains(stored));
		}

		view = form(context, form);
		assertEquals(CARD, ((EditText) view.findViewById(R.id.pay_details_cc_number)).getText().toString());
	}

	/** A card number remembered before it was stored encrypted still prefills the form. */
	@Test
	public void cardNumberStoredUnencryptedStillPrefills() throws Exception {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		Utils.putString(context, "7_#cc_number#", CARD);
		View view = form(context, new BillPayDetailsForm[1]);
		assertEquals(CARD, ((EditText) view.findViewById(R.id.pay_details_cc_number)).getText().toString());
	}
}
