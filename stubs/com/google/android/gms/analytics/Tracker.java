// Stand-in for Google Analytics' Tracker: keeps its settings and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    private final String mTrackingId;
    private boolean mAutoActivityTracking;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }
}
