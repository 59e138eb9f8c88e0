package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker (Play services are absent here): what addMarker was given. */
public final class Marker {
    private final MarkerOptions opcoes;

    public Marker(MarkerOptions opcoes) {
        this.opcoes = opcoes;
    }

    public String getTitle() {
        return opcoes.title;
    }

    public String getSnippet() {
        return opcoes.snippet;
    }

    public LatLng getPosition() {
        return opcoes.position;
    }

    public BitmapDescriptor icone() {
        return opcoes.icon;
    }
}
