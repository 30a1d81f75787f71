/*
 * connect() always succeeds and posts onConnected(null) to the main looper, unless disconnect()
 * runs first.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Plain stand-in for Play Services' GoogleApiClient (Play Services is not served here): a client
 * of the device's services. connect() always succeeds: the connection callbacks hear
 * onConnected on the main thread, unless disconnect() comes first.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ConnectionCallbacks callbacks;
    private boolean connected;

    private GoogleApiClient(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        if (callbacks != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        callbacks.onConnected(null);
                    }
                }
            });
        }
    }

    public void disconnect() {
        connected = false;
    }

    public static final class Builder {

        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * The listener is dropped, so failures never reach it in this stub, unlike Play Services,
         * which calls it when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }

    }

}
