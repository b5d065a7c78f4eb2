// Stand-in for Google Play services analytics: a hit is written to the log instead of being sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        System.out.println("Analytics " + trackingId + " " + hit);
    }
}
