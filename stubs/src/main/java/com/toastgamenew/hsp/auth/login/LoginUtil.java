package com.toastgamenew.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.UiThreadUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the HSP platform's login helper. loginByOAuthWithTokenUrl requests the token URL
 * (the HSP login server answers JSON: resultCode 0 and memberNo on success) on a worker thread,
 * keeps the result as the HSP login result and answers the callback on the UI thread;
 * handleResult keeps a login's end result.
 */
public class LoginUtil {
    private static volatile String tokenUrl;
    private static volatile HSPResult result;

    public static void loginByOAuthWithTokenUrl(final String url, final LoginUtilCB cb) {
        tokenUrl = url;
        HSPThreadPoolManager.execute(() -> {
            final HSPResult answer = requestToken(url);
            UiThreadUtil.runOnUiThread(() -> {
                HSPSilosService.setLoginResult(answer);
                handleResult(answer);
                cb.onOAuthLoginListener(answer);
            });
        });
    }

    private static HSPResult requestToken(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            if (json.optInt("resultCode", -1) == 0) {
                return HSPResult.getResult("LOGINSERVICE", 0, "memberNo " + json.optLong("memberNo"));
            }
            return HSPResult.getResult("LOGINSERVICE", 16385, json.optInt("resultCode", -1),
                    json.optString("resultMessage"));
        } catch (Exception e) {
            return HSPResult.getResult("LOGINSERVICE", 16385, String.valueOf(e));
        }
    }

    public static void handleResult(HSPResult loginResult) {
        result = loginResult;
    }

    public static HSPResult getResult() {
        return result;
    }

    public static String getTokenUrl() {
        return tokenUrl;
    }
}
