package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Stand-in for Google Maps' CameraUpdate (Play services are absent here): a move to a position or a zoom step. */
public final class CameraUpdate {
    final CameraPosition posicao;
    final float zoomPor;

    CameraUpdate(CameraPosition posicao, float zoomPor) {
        this.posicao = posicao;
        this.zoomPor = zoomPor;
    }
}
