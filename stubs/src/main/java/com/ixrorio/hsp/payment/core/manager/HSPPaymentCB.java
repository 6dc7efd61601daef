package com.ixrorio.hsp.payment.core.manager;

/** Stand-in for the HSP platform's store plug-in hooks, run after a purchase's (or redeem's) result is delivered. */
public abstract class HSPPaymentCB {
    protected abstract void onAfterRedeemListener();

    protected abstract void onAfterPurchaseListener();

    /** Called by the platform once a purchase result has gone to the game. */
    public final void afterPurchase() {
        onAfterPurchaseListener();
    }
}
