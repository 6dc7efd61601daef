/*
 * Runs the SDK demo activity as a scripted walkthrough with no assertions: it presses the demo's
 * buttons in a fixed order, prints what each one opened or showed, and saves screenshots through
 * Screen.show under native graphics mode. Init comes first, answered with all permissions granted,
 * before the login, logout, pay and update buttons are pressed. A GameServer answers every request
 * over the proxy properties, and it is stopped only after awaitEnterLog has seen a post, so the
 * enter log that init sends is not cut off.
 */
package com.sina.game.sdk.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.callatra.kingdom.Screen;
import com.milevo.SK10478.R;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.ui.activity.AccountMainActivity;
import com.sina.game.sdk.ui.activity.PayActivity;
import com.sina.game.sdk.ui.activity.PermissionsActivity;
import com.sina.game.sdk.ui.activity.UpdateAPKActivity;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.ResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubserver.GameServer;

/**
 * The SDK's demo screen: its buttons, init with the permissions granted as a user would, then the
 * buttons that reach the other SDK calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivity2Start {
    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        MainActivity2 demo = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The browser has to be registered before the init button is pressed, because init looks
        // one up.
        installBrowser(demo);
        Screen.show(demo, "sdk-1-demo");

        demo.findViewById(R.id.demo_init).performClick();
        // Init starts the permission screen; if it started nothing, request is null and the run
        // stops on a NullPointerException.
        Intent request = shadowOf(demo).getNextStartedActivity();
        System.out.println("init opens " + request.getComponent().getShortClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        // Exactly what the screen asked for is granted, both on the application and in the result
        // array, as a user accepting the system prompt would.
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        System.out.println("system asks for " + Arrays.toString(asked) + ": grant");
        shadowOf(permissions.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(0, asked, granted);
        ShadowLooper.idleMainLooper();
        // Drops whatever the permission screen started, so it does not show up as the next
        // activity of a later step.
        shadowOf(permissions).getNextStartedActivity();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("app id " + OtakuGames.getInstence().getAppId() + ", channel "
                + OtakuGames.getInstence().getCid() + ", lang " + OtakuGames.getInstence().getLang());

        click(demo, R.id.demo_vertical, "vertical");
        System.out.println("orientation " + OtakuGames.getInstence().getOrientation());
        click(demo, R.id.demo_horizontal, "horizontal");
        System.out.println("orientation " + OtakuGames.getInstence().getOrientation());
        // Pressed before anyone has logged in, the logout button gets no answer; the same button
        // is pressed again after a login inside account().
        click(demo, R.id.demo_chat, "logout (nobody logged in: no answer)");
        click(demo, R.id.demo_dailog, "browser");
        account(demo);
        click(demo, R.id.demo_pay, "pay");
        // The server now offers version 2 with a download link for this package, so the update
        // check finds a newer version; the offer is cleared right after the cancel, so later
        // checks see none.
        GameServer.versions.put(demo.getPackageName(), new GameServer.Version(2, "http://download.game-sdk.example/kingdom-2.apk"));
        UpdateAPKActivity update = Robolectric.buildActivity(UpdateAPKActivity.class,
                click(demo, R.id.demo_install, "update")).setup().get();
        // The offer dialog appears only after the version request has been answered, so the loop
        // waits up to 200 rounds of 100 ms looper time plus 20 ms of real sleep.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        Screen.show(offer.getWindow().getDecorView(), "sdk-3-update-dialog");
        // Cancelling the offer; the lines that follow print the toast, whether the update screen
        // is finishing, and any activity the demo started next.
        offer.findViewById(ResManager.id("qlxc_alert_cancel")).performClick();
        GameServer.versions.clear();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(demo).getNextStartedActivity();
        System.out.println("update cancelled: toast " + ShadowToast.getTextOfLatestToast() + ", update screen finishing "
                + update.isFinishing() + (next == null ? "" : ", opens " + next.getComponent().getShortClassName()));
        pay(demo);
        Screen.show(demo, "sdk-2-demo-after");
        awaitEnterLog();
        server.stop();
    }

    /** The enter log init posts, so the stand-in is not stopped under it. */
    public static void awaitEnterLog() throws InterruptedException {
        // Up to 100 rounds of 20 ms; if no post arrives, get(0) throws IndexOutOfBoundsException.
        for (int i = 0; i < 100 && GameServer.posts.isEmpty(); i++) {
            Thread.sleep(20);
        }
        System.out.println("server got " + GameServer.posts.get(0).url);
    }

    /** Login: the login screen, quick register, the again-login screen's login, then logout. */
    private static void account(final MainActivity2 demo) {
        // The login button opens the account screen; quick register ends when that screen
        // finishes, and its outcome is read from the demo's text box.
        final AccountMainActivity login = Robolectric.buildActivity(AccountMainActivity.class,
                click(demo, R.id.demo_login, "login")).setup().get();
        ShadowLooper.idleMainLooper();
        Screen.show(login, "sdk-6-login");
        login.findViewById(ResManager.id("account_quick_register_btn")).performClick();
        com.sina.game.sdk.ui.AccountTest.await(() -> login.isFinishing());
        System.out.println("quick register: the demo shows " + ((TextView) demo.findViewById(R.id.demo_et)).getText());
        // The second login opens the again-login screen, and its login button is pressed; the
        // logout then prints whether the saved-account file still exists.
        final AccountMainActivity again = Robolectric.buildActivity(AccountMainActivity.class,
                click(demo, R.id.demo_login, "login")).setup().get();
        ShadowLooper.idleMainLooper();
        Screen.show(again, "sdk-7-again-login");
        again.findViewById(ResManager.id("account_again_login_btn")).performClick();
        com.sina.game.sdk.ui.AccountTest.await(() -> again.isFinishing());
        System.out.println("again-login: the demo shows " + ((TextView) demo.findViewById(R.id.demo_et)).getText());
        click(demo, R.id.demo_chat, "logout");
        System.out.println("saved account after logout: " + FileUtil.isFileExist("config.otaku", "OtakuGames"));
    }

    /** Pay as a logged-in user: the pay center, Alipay's answer in the demo's text box, the pay record, exit. */
    private static void pay(final MainActivity2 demo) throws Exception {
        // A user is logged in first, because the pay center is driven as a logged-in user.
        com.sina.game.sdk.ui.PayTest.login(demo);
        demo.findViewById(R.id.demo_pay).performClick();
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
        Screen.show(pay, "sdk-4-pay-center");
        // The Alipay button finishes the pay screen, and its answer appears in the demo's text
        // box.
        pay.findViewById(ResManager.id("pay_service_center_alipay")).performClick();
        com.sina.game.sdk.ui.AccountTest.await(() -> pay.isFinishing());
        System.out.println("Alipay: the demo shows " + ((TextView) demo.findViewById(R.id.demo_et)).getText());
        demo.findViewById(R.id.demo_pay).performClick();
        PayActivity record = Robolectric.buildActivity(PayActivity.class, shadowOf(demo).getNextStartedActivity()).setup().get();
        record.findViewById(ResManager.id("pay_recharge_record_btn")).performClick();
        // The record list loads asynchronously, so the wait lasts until an order row view exists;
        // the screenshot is taken only after that.
        com.sina.game.sdk.ui.AccountTest.await(() -> record.findViewById(ResManager.id("pay_recharge_record_item_order")) != null);
        Screen.show(record, "sdk-5-pay-record");
        record.findViewById(ResManager.id("pay_activity_exit_btn")).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("exit: the demo shows " + ((TextView) demo.findViewById(R.id.demo_et)).getText());
    }

    /** The device's part: a browser that answers http links, as init looks one up. */
    private static void installBrowser(Activity demo) {
        // Robolectric resolves only intents that match this query: ACTION_VIEW, both the default
        // and browsable categories, and an http URI with no type. The made-up browser activity is
        // what the package manager then returns.
        Intent query = new Intent(Intent.ACTION_VIEW);
        query.addCategory(Intent.CATEGORY_DEFAULT);
        query.addCategory(Intent.CATEGORY_BROWSABLE);
        query.setDataAndType(Uri.parse("http://"), null);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.BrowserActivity";
        shadowOf(demo.getPackageManager()).addResolveInfoForIntent(query, browser);
    }

    /**
     * Each click is followed by a main-looper idle so posted work runs. It returns the next
     * activity the demo started, or null, and prints its short class name and any data URI.
     */
    private static Intent click(Activity demo, int id, String what) {
        demo.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(demo).getNextStartedActivity();
        System.out.println(what + (next == null ? "" : " opens " + next.getComponent().getShortClassName()
                + (next.getData() == null ? "" : " " + next.getData())));
        return next;
    }
}
