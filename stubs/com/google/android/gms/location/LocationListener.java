/*
 * Stand-in for Play services' LocationListener (com.google.android.gms.location): receives the fixes
 * FusedLocationApi.requestLocationUpdates delivers.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
