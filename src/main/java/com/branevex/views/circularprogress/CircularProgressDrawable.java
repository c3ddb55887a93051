/*
 * Paints a progress ring: a full track circle, then a secondary arc, then a primary arc on top,
 * both arcs starting at twelve o'clock. Two percentage values in a shared sparse array drive the
 * arcs. setVisible with restart builds an animator set once, cancels it and posts a delayed start.
 * The two update listeners then write each animated value into the array and invalidate, and draw
 * converts each percentage to degrees. The drawable's alpha is multiplied into each color's own
 * alpha.
 */
package com.branevex.views.circularprogress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.animation.AnticipateOvershootInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws an animated circular progress ring.
 */
public final class CircularProgressDrawable extends Drawable {

    /**
     * Package-visible so the delayed starter can start it; stays null until the first restart.
     */
    Animator animator;
    /**
     * Key 0 holds the primary percentage and key 1 the secondary; each listener writes its key and
     * draw reads both.
     */
    SparseArray<Float> values;
    private ProgressStyle style;
    private List<ProgressSegment> segments;
    private float radius;
    private float scale;
    private float strokeWidth;
    private float gap;
    private Paint paint;
    private int alpha = 255;
    private RectF arcBounds;

    public CircularProgressDrawable(ProgressStyle style, float scale) {
        this.style = style;
        this.scale = 0.9f; // fixed value; the scale argument is not used
        // The single segment carries the style's primary and track colors; draw reads the
        // secondary color from the style directly.
        this.segments = Arrays.asList(
                new ProgressSegment(
                        style.primarySweep,
                        "",
                        style.primaryColor,
                        style.trackColor
                )
        );
        this.arcBounds = new RectF();
        this.paint = new Paint();
        paint.setAntiAlias(true);
        // values stays null unless both style and segments exist, and draw paints nothing while it
        // is null.
        if (this.style != null && this.segments != null) {
            this.values = new SparseArray<>();
            this.values.put(0, 0.0f); // Primary Progress
            this.values.put(1, 0.0f); // Secondary Progress
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * With restart true, the animation replays from zero after a 500 ms delay. The first restart
     * builds both 800 ms animators, and later restarts reuse them. Each animator runs from 0 to
     * its style sweep, and the anticipate-overshoot interpolator briefly takes the value below 0
     * and past the target before it settles.
     */
    @Override
    public final boolean setVisible(boolean visible, boolean restart) {
        boolean res = super.setVisible(visible, restart);
        if (restart) {
            if (this.animator == null) {
                AnimatorSet set = new AnimatorSet();
                List<Animator> animators = new ArrayList<>();
                ValueAnimator primary = ValueAnimator.ofFloat(0, this.style.primarySweep);
                ValueAnimator secondary = ValueAnimator.ofFloat(0, this.style.secondarySweep);
                primary.addUpdateListener(new PrimaryProgressListener(this));
                primary.setInterpolator(new AnticipateOvershootInterpolator());
                primary.setDuration(800L);
                animators.add(primary);
                secondary.addUpdateListener(new SecondaryProgressListener(this));
                secondary.setInterpolator(new AnticipateOvershootInterpolator());
                secondary.setDuration(800);
                animators.add(secondary);
                set.playTogether(animators);
                this.animator = set;
            }
            // Cancelling first stops a run already in progress before the delayed start replays
            // it.
            this.animator.cancel();
            // The no-argument Handler binds to the calling thread's looper, so this path needs a
            // looper thread, normally the main thread.
            new Handler().postDelayed(new AnimationStarter(this), 500L);
        }
        return res;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect rect = getBounds();
        int minDim = Math.min(rect.height(), rect.width());
        // Worked example with scale 0.9 and 200 by 200 bounds: the radius is 90 and the stroke
        // width is (200 - 180) / 1.5 = 13.3. The arc square reaches 90 / 1.35 + 13.3 = 80 from the
        // centre on each side, giving a 160 pixel square inside the bounds.
        this.radius = (minDim * this.scale) / 2f;
        if (values != null) { // only draw if we have everything we need
            strokeWidth = (minDim - this.radius * 2) / 1.5f;
            gap = strokeWidth * 0.25f;
            float insetLeft, insetTop, insetRight, insetBottom;
            // Each segment repaints the whole ring in its colors; the constructor builds only one
            // segment, so the ring is drawn once.
            for (ProgressSegment segment : this.segments) {
                Rect bounds = getBounds();
                insetLeft = (bounds.centerX() - (this.radius / 1.35f) - strokeWidth);
                insetTop = (bounds.centerY() - (this.radius / 1.35f) - strokeWidth);
                insetRight = (bounds.centerX() + (this.radius / 1.35f) + strokeWidth);
                insetBottom = (bounds.centerY() + (this.radius / 1.35f) + strokeWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                arcBounds.set(insetLeft - 0f, insetTop - 0f, insetRight + 0f, insetBottom + 0f);
                // setColor replaces the paint's alpha with the color's own, so the drawable alpha
                // is multiplied in after each setColor; a color alpha of 255 with a drawable alpha
                // of 128 gives 128.
                paint.setColor(segment.getTrackColor());
                paint.setAlpha(paint.getAlpha() * this.alpha / 255);
                canvas.drawArc(arcBounds, 0f, 360f, false, paint);
                paint.setColor(this.style.secondaryColor);
                paint.setAlpha(paint.getAlpha() * this.alpha / 255);
                // Values are percentages at 3.6 degrees each, so 25 sweeps 90 degrees clockwise
                // from the top.
                canvas.drawArc(arcBounds, -90f, values.get(1) * 3.6f, false, paint);
                paint.setColor(segment.getPrimaryColor());
                paint.setAlpha(paint.getAlpha() * this.alpha / 255);
                // Drawn last so the primary arc covers the secondary arc where they overlap.
                canvas.drawArc(arcBounds, -90f, values.get(0) * 3.6f, false, paint);
            }
        }
    }
}
