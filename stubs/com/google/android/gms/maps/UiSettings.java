package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings (Play services are absent here): nothing is drawn, so no controls. */
public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
