/*
 * Lets code on any thread post events, which otto then delivers to subscribers only on the main
 * thread.
 */
package com.dalronex.earthquake;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * An otto Bus whose post may be called from any thread: the event is delivered on the main
 * thread, where the subscribers live.
 */
public class MainThreadBus extends Bus {

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // Off the main thread the event is queued on the main looper, so it is delivered later
            // and post returns before any subscriber runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
