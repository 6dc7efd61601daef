package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPCore;

/**
 * Stand-in for the HSP platform's resource helper: the game activity the core was created for,
 * and the app's resources found by name, dots read as underscores ("hsp.payment.btn.yes" is
 * string hsp_payment_btn_yes).
 */
public class ResourceUtil {
    public static Activity getActivity() {
        return HSPCore.getInstance().getGameActivity();
    }

    public static Context getContext() {
        return getActivity();
    }

    public static int getLayout(String name) {
        return id(name, "layout");
    }

    public static String getString(String name) {
        return getContext().getString(id(name, "string"));
    }

    private static int id(String name, String type) {
        Context context = getContext();
        return context.getResources().getIdentifier(name.replace('.', '_'), type, context.getPackageName());
    }
}
