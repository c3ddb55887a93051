package com.branevex.payments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.views.EditTextFocusListener;
import com.branevex.whizlib.R;

import org.json.JSONObject;

public final class CaptchaPaymentHandler extends BasePaymentHandler implements PaymentFormValidator {

    EditText captchaText;
    View captchaView;
    View captchaImageFailed;
    ProgressBar progressBar;
    Button payButton;
    WebView captchaImage;
    View reloadCaptchaExisting;
    private String inputText;
    String hookUrl;
    String script;
    PaymentHandlerCallback paymentCallback;
    Bundle captchaBundle;

    public CaptchaPaymentHandler(BaseActivity activity, View captchaView, PaymentHandlerCallback callback, Bundle bundle, TextView.OnEditorActionListener editorActionListener) {
        super(activity, callback, bundle);
        this.title = "Enter Captcha";
        this.captchaBundle = bundle;
        this.captchaView = captchaView;
        this.paymentCallback = callback;
        this.captchaImage = (WebView) this.captchaView.findViewById(R.id.pay_details_captcha_image);
        this.captchaImageFailed = this.captchaView.findViewById(R.id.pay_details_captcha_image_failed);
        this.captchaText = (EditText) this.captchaView.findViewById(R.id.pay_details_captcha_text);
        this.captchaText.setOnFocusChangeListener(new EditTextFocusListener(this.captchaText, null, this.activity));
        this.progressBar = (ProgressBar) this.captchaView.findViewById(R.id.progress_bar);
        this.payButton = (Button) this.captchaView.findViewById(R.id.pay_securely_button);
        this.progressBar.setVisibility(View.VISIBLE);
        this.captchaImage.setVisibility(View.GONE);
        this.captchaImageFailed.setVisibility(View.GONE);
        this.captchaText.setOnEditorActionListener(editorActionListener);
        this.captchaImage.setWebViewClient(new CaptchaWebViewClient(this));
        this.payButton.setOnClickListener(new CaptchaSubmitListener(this));
        this.reloadCaptchaExisting = this.captchaView.findViewById(R.id.reload_captcha_existing);
        final CaptchaReloadListener reloadListener = new CaptchaReloadListener(this);
        this.captchaView.findViewById(R.id.reload_captcha).setOnClickListener(reloadListener);
        this.reloadCaptchaExisting.setOnClickListener(reloadListener);
    }

    @Override
    public final void handleResponse(JSONObject jsonObject) {
        try {
            this.hookUrl = this.captchaBundle.getString("hook_resource");
            this.captchaText.setText("");
            this.script = jsonObject.has("script") ? jsonObject.getString("script") : null;
            try {
                if (jsonObject.has("maxCaptchaLength")) {
                    final int len = Integer.parseInt(jsonObject.getString("maxCaptchaLength"));
                    if (len > 0) {
                        captchaText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
                    }
                }
            } catch (Exception ex) {
                // ignore
            }
            this.captchaText.setVisibility(View.GONE);
            this.payButton.setVisibility(View.GONE);
            this.captchaImage.loadUrl(hookUrl);
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final boolean isValid() {
        this.payButton.performClick();
        return true;
    }

    @Override
    public final String getInputText() {
        return this.inputText;
    }

    public final void setInputText(String string) {
        this.inputText = string;
    }
}
