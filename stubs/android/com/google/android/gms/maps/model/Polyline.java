/*
 * Stand-in for Google Play services (no served version has this API), written from this app's
 * calls. The location device and the map renderer are not rebuilt: 
 * a line drawn on the map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;

    Polyline(PolylineOptions options) {
        this.options = options;
    }

    public static Polyline of(PolylineOptions options) {
        return new Polyline(options);
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }
}
