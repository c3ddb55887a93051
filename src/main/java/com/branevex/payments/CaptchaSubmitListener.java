package com.branevex.payments;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

final class CaptchaSubmitListener implements View.OnClickListener {

    final CaptchaPaymentHandler captchaHandler;

    CaptchaSubmitListener(CaptchaPaymentHandler captchaHandler) {
        this.captchaHandler = captchaHandler;
    }

    @Override
    public final void onClick(View v) {
        final String text = captchaHandler.captchaText.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            captchaHandler.captchaText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_error, 0);
            Utils.showErrorToast(this.captchaHandler.activity, "Please enter exact text in image.", Toast.LENGTH_LONG);
            this.captchaHandler.activity.runOnUiThread(new CaptchaShakeThread(this.captchaHandler));
        } else {
            final Bundle bundle = new Bundle();
            bundle.putString("#captcha_text#", text);
            this.captchaHandler.paymentCallback.updateGlobals(bundle);
            if (StringUtils.isNotEmpty(captchaHandler.script)) {
                this.captchaHandler.paymentCallback.injectScript(captchaHandler.script);
            }
            this.captchaHandler.paymentCallback.resumeRequest();

            final Bundle eventBundle = new Bundle();
            eventBundle.putString("Biller", captchaHandler.billerName);
            eventBundle.putString("Direction", "Forward");
            this.captchaHandler.activity.logEvent("Bill Pay Captcha", eventBundle);
        }
    }
}
