package com.branevex.payments;

import android.view.animation.AnimationUtils;

import com.branevex.whizlib.R;

final class CaptchaShakeThread extends Thread {

    final CaptchaPaymentHandler captchaHandler;

    CaptchaShakeThread(CaptchaPaymentHandler captchaHandler) {
        this.captchaHandler = captchaHandler;
    }

    @Override
    public final void run() {
        this.captchaHandler.captchaView.startAnimation(AnimationUtils.loadAnimation(this.captchaHandler.activity, R.anim.shake));
    }
}
