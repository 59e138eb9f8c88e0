/*
 * Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api), with no Play
 * services app behind it: connect() checks that the device has Android's LocationManager and then
 * reports, on the main thread as the real client does, onConnected or onConnectionFailed;
 * disconnect() drops the connection and a connect not yet reported.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls onConnectionSuspended.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The Api is ignored, and build() accepts a builder with none; the Play services builder
         * requires at least one addApi call.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;
    private final Handler principal = new Handler(Looper.getMainLooper());
    private Runnable conectar;

    private GoogleApiClient(Builder b) {
        context = b.context;
        callbacks = b.callbacks;
        failedListeners = b.failedListeners;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        principal.post(conectar = () -> {
            if (getLocationManager() == null) {
                for (OnConnectionFailedListener l : failedListeners) {
                    l.onConnectionFailed(new ConnectionResult("Servico de localizacao indisponivel"));
                }
                return;
            }
            connected = true;
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        });
    }

    public void disconnect() {
        principal.removeCallbacks(conectar);
        connected = false;
    }

    /** The LocationManager the fused location calls are handed to. */
    public LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
