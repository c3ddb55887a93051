/*
 * Immutable holder for one ring segment's settings. Its two getters expose the primary and track
 * colors, which the drawable reads to paint the primary arc and the full background circle.
 */
package com.branevex.views.circularprogress;

import android.graphics.drawable.Drawable;

public final class ProgressSegment {
    private float scale;
    private String label;
    private int primaryColor;
    private int trackColor;
    private Drawable background;

    public ProgressSegment(float scale, String label, int primaryColor, int trackColor) {
        this.scale = scale;
        this.label = label;
        this.primaryColor = primaryColor;
        this.trackColor = trackColor;
        this.background = null;
    }

    public final int getPrimaryColor() {
        return this.primaryColor;
    }

    public final int getTrackColor() {
        return this.trackColor;
    }
}
