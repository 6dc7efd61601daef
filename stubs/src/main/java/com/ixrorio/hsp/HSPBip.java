package com.ixrorio.hsp;

/** Stand-in for the HSP platform's billing info: keeps the payment sequence of the current purchase. */
public class HSPBip {
    private static String paySeq;

    public static void setPaySeq(String seq) {
        paySeq = seq;
    }
}
