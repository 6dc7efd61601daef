package com.ixrorio.hsp.payment.core.model;

import java.util.Map;

/** Stand-in for the HSP billing server's answer: code (0 success), message, transaction id, agreement URL, extra fields. */
public class HSPPaymentResult {
    private final int code;
    private final String message;
    private final long txId;
    private final String returnUrl;
    private final Map<String, Object> jsonInfos;

    public HSPPaymentResult(int code, String message, long txId, String returnUrl, Map<String, Object> jsonInfos) {
        this.code = code;
        this.message = message;
        this.txId = txId;
        this.returnUrl = returnUrl;
        this.jsonInfos = jsonInfos;
    }

    public String getPaymentStatus() {
        return code == 0 ? "SUCCESS" : "FAIL";
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getTxId() {
        return txId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public Object getJsonInfos(String key) {
        return jsonInfos == null ? null : jsonInfos.get(key);
    }
}
