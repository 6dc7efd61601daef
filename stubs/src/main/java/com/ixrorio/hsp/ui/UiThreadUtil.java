package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the HSP platform's UI-thread helper: runs at once on the main thread, else posts there. */
public class UiThreadUtil {
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
