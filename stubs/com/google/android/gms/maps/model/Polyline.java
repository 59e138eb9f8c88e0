package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps' Polyline (Play services are absent here): what addPolyline was given. */
public final class Polyline {
    private final PolylineOptions opcoes;

    public Polyline(PolylineOptions opcoes) {
        this.opcoes = opcoes;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(opcoes.pontos);
    }

    public float getWidth() {
        return opcoes.width;
    }

    public int getColor() {
        return opcoes.color;
    }
}
