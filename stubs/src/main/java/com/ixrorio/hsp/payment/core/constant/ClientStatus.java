package com.ixrorio.hsp.payment.core.constant;

/** Stand-in for the HSP platform's purchase stages, with their numbers as the payment header keeps them. */
public enum ClientStatus {
    CL200_PREPARE_PURCHASE(200),
    CL300_REQUEST_PURCHASE(300),
    CL400_PREPAY_PURCHASE(400),
    CL410_FINISH_PURCHASE(410),
    CL500_ADD_ITEM(500);

    private final int value;

    ClientStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The stage with that number, or null (a purchase that reached no stage yet). */
    public static ClientStatus getClientStatus(int value) {
        for (ClientStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
