package com.ixrorio.hsp.util;

/** Stand-in for the HSP platform's logger: writes to android.util.Log. */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
