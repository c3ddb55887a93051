package com.branevex.payments;

import android.view.animation.AnimationUtils;

import com.branevex.whizlib.R;

final class SavedCardShakeThread extends Thread {

    final SavedCardsHandler savedCardsHandler;

    SavedCardShakeThread(SavedCardsHandler handler) {
        this.savedCardsHandler = handler;
    }

    @Override
    public final void run() {
        this.savedCardsHandler.rootView.startAnimation(AnimationUtils.loadAnimation(this.savedCardsHandler.activity, R.anim.shake));
    }
}
