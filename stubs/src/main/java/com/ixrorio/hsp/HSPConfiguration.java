package com.ixrorio.hsp;

import android.content.Context;

import com.ixrorio.hsp.auth.lnc.LncInfoManager;

/** Stand-in for the HSP platform's configuration: which launching zone the app ships for. */
public class HSPConfiguration {
    private final Context context;

    private HSPConfiguration(Context context) {
        this.context = context;
    }

    public static HSPConfiguration getInstance(Context context) {
        return new HSPConfiguration(context);
    }

    /** True when res/xml/hsp_launching_zone.xml names the "real" zone (not alpha). */
    public boolean isRealLaunchingZone() {
        return "real".equals(LncInfoManager.getZone(context));
    }
}
