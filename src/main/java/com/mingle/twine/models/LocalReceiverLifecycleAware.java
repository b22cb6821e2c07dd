/*
 * Ties a broadcast receiver's registration to an Android lifecycle. Once this is added as an
 * observer, the ON_CREATE event registers the wrapped receiver with its filter, and ON_DESTROY
 * unregisters it. The registered flag pairs the two calls, so a repeated event neither registers
 * twice nor unregisters a receiver that is not registered. ReceiverWrapper only bundles the
 * receiver with its filter.
 */
package com.mingle.twine.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/** Registers an app-internal (not exported) broadcast receiver while its owner is created, and unregisters it on destroy. */
public class LocalReceiverLifecycleAware implements LifecycleEventObserver {
    private final Context context;
    private final ReceiverWrapper wrapper;
    private boolean registered;

    public LocalReceiverLifecycleAware(Context context, ReceiverWrapper wrapper) {
        // The application context is kept, so the registration is not tied to an activity passed
        // in and does not hold a reference to it.
        this.context = context.getApplicationContext();
        this.wrapper = wrapper;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE && !registered) {
            // On API 33 and later, RECEIVER_NOT_EXPORTED stops other apps from delivering
            // broadcasts to this receiver; older APIs have only the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(wrapper.receiver, wrapper.filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(wrapper.receiver, wrapper.filter);
            }
            registered = true;
        } else if (event == Lifecycle.Event.ON_DESTROY && registered) {
            // unregisterReceiver throws for a receiver that is not registered, which the
            // registered check prevents.
            context.unregisterReceiver(wrapper.receiver);
            registered = false;
        }
    }

    public static class ReceiverWrapper {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        public ReceiverWrapper(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
