/*
 * Shows a grid of bill-payment buttons that each lead to PaymentActivity. Every button calls
 * launchPaymentActivityForBiller with a fixed biller id and a type code, which logs an analytics
 * event and then starts the payment screen. An options-menu item, matched by its title text,
 * re-imports payment templates from a JSON file in storage into the database.
 */
package com.branevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.PaymentTemplateDao;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.utils.CryptoUtil;
import com.branevex.whizlib.R;

public class PaymentCarousel extends BaseActivity {

	private String TAG = "PaymentCarousel";

	@Override
	protected void initContentView() {
		setContentView(R.layout.payment_carousel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Several buttons share one biller id and differ only by type code. For example, the first
		// four pass the same id with types "4", "2", "5" and "3".
		findViewById(R.id.pay_airtel_mobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dee5ba6346a", "4");
			}
		});

		findViewById(R.id.pay_airtel_dongle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dee5ba6346a", "2");
			}
		});

		findViewById(R.id.pay_airtel_landline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dee5ba6346a", "5");
			}
		});

		findViewById(R.id.pay_airtel_broadband).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dee5ba6346a", "3");
			}
		});

		findViewById(R.id.pay_bsnl_landline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486dfd59bb3496", "5");
			}
		});

		findViewById(R.id.pay_docomo_mobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486df42a163493", "4");
			}
		});

		findViewById(R.id.pay_docomo_dongle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486df42a163493", "2");
			}
		});

		findViewById(R.id.pay_vodafone_mobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486df728d13494", "4");
			}
		});

		findViewById(R.id.pay_vodafone_dongle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486df728d13494", "2");
			}
		});

		findViewById(R.id.pay_idea_mobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPaymentActivityForBiller("2c9f8f2c4858fbf001486e06d05e34af", "4");
			}
	});

	}

	/**
	 * Logs a "Bill Pay" event before starting the activity, so the event is recorded even if the
	 * payment screen fails to open. The analytics bundle keys ("source", "Mode", "Biller") are
	 * separate from the lowercase intent extra keys "biller" and "type".
	 */
	final void launchPaymentActivityForBiller(String biller, String type) {

		Bundle bundle = new Bundle();

		bundle.putString("source", "Payment-Carousel");
		bundle.putString("Mode", "WhizPay");
		bundle.putString("Biller", "Test");

		logEvent("Bill Pay", bundle);

		Intent intent = new Intent(context, PaymentActivity.class);
		intent.putExtra("biller", biller);
		intent.putExtra("type", type);
		this.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title string added here is the only thing onOptionsItemSelected uses to recognise
		// this item. The two literals must stay identical, ignoring case.
		menu.add("Reload Payment Templates");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret = false;

		// Checks for a null title first so that items without a title fall through to super
		// instead of throwing.
		if (item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase("Reload Payment Templates")) {
			reloadPaymentTemplatesFromJson();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * Any exception is caught, logged and shown as a toast, so a bad file never crashes the
	 * screen. Templates are written one at a time with no surrounding transaction. If the third
	 * createOrUpdate throws, the first two remain stored.
	 */
	private void reloadPaymentTemplatesFromJson() {

		try {
			PaymentTemplate[] paymentTemplates = CryptoUtil.loadObject(storage, "payment_templates.json", PaymentTemplate[].class);
			// A null result from loadObject is treated as nothing to import and leaves the
			// database untouched.
			if (paymentTemplates != null) {
				PaymentTemplateDao dao = DaoFactory.getPaymentTemplateDao(getConnection());
				for (PaymentTemplate t : paymentTemplates) {
					// createOrUpdate inserts new templates and overwrites existing ones, so
					// repeating the reload does not duplicate rows.
					dao.createOrUpdate(t);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not reload payment templates", e);
			Toast.makeText(this, "Could not reload payment templates", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public String getScreenName() {
		return "Payment Carousel";
	}
}
