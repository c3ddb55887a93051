/*
 * One eagerly created shared instance stores the app's Tracker; getTracker returns null until
 * setTracker has been called.
 */
package com.branevex.analytics;

public class TrackerFactory { 
	private static TrackerFactory ourInstance = new TrackerFactory();
    private Tracker tracker ;

    public static TrackerFactory getInstance() {
		return ourInstance;
	}
	
	private TrackerFactory() {
	}

    public Tracker getTracker() {
        return tracker;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }
}
