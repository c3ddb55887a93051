package com.branevex.payments;

import android.view.animation.AnimationUtils;

import com.branevex.whizlib.R;

final class PaymentFormShakeThread extends Thread {

    final BillPayDetailsForm formHandler;

    PaymentFormShakeThread(BillPayDetailsForm formHandler) {
        this.formHandler = formHandler;
    }

    @Override
    public final void run() {
        this.formHandler.rootView.startAnimation(AnimationUtils.loadAnimation(this.formHandler.activity, R.anim.shake));
    }
}
