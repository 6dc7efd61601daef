package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.payment.core.model.PaymentHeader;

/**
 * Stand-in for the HSP platform's purchase state: the current purchase's header and whether its
 * result has been reported (NONE until then; a new header starts at NONE).
 */
public class PaymentStateManager {
    public enum PurchaseResult {
        NONE, SUCCESS, FAIL
    }

    private static volatile PaymentHeader currentHeader;
    private static volatile PurchaseResult purchaseResult = PurchaseResult.NONE;
    private static volatile boolean showingProgressDialog;
    private static volatile boolean processingPurchase;

    public static PaymentHeader getCurrentPaymentHeader() {
        return currentHeader;
    }

    public static void setCurrentPaymentHeader(PaymentHeader header) {
        currentHeader = header;
        purchaseResult = PurchaseResult.NONE;
    }

    public static PurchaseResult getPurchaseResult() {
        return purchaseResult;
    }

    public static void setPurchaseResult(PurchaseResult result) {
        purchaseResult = result;
    }

    /** The stand-in starts no purchase timer, so there is none to cancel. */
    public static void cancelTimer() {
    }

    public static void setShowingProgressDialog(boolean showing) {
        showingProgressDialog = showing;
    }

    public static void setProcessingPurchase(boolean processing) {
        processingPurchase = processing;
    }
}
