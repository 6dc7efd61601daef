/*
 * Plays one session through HSP with the otaku plug-ins against a local GameServer. The game
 * activity starts with its start-up permissions granted and the otaku login UI is launched. Each
 * screen the SDK starts is picked up by next() and built so its buttons can be pressed. Once the
 * HSP login result arrives, a purchase runs through the pay center to its callback, and the steps
 * and outcomes are printed as they happen.
 */
package com.obdano.hsp.auth.otakulogin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.callatra.kingdom.GameActivity;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.otaku.OtakuPurchase;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.sina.game.sdk.ui.activity.AccountMainActivity;
import com.sina.game.sdk.ui.activity.PayActivity;
import com.sina.game.sdk.ui.activity.UpdateAPKActivity;
import com.sina.game.sdk.util.MD5Util;
import com.sina.game.sdk.util.ResManager;
import com.toastgamenew.hsp.auth.login.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.GameServer;

/**
 * The HSP platform's part and no more: the core for the running game activity, the otaku login
 * and store plug-ins registered, an HSP login through "auth.login.otaku", then a purchase. The
 * SDK's screens are answered where a user (or the system) would: the update check runs, the
 * player logs in on the account screen and pays with Alipay in the pay center (Alipay's stand-in
 * answers unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class HspExample {
    /**
     * Static so next() can read the activities this game has started.
     */
    private static GameActivity game;

    @Test
    public void hsp() throws InterruptedException {
        GameServer server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        String[] startup = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(startup);
        int[] granted = new int[startup.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Answers the start-up request directly with every permission granted, matching what the
        // shadow now reports.
        game.onRequestPermissionsResult(10, startup, granted);
        ShadowLooper.idleMainLooper();
        System.out.println("HSP core for the game activity: " + (HSPCore.getInstance().getGameActivity() == game));

        // Drops the screens started so far, so next() sees only those the SDK starts from here on.
        shadowOf(game).clearNextStartedActivities();
        new OtakuLoginService().initialize(game);
        new OtakuPurchase();
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.login.otaku"));
        Robolectric.buildActivity(UpdateAPKActivity.class, next("update check")).setup();
        // The account must exist on the server before the login screen is submitted. The server
        // holds the password as the MD5 hex of its text, while the screen is given the plain text.
        GameServer.Account account = new GameServer.Account();
        account.userId = "20001";
        account.username = "knight";
        account.password = MD5Util.encrypt("secret1");
        account.mobile = "13800000001";
        account.idNumber = "110101199001011234";
        account.nickname = "Knight";
        GameServer.accounts.put(account.userId, account);
        AccountMainActivity login = Robolectric.buildActivity(AccountMainActivity.class, next("SDK login")).setup().get();
        ((EditText) login.findViewById(ResManager.id("account_fragment_login_username"))).setText("knight");
        ((EditText) login.findViewById(ResManager.id("account_fragment_login_password"))).setText("secret1");
        System.out.println("the player logs in as knight");
        login.findViewById(ResManager.id("account_fragment_loginBtn")).performClick();
        // Polls up to 200 rounds of 100 ms looper time plus a 20 ms sleep for the login result.
        for (int i = 0; i < 200 && HSPSilosService.getLoginResult() == null; i++) {
            idle();
        }
        System.out.println("HSP login: " + HSPSilosService.getLoginResult());
        // Masks the two secret query values, so "snsToken=abc&x=1" prints as "snsToken=***&x=1".
        System.out.println("token URL: " + LoginUtil.getTokenUrl().replaceAll("(snsToken|snsClientSecret)=[^&]*", "$1=***"));

        CallbackManager.mPurchaseCB = new CallbackManager.PurchaseCB() {
            public void onPurchase(ClientStatusData result) {
                System.out.println("purchase callback: " + result.getStatus() + " " + result.getStatusCode() + " "
                        + result.getCode() + " " + result.getUserMessage());
            }
        };
        PaymentStateManager.setCurrentPaymentHeader(new PaymentHeader("gem_60", "60 gems", "6.00"));
        new OtakuPurchase().getInstance().purchase(game);
        PayActivity center = Robolectric.buildActivity(PayActivity.class, next("SDK pay")).setup().get();
        idle();
        Thread.sleep(1001); // the pay center ignores a tap within a second of the last
        System.out.println("the player pays with Alipay");
        center.findViewById(ResManager.id("pay_service_center_alipay")).performClick();
        // Waits until the pay center finishes after the payment attempt, then idles once more so
        // the purchase callback can print.
        for (int i = 0; i < 300 && !center.isFinishing(); i++) {
            idle();
        }
        idle();
        com.sina.game.sdk.test.MainActivity2Start.awaitEnterLog();
        server.stop();
    }

    private static void idle() throws InterruptedException {
        // Besides 100 ms of looper time, a real 20 ms sleep gives background threads, such as
        // those answering server requests, time to run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /** The next screen the SDK starts. */
    private static Intent next(String what) throws InterruptedException {
        // Polls up to 200 idle rounds for the next started activity and prints its short class
        // name.
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            idle();
            intent = shadowOf(game).getNextStartedActivity();
        }
        System.out.println(what + ": " + intent.getComponent().getShortClassName());
        return intent;
    }
}
