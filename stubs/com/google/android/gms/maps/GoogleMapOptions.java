package com.google.android.gms.maps;

/** Stand-in for Google Maps' GoogleMapOptions (Play services are absent here): keeps its flag. */
public final class GoogleMapOptions {
    private boolean zOrderOnTop;

    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }
}
