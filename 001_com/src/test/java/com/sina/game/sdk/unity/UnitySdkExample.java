package com.sina.game.sdk.unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.callatra.kingdom.CallatraAndroidUtil;
import com.callatra.kingdom.GameActivity;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.ui.activity.PayActivity;
import com.sina.game.sdk.util.ResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubserver.GameServer;

/**
 * The Unity side's part and no more: what the game's scripts call on the running game activity.
 * The UnitySendMessage lines it prints are what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySdkExample {
    @Test
    public void scripts() throws Exception {
        GameServer server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        String[] startup = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(startup);
        int[] granted = new int[startup.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        game.onRequestPermissionsResult(10, startup, granted);
        ShadowLooper.idleMainLooper();

        UnitySDK sdk = new UnitySDK();
        sdk.init(game, true, new OtakuGames.InitCallback() {
            public void onInitSuccess() {
                System.out.println("UnitySDK init: success");
            }

            public void onInitFailed(int code, String error) {
                System.out.println("UnitySDK init: failed " + code + " " + error);
            }
        });
        ShadowLooper.idleMainLooper();
        sdk.getChannelId(game);

        CallatraAndroidUtil.RequestSinglePermission(Manifest.permission.RECORD_AUDIO);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        System.out.println("system asks for " + Arrays.toString(request.requestedPermissions) + ": grant");
        shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        GameActivity.Callback(Base64.encodeToString("{\"event\":\"stage_clear\",\"stage\":3}"
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("Callback content")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        com.sina.game.sdk.test.MainActivity2Start.awaitEnterLog();

        // pay, as a logged-in player: Alipay (unpaid), then the exit button; PayCallBack gets each answer
        com.sina.game.sdk.ui.PayTest.login(game);
        sdk.pay("cp-1", "1", "1", "6", "6", "1", "充值980水晶", "首次额外赠送", "水晶");
        ShadowLooper.idleMainLooper();
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        pay.findViewById(ResManager.id("pay_service_center_alipay")).performClick();
        com.sina.game.sdk.ui.PayTest.await(() -> pay.isFinishing());
        sdk.pay("cp-2", "1", "1", "6", "6", "1", "充值980水晶", "首次额外赠送", "水晶");
        ShadowLooper.idleMainLooper();
        PayActivity exit = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        exit.findViewById(ResManager.id("pay_activity_exit_btn")).performClick();
        server.stop();
    }
}
