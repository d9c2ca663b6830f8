/*
 * Stand-in for Google Play services (no served version has this API), written from this app's
 * calls. The location device and the map renderer are not rebuilt: 
 * the listener of location updates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
