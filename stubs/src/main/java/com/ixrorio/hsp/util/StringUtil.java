package com.ixrorio.hsp.util;

/** Stand-in for the HSP platform's string helper. */
public class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
