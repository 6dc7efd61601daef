package com.ixrorio.hsp.payment.core.model;

/**
 * Stand-in for the HSP platform's payment header: the product being bought (id, name, price) as
 * the game asks for it, the billing transaction id once prepared and the stage reached.
 */
public class PaymentHeader {
    private final String productId;
    private final String productName;
    private final String price;
    private volatile long txId;
    private volatile int status;

    public PaymentHeader(String productId, String productName, String price) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public long getTxId() {
        return txId;
    }

    public void setTxId(long txId) {
        this.txId = txId;
    }

    /** The number of the last stage (ClientStatus) reached, 0 before any. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
