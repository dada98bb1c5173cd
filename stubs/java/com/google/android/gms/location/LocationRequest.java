package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: priority (100 is high accuracy), interval and
 * fastest interval in milliseconds.
 */
public class LocationRequest {
    int priority;
    long interval;
    long fastestInterval;

    /** Creates a request. */
    public static LocationRequest a() {
        // Fields start at zero; the Play services create sets balanced priority and an hour's
        // interval.
        return new LocationRequest();
    }

    /** Sets the priority. */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** Sets the interval. */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** Sets the fastest interval. */
    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }
}
