package com.branevex.payments;

import android.view.animation.AnimationUtils;

import com.branevex.whizlib.R;

final class NewCardShakeThread extends Thread {

    final NewCardHandler handler;

    NewCardShakeThread(NewCardHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.rootView.startAnimation(AnimationUtils.loadAnimation(this.handler.activity, R.anim.shake));
    }
}
