package com.ixrorio.hsp.payment.core.manager;

/** Stand-in for the HSP platform's cached store settings: whether a purchase asks for confirmation first. */
public class CacheManager {
    private static volatile boolean useConfirmPopup;

    public static boolean isUseConfirmPopup() {
        return useConfirmPopup;
    }

    public static void setUseConfirmPopup(boolean use) {
        useConfirmPopup = use;
    }
}
