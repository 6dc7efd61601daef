/*
 * Drives the otaku identity provider's login from the HSP UI launch through to HSP's result under
 * Robolectric. Every test sends plain HTTP to a local GameServer through the proxy system
 * properties, and start resets the SDK and HSP result singletons before the login service is
 * initialized. launchToTheSdkLogin walks the two activities the SDK starts, the update check first
 * and then the account screen. awaitLoginResult polls until LoginUtil holds a result, which must
 * be the same object HSPSilosService keeps. The tests cover success with its token-login URL and
 * saved token, a failed request, a cancel and an init without an app id.
 */
package com.obdano.hsp.auth.otakulogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.callatra.kingdom.CallatraAndroidUtil;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.obdano.hsp.otaku.HSPOtaku;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.ui.activity.AccountMainActivity;
import com.sina.game.sdk.ui.activity.UpdateAPKActivity;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.MD5Util;
import com.sina.game.sdk.util.ResManager;
import com.toastgamenew.hsp.auth.login.LoginUtil;
import com.toastgamenew.hsp.auth.login.ToastLoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.GameServer;

/** HSP login through the otaku IdP: SDK init, update check, SDK login, token login; cancel, failure, logout. */
@RunWith(RobolectricTestRunner.class)
public class OtakuLoginTest {
    /**
     * Granted to the application in start before any launch; SdkInitTest shows init opening
     * PermissionsActivity for this same set when they are missing.
     */
    static final String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE};
    private GameServer server;
    private Activity game;

    @Before
    public void start() {
        // The server is asked for port 0 and the port it actually bound is read back through
        // port(), so parallel runs do not clash on a fixed port.
        server = GameServer.start(0);
        // HttpURLConnection honours these JVM-wide properties for plain http, so every request
        // reaches the local server whatever host it names, and the example hosts in the asserts
        // never need to resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(PERMISSIONS);
        CallatraAndroidUtil.InitGame(game);
        // The SDK and HSP keep this state in singletons, so it is cleared here or it would carry
        // over from the previous test; a null app id makes init read it again from the manifest
        // metadata.
        OtakuGames.getInstence().setAppId(null);
        HSPSilosService.setLoginResult(null);
        // Clearing the result matters because awaitLoginResult waits only while getResult() is
        // null; a result left from an earlier test would end the wait at once.
        LoginUtil.handleResult(null);
        new OtakuLoginService().initialize(game);
    }

    @After
    public void stop() {
        // The properties are cleared as well, or later tests in the same JVM would send requests
        // to this stopped server's port.
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Launches the otaku login view, answers the SDK's update check (no newer version), opens the SDK login. */
    private AccountMainActivity launchToTheSdkLogin() {
        // The first activity the SDK starts has to be the update check; the account screen is only
        // started after that check has answered.
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.login.otaku"));
        Intent update = shadowOf(game).getNextStartedActivity();
        assertEquals(UpdateAPKActivity.class.getName(), update.getComponent().getClassName());
        // Setting up the update screen runs its version request against the server, which offers
        // no newer version here, and the SDK then starts the login screen asynchronously.
        Robolectric.buildActivity(UpdateAPKActivity.class, update).setup();
        Intent login = null;
        // Up to 200 rounds of 100 ms of main-looper time, 20 s simulated in all; if no login
        // screen appears, login stays null and the next line fails with a NullPointerException.
        for (int i = 0; i < 200 && login == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            login = shadowOf(game).getNextStartedActivity();
        }
        assertEquals(AccountMainActivity.class.getName(), login.getComponent().getClassName());
        AccountMainActivity screen = Robolectric.buildActivity(AccountMainActivity.class, login).setup().get();
        // Runs work the screen posted during setup, so its fields exist before the test types into
        // them.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Each round advances the main looper by 100 ms and also sleeps 20 ms of real time so that
     * network threads can finish, giving about 4 s of wall time at most. If nothing arrives, both
     * getters return null, assertSame passes, and the caller fails on getCode.
     */
    static HSPResult awaitLoginResult() throws InterruptedException {
        for (int i = 0; i < 200 && LoginUtil.getResult() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertSame(LoginUtil.getResult(), HSPSilosService.getLoginResult());
        return LoginUtil.getResult();
    }

    @Test
    public void sdkLoginEndsWithTheTokenLoginToHspAndLogoutReachesTheSdk() throws Exception {
        // The registry must map "otaku" to this class; the logout at the end of the test goes
        // through the same entry.
        assertSame(ToastLoginService.mIdpLoginMap.get("otaku").getClass(), OtakuLoginService.class);
        // The account is put into GameServer's static map, with the password stored as an MD5
        // digest of the text the test later types. account.token is read only after the login,
        // where it must equal both the token sent on to HSP and the one saved in preferences.
        GameServer.Account account = new GameServer.Account();
        account.userId = "20101";
        account.username = "knight";
        account.password = MD5Util.encrypt("secret1");
        account.mobile = "13800000101";
        account.idNumber = "110101199001011234";
        account.nickname = "Sir Knight";
        GameServer.accounts.put(account.userId, account);
        // Deletes the saved-account file that earlier tests may have written, so the SDK opens the
        // username and password form used below.
        FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
        AccountMainActivity login = launchToTheSdkLogin();
        ((EditText) login.findViewById(ResManager.id("account_fragment_login_username"))).setText("knight");
        ((EditText) login.findViewById(ResManager.id("account_fragment_login_password"))).setText("secret1");
        login.findViewById(ResManager.id("account_fragment_loginBtn")).performClick();

        HSPResult result = awaitLoginResult();
        assertEquals(result.toString(), 0, result.getCode());
        // The token-login query carries the SDK app id and secret, the SDK's token and user id,
        // and the nickname URL-encoded with its space as "+"; tourname stays empty.
        assertEquals("http://hsp-login.example/auth/tokenLogin.nhn?agreeYn=N&returnType=JSON&snsCd=otaku"
                + "&clientId=kingdom-android&snsClientId=100001&snsClientSecret=otaku-secret-100001"
                + "&snsToken=" + account.token + "&snsUserId=20101&nickname=Sir+Knight&tourname=",
                LoginUtil.getTokenUrl());
        // Preferences named after the package, mode 0 (MODE_PRIVATE), hold the SDK token under the
        // otaku access-token key.
        assertEquals(account.token, game.getSharedPreferences(game.getPackageName(), 0)
                .getString("silos.login.otaku.accesstoken", null));

        // The callback is expected to run synchronously, because the list is checked straight
        // after logout with no looper idle in between.
        final List<String> logouts = new ArrayList<String>();
        HSPOtaku.getInstance().logout(new HSPOtaku.HSPLogoutCB() {
            public void onlogout() {
                logouts.add("logout");
            }
        });
        assertEquals("[logout]", logouts.toString());
        assertEquals(0, ToastLoginService.mIdpLoginMap.get("otaku").logout().getCode());
    }

    @Test
    public void aLoginErrorReachesHspWith16385() throws Exception {
        FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
        AccountMainActivity login = launchToTheSdkLogin();
        ((EditText) login.findViewById(ResManager.id("account_fragment_login_username"))).setText("knight");
        ((EditText) login.findViewById(ResManager.id("account_fragment_login_password"))).setText("secret1");
        // The proxy is switched only after launchToTheSdkLogin, so the update check and screen
        // setup still reached the server; the properties are read per request, so just the login
        // request fails.
        System.setProperty("http.proxyPort", "1"); // nothing answers: the login request fails
        login.findViewById(ResManager.id("account_fragment_loginBtn")).performClick();
        assertEquals(16385, awaitLoginResult().getCode());
    }

    @Test
    public void cancelAndInitFailureReachHspWith16389And16385() throws Exception {
        FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
        // Backing out of the account screen is the cancel path, which HSP is expected to receive
        // as 16389.
        launchToTheSdkLogin().onBackPressed();
        assertEquals(16389, awaitLoginResult().getCode());

        // The first result is cleared so that the next wait stops only when the failed init has
        // produced its own result.
        LoginUtil.handleResult(null);
        // With OTAKU_APPID removed from the manifest and the cached id cleared, init finds no app
        // id; HSP then gets 16385, the same code as a failed login, and the detail
        // onHSPOtakuInitFailed tells the two apart.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.remove("OTAKU_APPID");
        OtakuGames.getInstence().setAppId(null);
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.login.otaku"));
        HSPResult failed = awaitLoginResult();
        assertEquals(16385, failed.getCode());
        assertEquals("onHSPOtakuInitFailed", failed.getDetail());
    }
}
