package com.sina.weibo.sdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Weibo sign-in client (no Weibo app here): authorize answers on the main thread
 * as a signed-in user with a uid and access token it makes for this app key.
 */
public class SsoHandler {

    private final String appKey;

    public SsoHandler(Activity activity, String appKey) {
        this.appKey = appKey;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(Math.abs(UUID.nameUUIDFromBytes(appKey.getBytes()).getMostSignificantBits() % 10000000000L)));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
