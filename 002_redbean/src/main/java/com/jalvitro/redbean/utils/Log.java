/*
 * Thin wrappers over android.util.Log prefix every tag with "RBTool_", so TAG "WXPayActivity" logs
 * as "RBTool_WXPayActivity". Each method does nothing unless DEBUG is true. All of them except
 * w(TAG, tr) also drop a null message.
 */
package com.jalvitro.redbean.utils;

public class Log {

    /**
     * This is a compile-time false, so every call in this class is a no-op; set it to true to see
     * the app's logs.
     */
    private static final boolean DEBUG = false;
    private final static String RB = "RBTool_";

    /**
     * Levels d, e, i, v and w each have a message form and a message-plus-throwable form with the
     * same gating.
     */
    public static void d(String TAG, String msg) {
        if (DEBUG) {
            // A null message is skipped instead of being passed to android.util.Log.
            if (msg != null) {
                android.util.Log.d(RB + TAG, msg);
            }
        }

    }

    public static void d(String TAG, String msg, Throwable tr) {
        if (DEBUG) {
            if (msg != null) {
                android.util.Log.d(RB + TAG, msg, tr);
            }
        }

    }

    public static void e(String TAG, String msg) {
        if (DEBUG) {
            if (msg != null) {
                android.util.Log.e(RB + TAG, msg);
            }
        }

    }

    public static void e(String TAG, String msg, Throwable tr) {
        if (DEBUG) {
            if (msg != null) {
                android.util.Log.e(RB + TAG, msg, tr);
            }
        }

    }

    public static void i(String TAG, String msg) {
        if (DEBUG) {
            if (msg != null) {
                android.util.Log.i(RB + TAG, msg);
            }
        }

    }

    public static void i(String TAG, String msg, Throwable tr) {
        if (DEBUG) {
            if (msg != null) {
                android.util.Log.i(RB + TAG, msg, tr);
            }
        }

    }

    public static void v(String TAG, String msg) {
        if (DEBUG) {
            if (msg != null) {
                android.util.Log.v(RB + TAG, msg);
            }
        }

    }

    public static void v(String TAG, String msg, Throwable tr) {
        if (DEBUG) {
            if (msg != null) {
                android.util.Log.v(RB + TAG, msg, tr);
            }
        }

    }

    public static void w(String TAG, String msg) {
        if (DEBUG) {
            if (msg != null) {
                android.util.Log.w(RB + TAG, msg);
            }
        }

    }

    public static void w(String TAG, String msg, Throwable tr) {
        if (DEBUG) {
            if (msg != null) {
                android.util.Log.w(RB + TAG, msg, tr);
            }
        }

    }

    /**
     * This form has no message argument, so there is no null check; only the throwable is logged
     * under the prefixed tag.
     */
    public static void w(String TAG, Throwable tr) {
        if (DEBUG) {
            android.util.Log.w(RB + TAG, tr);
        }
    }
}
