package com.tendcloud.appcpa;

import android.content.Context;

/** Stand-in for TalkingData's ad tracking client: init records the app id and channel. */
public class TalkingDataAppCpa {
    private static String appId;
    private static String channel;

    public static void init(Context context, String appId, String channel) {
        TalkingDataAppCpa.appId = appId;
        TalkingDataAppCpa.channel = channel;
    }

    public static String getChannel() {
        return channel;
    }
}
