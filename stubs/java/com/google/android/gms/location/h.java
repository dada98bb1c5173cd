package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' location settings request (shortened name h): the location
 * requests whose needs the device's settings must meet. Built with h.a.
 */
public class h {
    final List<LocationRequest> requests;
    /**
     * Stored but read by no check here; Play services uses it for its settings prompt.
     */
    final boolean alwaysShow;

    h(List<LocationRequest> requests, boolean alwaysShow) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
    }

    public static class a {
        private final List<LocationRequest> requests = new ArrayList<LocationRequest>();
        private boolean alwaysShow;

        /** Adds a location request. */
        public a a(LocationRequest request) {
            requests.add(request);
            return this;
        }

        /** Sets whether the prompt is always shown. */
        public a a(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        /** Builds the settings request. */
        public h a() {
            return new h(requests, alwaysShow);
        }
    }
}
