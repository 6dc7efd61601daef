/*
 * Drives, in one session, what the game's scripts call on a running GameActivity: startup
 * permissions, UnitySDK init, two update checks, a single runtime permission, a Base64 callback,
 * registration with SMS code and ID card, then two payments. HTTP goes through a local GameServer
 * via the proxy properties, whose versions and verifyCodes the steps set or read. Every SDK screen
 * is reached through screen(), which waits for the started Intent, builds the activity and makes
 * the game current again. await and looper idling move asynchronous work along. Order matters:
 * paying comes after login because it runs as the logged-in player. The results are printed lines,
 * not assertions.
 */
package com.sina.game.sdk.unity;

import static com.sina.game.sdk.ui.AccountTest.await;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.widget.EditText;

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
    public void scripts() throws Exception {
        // Port 0 takes any free port.
        GameServer server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The permissions the game asks for at startup: they are granted on the application, then
        // answered as granted through onRequestPermissionsResult, as the player would.
        String[] startup = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(startup);
        // One result per requested permission, all granted.
        int[] granted = new int[startup.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        game.onRequestPermissionsResult(10, startup, granted);
        // Runs the work the permission answer posted.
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
        // Lets init's posted callbacks run before getChannelId.
        ShadowLooper.idleMainLooper();
        sdk.getChannelId(game);

        // The update check: no newer version, then a newer one whose dialog the player confirms.
        sdk.updateVersion(game);
        // With versions empty, the first check finds no newer version; the screen is closed before
        // the second check.
        checkVersion(game).finish();
        // Listing version 2 for this package makes the second check show the dialog, whose confirm
        // sends the player to this address.
        GameServer.versions.put(game.getPackageName(), new GameServer.Version(2, "http://download.game-sdk.example/kingdom-2.apk"));
        sdk.updateVersion(game);
        checkVersion(game);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(ResManager.id("qlxc_alert_confirm")).performClick();
        // versions is static, so it is cleared for the steps and tests that follow.
        GameServer.versions.clear();

        // After idling, the request is read back and answered with exactly one granted result,
        // matching the single permission asked.
        CallatraAndroidUtil.RequestSinglePermission(Manifest.permission.RECORD_AUDIO);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        System.out.println("system asks for " + Arrays.toString(request.requestedPermissions) + ": grant");
        shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // NO_WRAP keeps the Base64 on one line. Only log lines starting "Callback content" are
        // printed, showing what Callback logged.
        GameActivity.Callback(Base64.encodeToString("{\"event\":\"stage_clear\",\"stage\":3}"
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("Callback content")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }

        // Login: a new player registers with an SMS code and gives an ID card; the game gets SDKLoginCallback.
        sdk.login();
        ShadowLooper.idleMainLooper();
        Activity login = screen(game);
        // The register link on the login screen opens the registration screen.
        login.findViewById(ResManager.id("account_forgot_register_text")).performClick();
        Activity register = screen(game);
        type(register, "account_register_fragment_username", "unityplayer");
        type(register, "account_register_fragment_password", "secret");
        type(register, "account_register_fragment_again_password", "secret");
        type(register, "account_register_phonenumber", "13900000001");
        // The action asks for an SMS code; await waits until the server has stored one for this
        // number before typing it.
        register.findViewById(ResManager.id("account_register_action")).performClick();
        await(() -> GameServer.verifyCodes.containsKey("13900000001"));
        type(register, "account_register_virify_code", GameServer.verifyCodes.get("13900000001"));
        // Finishing registration leads to the ID card screen.
        register.findViewById(ResManager.id("account_register_fragment_loginBtn")).performClick();
        Activity idCard = screen(game);
        type(idCard, "account_bind_idcard_name", "张三");
        type(idCard, "account_bind_idcard_number", "110101199001011234");
        idCard.findViewById(ResManager.id("account_bind_idcard_ok_btn")).performClick();
        // Login is done once a LoginCallback.onComplete log line appears.
        await(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("LoginCallback.onComplete")));

        com.sina.game.sdk.test.MainActivity2Start.awaitEnterLog();

        // Pay, as the player who just logged in: Alipay (unpaid), then the exit button; the game gets PayCallBack.
        sdk.pay("cp-1", "1", "1", "6", "6", "1", "充值980水晶", "首次额外赠送", "水晶");
        Activity pay = screen(game);
        pay.findViewById(ResManager.id("pay_service_center_alipay")).performClick();
        await(() -> pay.isFinishing());
        sdk.pay("cp-2", "1", "1", "6", "6", "1", "充值980水晶", "首次额外赠送", "水晶");
        screen(game).findViewById(ResManager.id("pay_activity_exit_btn")).performClick();
        server.stop();
    }

    /**
     * The account screen the SDK started, running, as the player sees it. The game's activity is
     * the SDK's current one again, as on a device by the time the screen's answers come back.
     */
    private static Activity screen(GameActivity game) {
        // A one-element array lets the lambda store the Intent it dequeued.
        final Intent[] next = new Intent[1];
        // (the system's permission request the game made earlier is not an account screen)
        await(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null && next[0].getComponent() != null);
        Activity screen;
        try {
            // The screen's class comes from the Intent's component name and must be an Activity; a
            // missing class becomes an IllegalStateException.
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Runs work the new screen posted during setup before the game is made current.
        ShadowLooper.idleMainLooper();
        OtakuGames.getInstence().setActivity(game);
        System.out.println("player sees " + screen.getLocalClassName());
        return screen;
    }

    /**
     * Throws if the id's view is missing or is not an EditText.
     */
    private static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(ResManager.id(id))).setText(text);
    }

    /** Android's part: starts the update screen updateVersion asked for and lets its check answer. */
    private static UpdateAPKActivity checkVersion(GameActivity game) throws InterruptedException {
        // Idling first lets updateVersion's start request reach the queue that
        // getNextStartedActivity reads.
        ShadowLooper.idleMainLooper();
        UpdateAPKActivity screen = Robolectric.buildActivity(UpdateAPKActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The same polling as UpdateApkTest, 200 rounds of 100 ms looper time plus a 20 ms sleep.
        // It stops when the screen finishes (no newer version) or the dialog shows.
        for (int i = 0; i < 200 && !screen.isFinishing() && !(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return screen;
    }
}
