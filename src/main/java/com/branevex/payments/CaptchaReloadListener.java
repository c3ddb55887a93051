package com.branevex.payments;

import android.view.View;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.utils.StringUtils;

import java.util.List;

final class CaptchaReloadListener implements View.OnClickListener {

    final CaptchaPaymentHandler captchaHandler;

    CaptchaReloadListener(CaptchaPaymentHandler captchaHandler) {
        this.captchaHandler = captchaHandler;
    }

    @Override
    public final void onClick(View v) {
        this.captchaHandler.reloadCaptchaExisting.setVisibility(View.VISIBLE);
        this.captchaHandler.captchaImageFailed.setVisibility(View.GONE);
        this.captchaHandler.captchaImage.setVisibility(View.VISIBLE);
        String captchaReloadCSV = captchaHandler.captchaBundle.getString("captcha_reload_method");

        if (StringUtils.isEmpty(captchaReloadCSV)) {
            captchaHandler.captchaImage.reload();
        } else {
            final List<String> captchaReloadMethod = Utils.csvToList(captchaReloadCSV);

            // Each entry is "<url part>:<reload method>"
            for (String eachReloadMethod : captchaReloadMethod) {
                String[] split = eachReloadMethod.split(":");
                if (captchaHandler.hookUrl.toLowerCase().contains(split[0].trim().toLowerCase())) {
                    if (split[1].trim().equalsIgnoreCase("PAGE-RELOAD")) {
                        this.captchaHandler.paymentCallback.initiateRequest();
                    } else if (split[1].trim().equalsIgnoreCase("NORMAL")) {
                        captchaHandler.captchaImage.reload();
                    } else {
                        Utils.showErrorToast(this.captchaHandler.activity, "Invalid captcha reload method", Toast.LENGTH_LONG);
                    }
                }
            }

        }
    }
}
