package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings (Play services are absent here): keeps the zoom-controls flag. */
public final class UiSettings {
    private boolean zoomControls;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }
}
