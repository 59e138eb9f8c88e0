/*
 * Stand-in for Play services' LocationServices (com.google.android.gms.location): API names the
 * location service for GoogleApiClient.Builder.addApi; FusedLocationApi hands the requests on to
 * Android's LocationManager (GPS for high accuracy, else the network provider), delivering the
 * fixes on the main thread at the request's interval.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, android.location.LocationListener> repasses = new HashMap<>();

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener repasse = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            String provedor = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // There is no check that the client is connected, though Play services throws
            // IllegalStateException when it is not. Fixes come from one platform provider with no
            // minimum distance rather than from the fused provider.
            client.getLocationManager().requestLocationUpdates(provedor, request.getInterval(), 0f,
                    repasse, Looper.getMainLooper());
            repasses.put(listener, repasse);
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener repasse = repasses.remove(listener);
            if (repasse != null) {
                client.getLocationManager().removeUpdates(repasse);
            }
        }
    };

    private LocationServices() {
    }
}
