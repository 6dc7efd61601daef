package com.ixrorio.hsp.payment.core.constant;

/** Stand-in for the HSP platform's store ids (only the otaku store here). */
public enum StoreId {
    CN_OTAKU("CN_OTAKU");

    private final String value;

    StoreId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
