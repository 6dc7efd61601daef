package com.sina.game.sdk.unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.callatra.kingdom.CallatraAndroidUtil;
import com.callatra.kingdom.GameActivity;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.ui.activity.UpdateAPKActivity;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.ResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.GameServer;

/**
 * The Unity side's part and no more: what the game's scripts call on the running game activity.
 * The UnitySendMessage lines it prints are what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitySdkExample {
    @Test
    public void scripts() throws InterruptedException {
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

        // The update check: no newer version, then a newer one whose dialog the player confirms.
        sdk.updateVersion(game);
        checkVersion(game).finish();
        GameServer.versions.put(game.getPackageName(), new GameServer.Version(2, "http://download.game-sdk.example/kingdom-2.apk"));
        sdk.updateVersion(game);
        checkVersion(game);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(ResManager.id("qlxc_alert_confirm")).performClick();
        GameServer.versions.clear();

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
        server.stop();
    }

    /** Android's part: starts the update screen updateVersion asked for and lets its check answer. */
    private static UpdateAPKActivity checkVersion(GameActivity game) throws InterruptedException {
        ShadowLooper.idleMainLooper();
        UpdateAPKActivity screen = Robolectric.buildActivity(UpdateAPKActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 200 && !screen.isFinishing() && !(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return screen;
    }
}
