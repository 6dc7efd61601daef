package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the HSP billing server's requests, a billing stand-in that pays nothing. Prepare
 * answers from the header: a new transaction with its payment sequence, the product's price and
 * name. Add-item gives the item (0) only for a transaction marked paid, which only a test does;
 * otherwise NOT_PAID. A test may also set the server's next reply to play its other answers.
 */
public class ServerRequestManager {
    private static final String TAG = "ServerRequestManager";
    /** The billing server's code for an item asked for a transaction that is not paid. */
    public static final int NOT_PAID = 528390;
    /** Transactions paid; the stand-in itself adds none. */
    public static final Set<Long> paidTxIds = ConcurrentHashMap.newKeySet();
    /** The server's next reply to prepare or add-item instead of its own, once. */
    public static volatile HSPPaymentResult nextReply;
    private static final AtomicLong lastTxId = new AtomicLong(1000);

    public static HSPPaymentResult requestPrepare(PaymentHeader header, String extra) {
        HSPPaymentResult reply = takeReply();
        if (reply != null) {
            return reply;
        }
        long txId = lastTxId.incrementAndGet();
        Map<String, Object> infos = new HashMap<String, Object>();
        infos.put("billingPaymentSequence", "PS" + txId);
        infos.put("price", header.getPrice());
        infos.put("productName", header.getProductName());
        return new HSPPaymentResult(0, "prepared", txId, null, infos);
    }

    public static HSPPaymentResult requestAddItem(PaymentHeader header, String extra1, String extra2) {
        HSPPaymentResult reply = takeReply();
        if (reply != null) {
            return reply;
        }
        if (paidTxIds.contains(header.getTxId())) {
            return new HSPPaymentResult(0, "item given", header.getTxId(), null, null);
        }
        return new HSPPaymentResult(NOT_PAID, "transaction " + header.getTxId() + " is not paid", header.getTxId(), null, null);
    }

    public static void writeLog(ClientStatusData data) {
        Log.d(TAG, "payment log: " + data.getDetailMessage());
    }

    private static HSPPaymentResult takeReply() {
        HSPPaymentResult reply = nextReply;
        nextReply = null;
        return reply;
    }
}
