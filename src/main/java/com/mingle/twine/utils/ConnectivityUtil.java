/*
 * Registers a default-network callback for a context that is also a ConnectivityListener, and
 * relays each network gain or loss to it on the main thread.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** Tells a listener on the main thread when the network comes or goes. */
public class ConnectivityUtil {

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    public static <T extends Context & ConnectivityListener> void register(T listener) {
        ConnectivityManager cm = (ConnectivityManager) listener.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Held weakly so the registered callback does not keep the listener, often a screen,
        // alive. Once the listener is collected, the next network event unregisters the callback.
        WeakReference<ConnectivityListener> ref = new WeakReference<>(listener);
        Handler main = new Handler(Looper.getMainLooper());
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notify(true);
            }

            @Override
            public void onLost(Network network) {
                notify(false);
            }

            private void notify(boolean connected) {
                ConnectivityListener target = ref.get();
                if (target == null) {
                    cm.unregisterNetworkCallback(this);
                } else {
                    // Network callbacks run off the main thread, so each change is posted to the
                    // main looper before it reaches the listener.
                    main.post(() -> target.onConnectivityChanged(connected));
                }
            }
        });
    }
}
