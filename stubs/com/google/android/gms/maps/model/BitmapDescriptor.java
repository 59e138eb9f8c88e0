package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' BitmapDescriptor (Play services are absent here): a default pin of a hue, or a drawable. */
public final class BitmapDescriptor {
    public final float hue;
    public final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
