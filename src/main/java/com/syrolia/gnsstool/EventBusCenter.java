package com.syrolia.gnsstool;

import android.os.Handler;
import android.os.Looper;

import com.google.common.eventbus.EventBus;

/**
 * The app's one event bus. Events reach the subscribers on the main thread, since they touch
 * views.
 */
public class EventBusCenter {
    private static final EventBus EVENT_BUS = new EventBus();

    public static void register(Object subscriber) {
        EVENT_BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EVENT_BUS.unregister(subscriber);
    }

    public static void post(Object event) {
        // Any thread may post, for example NtripClient's reader thread. Subscribers run later on
        // the main thread, not before post returns.
        new Handler(Looper.getMainLooper()).post(() -> EVENT_BUS.post(event));
    }
}
