package com.ixrorio.hsp;

import android.app.Activity;

/** Stand-in for the HSP platform's core: one instance, created for the game activity. */
public class HSPCore {
    private static HSPCore instance;
    private final Activity gameActivity;

    private HSPCore(Activity gameActivity) {
        this.gameActivity = gameActivity;
    }

    /** Creates the core for the game activity; false without an activity. */
    public static boolean createInstance(Activity activity) {
        if (activity == null) {
            return false;
        }
        instance = new HSPCore(activity);
        return true;
    }

    public static HSPCore getInstance() {
        return instance;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }
}
