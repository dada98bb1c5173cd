package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;

/**
 * Stand-in for Play services' location services (shortened name g): the API a client adds (a)
 * and the settings API (d). The settings check reads the device's providers from the
 * LocationManager of the client's Context.
 */
public class g {
    public static final String a = "LocationServices.API";
    public static final SettingsApi d = new SettingsApi();

    public static class SettingsApi {
        /**
         * Checks the device's location settings against the request: a request of priority 100
         * (high accuracy) needs the GPS provider. Met gives status 0, not met status 6.
         */
        public PendingResult a(c client, h request) {
            LocationManager locationManager = (LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean gpsUsable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean met = true;
            // Only priority 100 can fail here; Play services also checks network location for
            // other priorities.
            for (LocationRequest locationRequest : request.requests) {
                if (locationRequest.priority == 100 && !gpsUsable) {
                    met = false;
                }
            }
            return new PendingResult(new i(new Status(met ? 0 : 6), gpsUsable));
        }
    }

    /** A settings result, handed to the callback when one is set. */
    public static class PendingResult {
        private final i result;

        PendingResult(i result) {
            this.result = result;
        }

        public void a(com.google.android.gms.common.api.g<i> callback) {
            // Calls back at once; Play services delivers the result later.
            callback.a(result);
        }
    }
}
