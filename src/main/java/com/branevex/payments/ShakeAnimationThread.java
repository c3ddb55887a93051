/*
 * Loads the shake animation and starts it on the handler's form view. run touches views, so it
 * must execute on the UI thread, for example through runOnUiThread.
 */
package com.branevex.payments;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.branevex.whizlib.R;

final class ShakeAnimationThread extends Thread {
  final NetBankingHandler handler;

  ShakeAnimationThread(NetBankingHandler handler) {
    this.handler = handler;
  }

  @Override
  public void run() {
    Animation shake = AnimationUtils.loadAnimation(handler.activity, R.anim.shake);
    handler.formView.startAnimation(shake);
  }
}
