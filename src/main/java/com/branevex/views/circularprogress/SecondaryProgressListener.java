/*
 * Update listener for the secondary animator: it stores each animated value under key 1 in the
 * drawable's value array and invalidates the drawable so draw repaints the secondary arc.
 */
package com.branevex.views.circularprogress;

import android.animation.ValueAnimator;

final class SecondaryProgressListener implements ValueAnimator.AnimatorUpdateListener {
    final CircularProgressDrawable owner;

    SecondaryProgressListener(CircularProgressDrawable owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        owner.values.put(1, (Float) animation.getAnimatedValue()); // (index, value)
        owner.invalidateSelf();
    }
}
