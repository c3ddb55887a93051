package com.branevex.activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.payments.BasePaymentHandler;
import com.branevex.payments.BillPaymentForm;
import com.branevex.payments.PaymentHandlerCallback;
import com.branevex.payments.SimpleScriptHandler;
import com.branevex.payments.TimeoutPaymentHandler;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pays a bill inside the app ("WhizPay"). The bill comes from the "bill_id" extra, or a biller
 * from "biller" and its payment type from "type". The biller's payment template gives the form
 * ("details", keyed "0", "1", ...), the payment modes ("payment_modes": CC, DC, NB), the net
 * banking banks ("net_banking": name to codes), the biller's payment page ("hook_resource") and
 * the script run on each of its pages ("script"). Values typed in the form reach the scripts as
 * "#name#" placeholders. The page answers through the "PaymentBridge" object with JSON: a
 * "processor" to hand it to, or a final "status". The result code is one of Utils.PAYMENT_*.
 */
public class PaymentActivity extends BaseActivity implements PaymentHandlerCallback, TextView.OnEditorActionListener {

	private static final String TAG = "PaymentActivity";

	private BillPaymentForm paymentForm;
	private WebView paymentWebView;
	private View formContainer;
	private View errorView;
	private TextView errorText;
	private TextView messageBar;

