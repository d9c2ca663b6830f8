/*
 * Stand-in for Google Play services (no served version has this API), written from this app's
 * calls. The location device and the map renderer are not rebuilt: 
 * this is the result of a failed connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
