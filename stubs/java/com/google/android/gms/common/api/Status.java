package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

/**
 * Stand-in for Play services' Status: a status code, and for code 6 (resolution required) the
 * prompt that lets the user change the device's location settings.
 */
public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** The status code: 0 success, 6 resolution required. */
    public int f() {
        return statusCode;
    }

    /**
     * Starts the resolution, the location source settings screen, whose result comes back to the
     * activity's onActivityResult under requestCode.
     */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Starts the settings screen whatever the code; Play services sends the status's own
        // resolution intent instead.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
