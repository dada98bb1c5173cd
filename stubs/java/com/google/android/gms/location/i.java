package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' location settings result (shortened name i).
 */
public class i {
    private final Status status;
    private final boolean gpsUsable;

    i(Status status, boolean gpsUsable) {
        this.status = status;
        this.gpsUsable = gpsUsable;
    }

    /** The status: 0 when the settings meet the request, 6 when the user must change them. */
    public Status a() {
        return status;
    }

    /** Whether the GPS provider is usable. */
    public boolean b() {
        // A flag here; Play services returns a settings-states object.
        return gpsUsable;
    }
}
