/*
 * Update listener for the primary animator: it stores each animated value under key 0 in the
 * drawable's value array and invalidates the drawable so draw repaints the primary arc.
 */
package com.branevex.views.circularprogress;

import android.animation.ValueAnimator;

final class PrimaryProgressListener implements ValueAnimator.AnimatorUpdateListener {
    final CircularProgressDrawable owner;

    PrimaryProgressListener(CircularProgressDrawable owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        owner.values.put(0, (Float) animation.getAnimatedValue()); // (index, value)
        owner.invalidateSelf();
    }
}
