/*
 * Tracks whether the device has an active network that is connected or connecting, and tells a
 * listener only when that yes/no answer flips. The constructor reads the current state once, so a
 * later broadcast reports a change only if the state differs from the one seen at creation.
 */
package com.fennora.sdk.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {

    private ConnectivityManager connectivityManager;
    private NetworkListener listener;
    private boolean connected;

    public NetworkStateReceiver(Context context, NetworkListener listener) {
        this.listener = listener;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        updateConnectionState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are dropped before the state is re-read, so the stored flag
        // keeps its old value.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        if (updateConnectionState()) {
            notifyListener();
        }
    }

    private boolean updateConnectionState() {
        boolean oldState = connected;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        // True only on a change: a disconnected flag followed by a connected read gives true,
        // while two connected reads in a row give false.
        return oldState != connected;
    }

    private void notifyListener() {
        if (listener != null) {
            if (connected) {
                listener.onNetworkChanged(true);
            } else {
                listener.onNetworkChanged(false);
            }
        }
    }

    public interface NetworkListener {
        void onNetworkChanged(boolean networkAvailable);
    }
}
