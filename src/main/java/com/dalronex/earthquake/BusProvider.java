/*
 * Hands out one shared MainThreadBus, created when this class loads.
 */
package com.dalronex.earthquake;

public final class BusProvider {

    private static final MainThreadBus BUS = new MainThreadBus();

    public static MainThreadBus getInstance() {
        return BUS;
    }
}
