package com.branevex.payments;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branevex.utils.StringUtils;

final class CaptchaWebViewClient extends WebViewClient {

    final CaptchaPaymentHandler captchaHandler;

    private boolean pageLoadFailed;

    CaptchaWebViewClient(CaptchaPaymentHandler captchaHandler) {
        this.captchaHandler = captchaHandler;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.pageLoadFailed = false;
        this.captchaHandler.progressBar.setVisibility(View.VISIBLE);
        this.captchaHandler.captchaImage.setVisibility(View.GONE);
        this.captchaHandler.payButton.setEnabled(false);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        final String pageTitle = view.getTitle();
        if (this.pageLoadFailed || (StringUtils.isNotEmpty(pageTitle) && pageTitle.toLowerCase().contains("404") && pageTitle.toLowerCase().contains("not found"))) {
            this.captchaHandler.progressBar.setVisibility(View.GONE);
            this.captchaHandler.captchaImage.setVisibility(View.GONE);
            this.captchaHandler.captchaImageFailed.setVisibility(View.VISIBLE);
            this.captchaHandler.captchaText.setVisibility(View.GONE);
            this.captchaHandler.payButton.setVisibility(View.GONE);
            this.captchaHandler.reloadCaptchaExisting.setVisibility(View.GONE);
        } else {
            this.captchaHandler.captchaImageFailed.setVisibility(View.GONE);
            this.captchaHandler.progressBar.setVisibility(View.GONE);
            this.captchaHandler.captchaImage.setVisibility(View.VISIBLE);
            this.captchaHandler.payButton.setEnabled(true);
            this.captchaHandler.captchaText.setVisibility(View.VISIBLE);
            this.captchaHandler.payButton.setVisibility(View.VISIBLE);
            this.captchaHandler.reloadCaptchaExisting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        this.pageLoadFailed = true;
        this.captchaHandler.captchaImageFailed.setVisibility(View.VISIBLE);
        this.captchaHandler.captchaImage.setVisibility(View.GONE);
        this.captchaHandler.progressBar.setVisibility(View.GONE);
        this.captchaHandler.captchaText.setVisibility(View.GONE);
        this.captchaHandler.payButton.setVisibility(View.GONE);
        this.captchaHandler.reloadCaptchaExisting.setVisibility(View.GONE);
    }
}
