/*
 * Runnable that the drawable posts with a delay; it starts the drawable's animator, which
 * setVisible assigns before posting.
 */
package com.branevex.views.circularprogress;

final class AnimationStarter implements Runnable {
    final CircularProgressDrawable owner;

    AnimationStarter(CircularProgressDrawable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.animator.start();
    }
}
