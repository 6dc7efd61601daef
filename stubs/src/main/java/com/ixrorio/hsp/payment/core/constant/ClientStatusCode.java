package com.ixrorio.hsp.payment.core.constant;

/** Stand-in for the HSP platform's purchase outcome kinds. */
public enum ClientStatusCode {
    SUCCESS,
    NO_RESPONSE,
    RESPONSE_FAIL,
    LIBRARY_EXCEPTION,
    DISAGREEMENT,
    USER_CANCELED
}
