package com.ixrorio.hsp.payment.core;

import android.app.Activity;

/** Stand-in for the HSP platform's store plug-in base: the platform buys through purchase(activity). */
public abstract class StoreAction {
    public abstract StoreAction getInstance();

    public abstract boolean closePaymentService();

    public abstract boolean purchase(Activity activity);
}
