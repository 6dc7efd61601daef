package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the QQ sign-in client (no QQ app here): login answers on the main thread as a
 * signed-in user with an openid and access token it makes for this app id; logout forgets them.
 */
public class Tencent {

    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        if (openId == null) {
            openId = UUID.nameUUIDFromBytes((appId + ":" + scope).getBytes()).toString().replace("-", "").toUpperCase();
        }
        accessToken = UUID.randomUUID().toString().replace("-", "");
        final JSONObject answer = new JSONObject();
        try {
            answer.put("openid", openId).put("access_token", accessToken).put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }

    public void logout(Context context) {
        accessToken = null;
    }
}
