/*
 * Mutable public settings for the ring: two sweeps and three colors. The sweeps are percentages,
 * because the drawable multiplies them by 3.6 to get degrees, so 100 fills the ring.
 */
package com.branevex.views.circularprogress;

public final class ProgressStyle {
    public float primarySweep;
    public float secondarySweep;
    public int primaryColor;
    public int secondaryColor;
    public int trackColor;

    public ProgressStyle(int myProgress, int secondaryProgress, int primaryColor, int secondaryColor, int trackColor) {
        this.primarySweep = myProgress;
        this.secondarySweep = secondaryProgress;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.trackColor = trackColor;
    }
}
