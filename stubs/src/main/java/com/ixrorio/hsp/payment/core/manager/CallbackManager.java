package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.payment.core.model.ClientStatusData;

/**
 * Stand-in for the HSP platform's callback registry: the store plug-in's hooks and the game's
 * purchase callback.
 */
public class CallbackManager {
    /** The game's purchase callback: the stage, outcome and code of a purchase. */
    public interface PurchaseCB {
        void onPurchase(ClientStatusData result);
    }

    public static volatile HSPPaymentCB mHSPPaymentCB;
    public static volatile PurchaseCB mPurchaseCB;
}
