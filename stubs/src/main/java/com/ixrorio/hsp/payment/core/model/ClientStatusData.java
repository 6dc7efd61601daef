package com.ixrorio.hsp.payment.core.model;

import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;

/**
 * Stand-in for the HSP platform's purchase status record: the header, a detail message and, once
 * reported, the stage, outcome, code and the message for the user.
 */
public class ClientStatusData {
    private PaymentHeader header;
    private String detailMessage;
    private ClientStatus status;
    private ClientStatusCode statusCode;
    private int code;
    private String userMessage;

    public ClientStatusData(PaymentHeader header) {
        this.header = header;
    }

    public PaymentHeader getHeader() {
        return header;
    }

    public void setHeader(PaymentHeader header) {
        this.header = header;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    public void setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public void setResult(ClientStatus status, ClientStatusCode statusCode, int code, String userMessage) {
        this.status = status;
        this.statusCode = statusCode;
        this.code = code;
        this.userMessage = userMessage;
    }

    public ClientStatus getStatus() {
        return status;
    }

    public ClientStatusCode getStatusCode() {
        return statusCode;
    }

    public int getCode() {
        return code;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