	private UserBill userBill;
	private UserBiller userBiller;
	private JSONObject template;
	private final Bundle globals = new Bundle();
	private BasePaymentHandler currentHandler;
	private boolean nativeHandling = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Pay Bill");
		formContainer = findViewById(R.id.payment_form_container);
		errorView = findViewById(R.id.payment_error_view);
		errorText = (TextView) findViewById(R.id.payment_error_text);
		messageBar = (TextView) findViewById(R.id.payment_message_bar);
		paymentWebView = (WebView) findViewById(R.id.payment_webview);
		setupWebView();
		paymentForm = new BillPaymentForm(this, this, this);
		paymentForm.setupViews(getLayoutInflater(), (LinearLayout) formContainer, false);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void setupWebView() {
		paymentWebView.getSettings().setJavaScriptEnabled(true);
		paymentWebView.getSettings().setDomStorageEnabled(true);
		paymentWebView.addJavascriptInterface(new PaymentBridge(), "PaymentBridge");
		paymentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (nativeHandling && template != null) {
					String script = template.optString("script", null);
					if (StringUtils.isNotEmpty(script)) {
						injectScript(script);
					}
				}
			}
		});
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.payment_view);
	}

	@Override
	public String getScreenName() {
		return "Bill Pay";
	}

	@Override
	protected boolean showPinLock() {
		return false;
	}

	@Override
	protected void initializeData() {
		try {
			String billerId = getIntent().getStringExtra("biller");
			String paymentTypeId = getIntent().getStringExtra("type");
			String billId = getIntent().getStringExtra("bill_id");
			if (StringUtils.isNotEmpty(billId)) {
				userBill = DaoFactory.getUserBillDao(getConnection()).queryForId(Integer.valueOf(billId));
				if (userBill != null) {
					userBiller = DaoFactory.getUserBillerDao(getConnection()).queryForId(userBill.getUserBillerId());
				}
				if (userBiller != null) {
					billerId = userBiller.getBillerId();
					paymentTypeId = String.valueOf(userBiller.getBillerTypeId());
				}
			}
			if (StringUtils.isNotEmpty(billerId)) {
				PaymentTemplate paymentTemplate = DaoFactory.getPaymentTemplateDao(getConnection()).getTemplate(this, billerId, paymentTypeId);
				if (paymentTemplate != null && StringUtils.isNotEmpty(paymentTemplate.getTemplate())) {
					template = new JSONObject(paymentTemplate.getTemplate());
					globals.putString("biller_id", billerId);
					globals.putString("biller_name", paymentTemplate.getBillerName());
					globals.putString("biller_type_icon", paymentTemplate.getBillerIcon());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error loading the payment template", e);
			template = null;
		}
	}

	@Override
	public void initializeView() {
		if (template == null) {
			showErrorView("Payment not available", "This biller cannot be paid in the app yet.", 404);
			return;
		}
		if (paymentForm.isDataLoaded()) {
			return;
		}
		if (userBill != null) {
			globals.putString("amount", String.valueOf(userBill.getTotalAmount()));
			globals.putString("biller_log_id", String.valueOf(userBill.getId()));
		}
		if (userBiller != null) {
			globals.putString("user_biller_id", String.valueOf(userBiller.getId()));
			globals.putString("biller_account_id", userBiller.getBillerAccountId());
		}
		globals.putString("account_id_expr", template.optString("account_id_expr", ""));
		globals.putString("hook_resource", template.optString("hook_resource", null));
		ArrayList<String> modes = new ArrayList<String>();
		JSONArray modesArray = template.optJSONArray("payment_modes");
		for (int i = 0; modesArray != null && i < modesArray.length(); i++) {
			modes.add(modesArray.optString(i));
		}
		globals.putStringArrayList("payment_modes", modes);
		Map<String, String[]> netBankingBanks = new HashMap<String, String[]>();
		JSONObject banks = template.optJSONObject("net_banking");
		if (banks != null) {
			Iterator<String> names = banks.keys();
			while (names.hasNext()) {
				String name = names.next();
				JSONArray codes = banks.optJSONArray(name);
				String[] codeArray = new String[codes != null ? codes.length() : 0];
				for (int i = 0; i < codeArray.length; i++) {
					codeArray[i] = codes.optString(i);
				}
				netBankingBanks.put(name, codeArray);
			}
		}
		JSONObject details = template.optJSONObject("details");
		paymentForm.load(details != null ? details : new JSONObject(), globals, netBankingBanks);
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean isSaveEnabled() {
		return template != null && nativeHandling;
	}

	/**
	 * The toolbar's forward action moves the form one step on.
	 */
	@Override
	protected boolean onSaveMenuItemClicked() {
		paymentForm.goForward();
		return true;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
			paymentForm.goForward();
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (paymentForm != null && paymentForm.isDataLoaded() && paymentForm.goBack() != -1) {
			return;
		}
		cancelProcess(Utils.PAYMENT_RESULT_USER_CANCEL);
	}

	// ---------------------------------------------------------------- PaymentHandlerCallback

	/**
	 * Runs a script in the biller's page after putting the collected values in place of its
	 * "#name#" placeholders. Each value is escaped for a script string, and its '%' for the
	 * "javascript:" address, which the web view decodes before it runs the script.
	 */
	@Override
	public void injectScript(String script) {
		String filled = script;
		for (String key : globals.keySet()) {
			Object value = globals.get(key);
			if (value instanceof String) {
				String text = ((String) value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
						.replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
				filled = filled.replace(key.startsWith("#") ? key : "#" + key + "#", text);
			}
		}
		paymentWebView.loadUrl("javascript:" + filled);
	}

	@Override
	public void resumeRequest() {
		if (currentHandler != null) {
			currentHandler.resumeTimer();
		}
	}

	/**
	 * Starts the payment on the biller's page once the form has its values.
	 */
	@Override
	public void initiateRequest() {
		String hook = template != null ? template.optString("hook_resource", null) : null;
		if (StringUtils.isEmpty(hook)) {
			showErrorView("Payment failed", "The biller's payment page is not known.", 404);
			return;
		}
		showMessageBar("Processing request");
		paymentWebView.loadUrl(hook);
	}

	@Override
	public void setTitleText(String title) {
		setTitle(title);
	}

	@Override
	public void cancelProcess(int resultCode) {
		if (currentHandler != null) {
			currentHandler.onCancel();
		}
		Bundle params = new Bundle();
		params.putString("Biller", globals.getString("biller_name"));
		params.putInt("Result", resultCode);
		params.putString("Last Step", globals.getString("LAST_STEP"));
		logEvent("Bill Pay Result", params);
		setResult(resultCode);
		finish();
	}

	/**
	 * The biller's page takes over: the form is hidden and the page shown as it is.
	 */
	@Override
	public void abortNativeHandling() {
		nativeHandling = false;
		formContainer.setVisibility(View.GONE);
		paymentWebView.setVisibility(View.VISIBLE);
		messageBar.setVisibility(View.GONE);
		supportInvalidateOptionsMenu();
	}

	@Override
	public void showErrorView(String title, String message, int code) {
		formContainer.setVisibility(View.GONE);
		messageBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		setTitle(title);
		errorText.setText(StringUtils.isNotEmpty(message) ? message : title);
		Log.w(TAG, "payment error " + code + ": " + title);
	}

	@Override
	public void showMessageBar(String message) {
		messageBar.setText(message);
		messageBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void updateGlobals(Bundle bundle) {
		globals.putAll(bundle);
	}

	/**
	 * Hands an answer of the biller's page to its processor, or ends the payment on a final
	 * "status".
	 */
	final void handlePageResponse(JSONObject response) {
		String status = response.optString("status", null);
		if (StringUtils.isNotEmpty(status)) {
			cancelProcess("success".equalsIgnoreCase(status) ? Utils.PAYMENT_RESULT_DONE_SUCCESS : Utils.PAYMENT_RESULT_DONE_FAILED);
			return;
		}
		String processor = response.optString("processor", "");
		if (currentHandler != null) {
			currentHandler.onCancel();
		}
		if ("CAPTCHA_HANDLER".equalsIgnoreCase(processor)) {
			messageBar.setVisibility(View.GONE);
			currentHandler = paymentForm.showCaptcha(processor, globals);
		} else if ("TimeoutProcessor".equalsIgnoreCase(processor)) {
			currentHandler = new TimeoutPaymentHandler(this, this, globals);
		} else if ("SimpleScriptProcessor".equalsIgnoreCase(processor)) {
			currentHandler = new SimpleScriptHandler(this, this, globals);
		} else {
			abortNativeHandling();
			return;
		}
		if (currentHandler != null) {
			currentHandler.handleResponse(response);
		}
	}

	/**
	 * Whether the page now shown is on the same scheme and host as the biller's payment page.
	 */
	private boolean isOnPaymentPage() {
		String hook = template != null ? template.optString("hook_resource", null) : null;
		String current = paymentWebView.getUrl();
		if (StringUtils.isEmpty(hook) || current == null) {
			return false;
		}
		Uri hookUri = Uri.parse(hook);
		Uri pageUri = Uri.parse(current);
		return hookUri.getHost() != null && hookUri.getHost().equalsIgnoreCase(pageUri.getHost())
				&& hookUri.getScheme() != null && hookUri.getScheme().equalsIgnoreCase(pageUri.getScheme());
	}

	/**
	 * What the biller's page calls; answers come on a background thread and are handled on the
	 * UI thread. Answers from pages other than the biller's payment page are ignored.
	 */
	final class PaymentBridge {
		@JavascriptInterface
		public void onResponse(final String json) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (!isOnPaymentPage()) {
							Log.w(TAG, "response ignored from a page other than the payment page");
							return;
						}
						handlePageResponse(new JSONObject(json));
					} catch (Exception e) {
						Log.e(TAG, "bad response from the payment page", e);
						abortNativeHandling();
					}
				}
			});
		}
	}
}
