/*
 * Keeps only points, width and colour; other options are absent.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for Google Maps' PolylineOptions (Play services are absent here). */
public final class PolylineOptions {
    final List<LatLng> pontos = new ArrayList<>();
    float width = 10;
    int color = 0xff000000;

    public PolylineOptions add(LatLng... points) {
        pontos.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
