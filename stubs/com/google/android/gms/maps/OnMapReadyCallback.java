package com.google.android.gms.maps;

/** Stand-in for Google Maps' OnMapReadyCallback (Play services are absent here): gets the map once it is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
