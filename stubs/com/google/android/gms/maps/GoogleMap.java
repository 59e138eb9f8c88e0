package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (Play services are absent here). Nothing is drawn: the map
 * keeps the markers, lines and camera it is given. marcadores(), linhas() and camera()
 * read them back; mostrarInfoWindow and tocarInfoWindow do what a tap on a marker and on its
 * info window do on a device.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Tap on a marker's info window. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Builds the view of a marker's info window (getInfoWindow first, then getInfoContents). */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> marcadores = new ArrayList<>();
    private final List<Polyline> linhas = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    private OnInfoWindowClickListener infoWindowClick;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap() {
    }

    public void setMapType(int type) {
    }

    public void animateCamera(CameraUpdate update) {
        if (update.posicao != null) {
            camera = update.posicao;
        } else {
            camera = new CameraPosition(camera.target, camera.zoom + update.zoomPor, camera.bearing);
        }
    }

    public boolean setIndoorEnabled(boolean enabled) {
        return true;
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        marcadores.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline linha = new Polyline(options);
        linhas.add(linha);
        return linha;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClick = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public List<Marker> marcadores() {
        return Collections.unmodifiableList(marcadores);
    }

    public List<Polyline> linhas() {
        return Collections.unmodifiableList(linhas);
    }

    public CameraPosition camera() {
        return camera;
    }

    /** The info window view the adapter builds for this marker, or null with no adapter. */
    public View mostrarInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View v = infoWindowAdapter.getInfoWindow(marker);
        return v != null ? v : infoWindowAdapter.getInfoContents(marker);
    }

    /** A tap on the marker's info window. */
    public void tocarInfoWindow(Marker marker) {
        if (infoWindowClick != null) {
            infoWindowClick.onInfoWindowClick(marker);
        }
    }
}
