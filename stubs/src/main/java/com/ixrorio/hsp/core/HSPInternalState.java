package com.ixrorio.hsp.core;

/** Stand-in for the HSP platform's busy state: locked while a purchase's result is being handed over. */
public class HSPInternalState {
    private static volatile boolean locked;

    public static void lock() {
        locked = true;
    }

    public static void unlock() {
        locked = false;
    }
}
