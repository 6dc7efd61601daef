/*
 * Tests OGSDK.updateAPK under Robolectric against a GameServer that each test starts on a free
 * port. The http proxy properties route the SDK's plain HTTP through that server, so the version
 * check is answered from GameServer.versions. update() initialises the SDK, checks that updateAPK
 * opens UpdateAPKActivity, builds that screen from the same Intent and pumps the main looper until
 * the callback reports or a SweetAlertDialog shows. Each test then reads the codes collected in
 * results or presses the dialog's buttons.
 */
package com.sina.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sina.game.sdk.OGSDK;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.ui.activity.UpdateAPKActivity;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.GameServer;

/** The APK update from OGSDK.updateAPK: the version check, the update dialog and its answers. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {
    /**
     * The newer version's address: confirming the dialog must open exactly this string as an
     * ACTION_VIEW Intent.
     */
    private static final String URL = "http://download.game-sdk.example/kingdom-2.apk";
    private GameServer server;
    private Activity game;
    private boolean inited;
    /**
     * Each report is stored as "code message", and tests compare the list's toString, so a single
     * report reads "[1 ...]" and any extra or reordered report fails the test.
     */
    private final List<String> results = new ArrayList<String>();
    private final OtakuGames.UpdateCallback callback = new OtakuGames.UpdateCallback() {
        public void onError(String code, String error) {
            results.add(code + " " + error);
        }
    };

    @Before
    public void start() {
        // Port 0 lets the server take any free port, and server.port() then gives the port
        // actually bound.
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // versions is static and shared between tests, so clearing it means "no newer version"
        // unless a test puts an entry.
        GameServer.versions.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() throws InterruptedException {
        // Only once update() has run init, wait up to 100 rounds of 20 ms (2 s) until the server
        // has recorded a post. Clearing and stopping earlier could let a late post land in the
        // next test's list.
        for (int i = 0; i < 100 && inited && GameServer.posts.isEmpty(); i++) {
            Thread.sleep(20); // the enter log init posts
        }
        GameServer.posts.clear();
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Inits the SDK (permissions granted), asks for the update and starts the screen it opens. */
    private UpdateAPKActivity update() throws InterruptedException {
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        // Tells stop() that init ran and a post is due.
        inited = true;
        OGSDK.getInstence().init(game, "100001", true, new OtakuGames.InitCallback() {
            public void onInitSuccess() {
            }

            public void onInitFailed(int code, String error) {
                // Any init failure fails the test at once instead of leaving the loop below to
                // time out.
                throw new AssertionError(code + error);
            }
        });
        OGSDK.getInstence().updateAPK(game, callback);
        // getNextStartedActivity dequeues the Intent, and passing it to buildActivity gives the
        // screen the same extras updateAPK put in.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(UpdateAPKActivity.class.getName(), opened.getComponent().getClassName());
        UpdateAPKActivity screen = Robolectric.buildActivity(UpdateAPKActivity.class, opened).setup().get();
        // Up to 200 rounds, each advancing the main looper by 100 ms and sleeping 20 ms so the
        // HTTP check has real time to answer. The loop ends as soon as a report arrives or the
        // dialog becomes the latest one.
        for (int i = 0; i < 200 && results.isEmpty() && !(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return screen;
    }

    private static void offline(Context context) {
        // A null active network makes the connectivity check see the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void beforeInitItReports3() throws Exception {
        // As in a newly started game: earlier tests in this JVM have initialised the SDK.
        Field initSuccess = OtakuGames.class.getDeclaredField("isInitSuccess");
        // The flag is private, so reflection must make it writable.
        initSuccess.setAccessible(true);
        // Resets the flag on the shared OtakuGames instance; otherwise updateAPK would go on to
        // the check.
        initSuccess.setBoolean(OtakuGames.getInstence(), false);
        OGSDK.getInstence().updateAPK(game, callback);
        // Code 3 arrives synchronously, and no screen is started.
        assertEquals("[3 初始化失败]", results.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void noNewerVersionReports1AndAFailedCheck2() throws InterruptedException {
        UpdateAPKActivity screen = update();
        // With no version listed the check reports code 1, and the screen finishes on its own.
        assertEquals("[1 最新版本]", results.toString());
        assertTrue(screen.isFinishing());

        results.clear();
        // Second round offline: the check fails with code 2 and the network-connect message.
        offline(game);
        screen = update();
        assertEquals("[2 " + ResManager.getString("qlxc_network_connect") + "]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newerVersionDialogConfirmOpensTheDownloadUrlAndReports3() throws InterruptedException {
        // With version 2 listed for the app's own package, the check shows the dialog and reports
        // nothing until the player answers.
        GameServer.versions.put(game.getPackageName(), new GameServer.Version(2, URL));
        UpdateAPKActivity screen = update();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        // Confirm starts the view Intent from the screen, not the game, then reports code 3 and
        // finishes.
        dialog.findViewById(ResManager.id("qlxc_alert_confirm")).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
        assertEquals("[3 已前往下载新版本]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutNetworkConfirmToastsAndCancelReports4() throws InterruptedException {
        GameServer.versions.put(game.getPackageName(), new GameServer.Version(2, URL));
        UpdateAPKActivity screen = update();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Going offline after the dialog is shown makes confirm only show a toast. Nothing starts
        // and nothing is reported, and the dialog stays usable for the cancel click.
        offline(screen);
        dialog.findViewById(ResManager.id("qlxc_alert_confirm")).performClick();
        assertEquals(ResManager.getString("qlxc_network_connect"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(results.isEmpty());

        // Cancel reports code 4 and finishes without starting anything.
        dialog.findViewById(ResManager.id("qlxc_alert_cancel")).performClick();
        assertEquals("[4 已取消更新]", results.toString());
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
