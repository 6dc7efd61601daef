/*
 * Tests OtakuGames initialization through its three entry points (OGSDK, OtakuGames and UnitySDK),
 * and also logout and the URL dialog. One shared InitCallback appends every outcome to results, as
 * "success" or as "code message", so the assertions compare the list's toString and in doing so
 * check the order. answer() plays the system's part on the PermissionsActivity that init starts
 * when permissions are missing. Each test points HTTP at a local GameServer and clears the app id
 * and login user, because OtakuGames is a singleton shared between tests.
 */
package com.sina.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.sina.game.sdk.ui.activity.PermissionsActivity;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.unity.UnitySDK;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.GameServer;

/** SDK init from its callers, the permission screen's answers, logout and the open-URL dialog. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private GameServer server;
    private Activity activity;
    private final List<String> results = new ArrayList<String>();
    /**
     * One callback serves every init in a test, so results holds the outcomes in the order the
     * callbacks ran.
     */
    private final OtakuGames.InitCallback callback = new OtakuGames.InitCallback() {
        public void onInitSuccess() {
            results.add("success");
        }

        public void onInitFailed(int code, String error) {
            results.add(code + " " + error);
        }
    };

    @Before
    public void start() {
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OtakuGames.getInstence().setAppId(null);
        OtakuGames.getInstence().setLoginUser(null);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Starts the permission screen init asked for and lets the system answer. */
    static PermissionsActivity answer(Activity caller, boolean grant) {
        // The caller's next started activity must be the permission screen; if init started
        // nothing, request is null and the test fails with a NullPointerException.
        Intent request = shadowOf(caller).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, request).setup().get();
        // The screen must ask the system for exactly as many permissions as PERMISSIONS lists,
        // three here.
        assertEquals(PERMISSIONS.length, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        // Discards whatever the screen started during setup, so a later getNextStartedActivity on
        // the screen returns only what its dialog starts, such as the settings intent.
        shadowOf(screen).getNextStartedActivity();
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so the grant case needs no
        // fill; it also grants on the application so later permission checks agree. The deny case
        // fills every slot with PERMISSION_DENIED (-1) instead.
        int[] answers = new int[PERMISSIONS.length];
        if (grant) {
            shadowOf(screen.getApplication()).grantPermissions(PERMISSIONS);
        } else {
            java.util.Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        }
        screen.onRequestPermissionsResult(0, PERMISSIONS, answers);
        // The screen's outcome reaches the callback through the main looper, so it shows up in
        // results only after this idle.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void initFromOgsdkAsksThePermissionsThenSucceedsAndPostsTheEnterLog() throws Exception {
        // The callback stays silent until the permission screen has been answered.
        OGSDK.getInstence().init(activity, "100001", true, callback);
        assertTrue(results.isEmpty());
        PermissionsActivity screen = answer(activity, true);
        assertTrue(screen.isFinishing());
        assertEquals("[success]", results.toString());
        OtakuGames sdk = OtakuGames.getInstence();
        // The app id comes from init's argument; channel 1001, language cn, version 1.0.0 and
        // horizontal orientation are the values this init is expected to leave.
        assertEquals("100001", sdk.getAppId());
        assertEquals("1001", sdk.getCid());
        assertEquals("cn", sdk.getLang());
        assertEquals("1.0.0", OGSDK.getInstence().getSDKVersion());
        assertEquals(OtakuGames.Orientation.Horizontal, sdk.getOrientation());
        // The enter log is posted with cmd=log; once decoded it is pipe-separated text, with the
        // channel directly followed by the app id.
        String log = SdkNetworkTest.decode(SdkNetworkTest.awaitPost("log").body);
        assertTrue(log, log.startsWith("enter||device|"));
        assertTrue(log, log.contains("|1001|100001|"));

        // Granted already: OtakuGames and UnitySDK succeed at once, with the manifest's app id.
        results.clear();
        // With the id cleared, OtakuGames.init has to read it from the manifest, which gives the
        // same 100001.
        OtakuGames.getInstence().setAppId(null);
        OtakuGames.getInstence().init(activity, OtakuGames.Orientation.Vertical, callback);
        new UnitySDK().init(activity, true, callback);
        ShadowLooper.idleMainLooper();
        // Both inits succeed after a single idle and without a second permission screen, because
        // answer() granted the permissions on the application earlier.
        assertEquals("[success, success]", results.toString());
        assertEquals("100001", sdk.getAppId());
        // Each successful init posts its own enter log; both are consumed here so neither is left
        // in GameServer.posts.
        SdkNetworkTest.awaitPost("log");
        SdkNetworkTest.awaitPost("log");
    }

    @Test
    public void deniedPermissionsOfferSettingsAndFailWith100() {
        OtakuGames.getInstence().init(activity, OtakuGames.Orientation.Horizontal, callback);
        PermissionsActivity screen = answer(activity, false);
        // Denying opens a dialog whose positive button starts the app-details settings screen
        // without ending init, so the callback is still silent at that point.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(results.isEmpty());
        // Only the negative button ends init, with code 100 and the missing-permission message,
        // and the permission screen then finishes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[100 缺少必要的权限]", results.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAnAppIdInitFails101() {
        // Without the manifest's OTAKU_APPID, init fails before it returns with 101 (results is
        // checked before any idle); the toast with the same text appears only once the looper has
        // run.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("OTAKU_APPID");
        OtakuGames.getInstence().init(activity, OtakuGames.Orientation.Horizontal, callback);
        assertEquals("[101 appId 不能为空。]", results.toString());
        ShadowLooper.idleMainLooper();
        assertEquals("appId 不能为空。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutDeletesTheSavedAccountOnlyForALoggedInUser() {
        OtakuGames sdk = OtakuGames.getInstence();
        sdk.setActivity(activity);
        // A saved-account file is written first, so the test can tell whether a logout deletes it.
        FileUtil.write2SDFromString("OtakuGames", "config.otaku", "{\"loginType\":\"LoginBean\"}");
        final List<String> logouts = new ArrayList<String>();
        OtakuGames.LogoutCallback logout = new OtakuGames.LogoutCallback() {
            public void onLogout(int code, String error) {
                logouts.add(code + error);
            }
        };
        // With no login user set, logout neither calls back nor deletes the file.
        OGSDK.getInstence().logout(activity, logout);
        assertTrue(logouts.isEmpty());
        assertTrue(FileUtil.isFileExist("config.otaku", "OtakuGames"));

        // Logout acts only with both a login user and the logged-in flag set; the callback's code
        // and message, joined, must come out as just 0.
        sdk.setLoginUser(new LoginBean());
        sdk.setLogined(true);
        OGSDK.getInstence().logout(activity, logout);
        assertEquals("[0]", logouts.toString());
        assertFalse(FileUtil.isFileExist("config.otaku", "OtakuGames"));
    }

    @Test
    public void openDialogConfirmOpensTheUrl() {
        // openDailog needs the current activity, and ResManager must be initialized so the
        // dialog's button ids can be looked up.
        OtakuGames.getInstence().setActivity(activity);
        ResManager.init(activity);
        OtakuGames.getInstence().openDailog("公告", "新版本", "http://www.game-sdk.example/news");
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Cancel only dismisses the dialog and starts nothing; the confirm button on a second
        // dialog starts an ACTION_VIEW intent for the URL.
        dialog.findViewById(ResManager.id("qlxc_alert_cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        OtakuGames.getInstence().openDailog("公告", "新版本", "http://www.game-sdk.example/news");
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(ResManager.id("qlxc_alert_confirm")).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.game-sdk.example/news", view.getDataString());
    }
}
