/*
 * Exercises the SDK's pay center under Robolectric against a local GameServer that is reached
 * through the JVM proxy properties. Each test first signs in a fresh account directly over HTTP
 * with login(), which also writes the saved-account file the pay center reads. It then calls
 * OGSDK.pay and builds the PayActivity from the intent that call started. Pay outcomes are
 * recorded in results as strings, and the server's static orders, posts and sandbox state are
 * checked or set directly. Taps on pay methods go through tap(), which keeps every tap at least a
 * second after the previous one.
 */
package com.sina.game.sdk.ui;

import static com.sina.game.sdk.ui.AccountTest.await;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sina.game.sdk.OGSDK;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.CpPayParamsBean;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.LoginParams;
import com.sina.game.sdk.network.bean.params.RegisterAccountParams;
import com.sina.game.sdk.network.bean.result.LoginResult;
import com.sina.game.sdk.ui.Manages.AccountMgr;
import com.sina.game.sdk.ui.activity.PayActivity;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.MD5Util;
import com.sina.game.sdk.util.ResManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.GameServer;

/** Paying from OGSDK.pay: the pay center, Alipay, WeChat through RedBean, the sandbox, cancel, and the pay record. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private GameServer server;
    private Activity game;
    /**
     * One entry per pay callback in call order, e.g. "[cancel, cancel]" after two cancels.
     */
    private final List<String> results = new ArrayList<String>();
    private final OtakuGames.PayCallback callback = new OtakuGames.PayCallback() {
        public void onError(String error) {
            results.add("error " + error);
        }

        public void onComplete(CpPayParamsBean params) {
            results.add("complete " + params.getOrderId());
        }

        public void onCancel() {
            results.add("cancel");
        }
    };

    @Before
    public void start() throws Exception {
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Posts are cleared before init, so the count starts at zero and the init log is exactly
        // one post.
        GameServer.posts.clear();
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        OGSDK.getInstence().init(game, "100001", true, new OtakuGames.InitCallback() {
            public void onInitSuccess() {
            }

            public void onInitFailed(int code, String error) {
            }
        });
        // Waiting for the init post keeps it from landing late and throwing off the later post
        // counts that tests expect to reach 2.
        await(() -> GameServer.posts.size() == 1); // init's enter log
    }

    @After
    public void stop() {
        // The sandbox flag is static on GameServer, so it is reset here or it would leak into the
        // next test.
        GameServer.sandbox = false;
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Logs a new account in as the login screen does: the server's login answer becomes the SDK's
     * login user and the saved account file.
     */
    public static String login(final Activity game) throws Exception {
        // The nanoTime suffix makes the name new on every call, and the password is MD5'd as the
        // client sends it.
        final String name = "player" + System.nanoTime(), password = MD5Util.encrypt("secret1");
        final List<LoginResult> answer = new ArrayList<LoginResult>();
        RegisterAccountParams register = new RegisterAccountParams();
        register.setAppid("100001");
        register.setUsername(name);
        register.setPassword(password);
        HttpMgr.getInstance().post(game, HttpUrl.register_1, LoginResult.class, register, new HttpMgr.Listener<LoginResult>() {
            public void onResponse(LoginResult result) {
                LoginParams params = new LoginParams();
                params.setAppid("100001");
                params.setUsername(name);
                params.setPassword(password);
                HttpMgr.getInstance().post(game, HttpUrl.login, LoginResult.class, params, new HttpMgr.Listener<LoginResult>() {
                    public void onResponse(LoginResult result) {
                        answer.add(result);
                    }

                    public void onError(String msg) {
                    }
                });
            }

            public void onError(String msg) {
            }
        });
        await(() -> !answer.isEmpty());
        LoginResult user = answer.get(0);
        Map<String, String> saved = new HashMap<String, String>();
        saved.put("userId", user.getUserId());
        saved.put("token", user.getToken());
        saved.put("loginType", "LoginBean");
        // The saved file holds userId, token and loginType, which gives the pay center its account
        // id.
        FileUtil.write2SDFromString("OtakuGames", "config.otaku", new Gson().toJson(saved));
        OtakuGames.getInstence().setLoginUser(AccountMgr.toLoginBean(user));
        OtakuGames.getInstence().setLogined(true);
        return user.getUserId();
    }

    /** The game's pay call, as the demo screen makes it, and the pay center it opens. */
    private PayActivity pay(String amount) {
        // The amount is passed twice and shows on the pay center as "<amount> 元"; the goods name
        // shown is the ninth argument.
        OGSDK.getInstence().pay("cp-1", "1", "1", amount, amount, "1", "充值980水晶", "首次额外赠送", "水晶", callback);
        // The pay center is started for a result from the game activity, so its intent is taken
        // from the game's shadow.
        Intent open = shadowOf(game).getNextStartedActivityForResult().intent;
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        return pay;
    }

    private static String text(Activity screen, String id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(ResManager.id(id))).getText().toString();
    }

    /**
     * Static and set at class load, so even the first tap of a run waits until a second has passed
     * since then.
     */
    private static long lastTap = System.currentTimeMillis();

    /** Taps a way to pay, a second after the last tap anywhere (the pay center ignores quicker taps). */
    private static void tap(Activity screen, String id) throws InterruptedException {
        // This sleeps until 1001 ms after the last tap; for example, if the last tap was 400 ms
        // ago it sleeps 601 ms, and if it was longer ago than that it sleeps 0.
        Thread.sleep(Math.max(0, lastTap + 1001 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        screen.findViewById(ResManager.id(id)).performClick();
    }

    @Test
    public void payCenterShowsTheProductAndAlipayGetsTheUnpaidAnswer() throws Exception {
        String uid = login(game);
        PayActivity pay = pay("6");
        assertEquals("账户ID：" + uid, text(pay, "pay_service_center_account_id"));
        assertEquals("商品名称：水晶", text(pay, "pay_service_center_game_name"));
        assertEquals("6 元", text(pay, "pay_service_center_amount_number"));

        tap(pay, "pay_service_center_alipay");
        await(() -> !results.isEmpty());
        // Against the local server, Alipay ends with the unpaid error and the pay center closes.
        assertEquals("[error 订单支付失败]", results.toString());
        assertTrue(pay.isFinishing());
        // The server's order is looked up by the order id the SDK kept for this pay, and its
        // method, extra text and unpaid status are checked.
        GameServer.Order order = GameServer.orders.get(OtakuGames.getInstence().getCpPayParamsBean().getOrderId());
        assertEquals("100002", order.payMethod);
        assertEquals("充值980水晶", order.extra);
        assertEquals("0", order.payStatus);
    }

    @Test
    public void withoutASavedAccountThePayCenterOpensAndTheOrderIsRefused() throws Exception {
        FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
        PayActivity pay = pay("6");
        // Without a saved account the id label is left empty, yet the pay center still opens.
        assertEquals("账户ID：", text(pay, "pay_service_center_account_id"));
        tap(pay, "pay_service_center_alipay");
        await(() -> !results.isEmpty());
        assertTrue(results.toString(), results.get(0).startsWith("error "));
    }

    @Test
    public void wxpayWithoutRedBeanOffersItsInstall() throws Exception {
        login(game);
        PayActivity pay = pay("6");
        tap(pay, "pay_service_center_sinapay");
        // The progress dialog is also an AlertDialog, so it is excluded in order to wait for the
        // install offer itself.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先安装红豆工具包，是否现在安装？", shadowOf(offer).getMessage().toString());
        assertEquals("安装", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertTrue(results.isEmpty());

        // 安装: the game's RedBean package, copied to Downloads, goes to the installer.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        File apk = new File(pay.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "RedBeanWXPay.apk");
        // The copied file must equal the APK bundled in the game's assets, byte for byte.
        assertArrayEquals(game.getAssets().open("RedBeanWXPay.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
        PackageInfo redBean = game.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertEquals("com.jalvitro.redbean", redBean.packageName);
        assertEquals(10, redBean.versionCode);
        ShadowActivity.IntentForResult install = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("content://com.callatra.kingdom.fileProvider/", install.intent.getDataString().substring(0, 44));
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        assertTrue(results.isEmpty());
    }

    @Test
    public void wxpayStartsRedBeanWithTheReserveAndMapsEachOfItsResults() throws Exception {
        login(game);
        PackageInfo redBean = new PackageInfo();
        redBean.packageName = "com.jalvitro.redbean";
        redBean.versionCode = 10;
        // Registering a package with this name and versionCode 10 makes the helper look installed,
        // so the pay center starts it instead of offering the install.
        shadowOf(game.getPackageManager()).installPackage(redBean);
        final PayActivity pay = pay("6");
        tap(pay, "pay_service_center_sinapay");
        await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult wx = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("com.jalvitro.redbean.payment.WXPayActivity", wx.intent.getComponent().getClassName());
        assertEquals(2002, wx.requestCode);
        JSONObject reserve = new JSONObject(wx.intent.getStringExtra("wxpay"));
        assertEquals(GameServer.wxAppId, reserve.getString("appid"));
        assertEquals("Sign=WXPay", reserve.getString("package"));
        // A paysign of 32 characters matches the length of an MD5 hex digest.
        assertEquals(32, reserve.getString("paysign").length());
        assertEquals(GameServer.wxAppId, wx.intent.getStringExtra("wxappid"));

        // RedBean's answers: OK is verified with the server (unpaid, then paid by the test), 1101, 1102, back.
        shadowOf(pay).receiveResult(wx.intent, Activity.RESULT_OK, null);
        await(() -> results.size() == 1);
        String orderId = OtakuGames.getInstence().getCpPayParamsBean().getOrderId();
        GameServer.orders.get(orderId).payStatus = "1";
        shadowOf(pay).receiveResult(wx.intent, Activity.RESULT_OK, null);
        await(() -> results.size() == 2);
        shadowOf(pay).receiveResult(wx.intent, 1101, null);
        shadowOf(pay).receiveResult(wx.intent, 1102, null);
        shadowOf(pay).receiveResult(wx.intent, Activity.RESULT_CANCELED, null);
        // Each answer maps to exactly one entry: unpaid error, complete with the order id, error
        // for 1101, error for 1102, and cancel for RESULT_CANCELED.
        assertEquals("[error 订单未支付, complete " + orderId + ", error 微信支付失败, error 请先安装微信客户端, cancel]",
                results.toString());
        assertTrue(pay.isFinishing());
        // Only one post beyond init is expected, the pay log sent once the pay finished.
        await(() -> GameServer.posts.size() == 2); // OGSDK's pay log
    }

    @Test
    public void aSandboxUsersPayCompletesAfterThreeSeconds() throws Exception {
        GameServer.sandbox = true;
        login(game);
        PayActivity pay = pay("6");
        tap(pay, "pay_service_center_alipay");
        // the delay starts when order/extra's answer (the second "register_order success") arrives
        await(() -> ShadowLog.getLogsForTag("paycenter").stream().filter(l -> l.msg.equals("register_order success")).count() == 2);
        // After 2 s of looper time nothing has been reported yet; one more second reaches the 3 s
        // mark and the completion.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(results.isEmpty());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("[complete " + OtakuGames.getInstence().getCpPayParamsBean().getOrderId() + "]", results.toString());
        await(() -> GameServer.posts.size() == 2); // OGSDK's pay log
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theExitAndBackButtonsCancel() throws Exception {
        login(game);
        PayActivity pay = pay("6");
        pay.findViewById(ResManager.id("pay_activity_exit_btn")).performClick();
        assertTrue(pay.isFinishing());
        pay = pay("6");
        // Back behaves like the exit button: each closes the pay center and reports one cancel.
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        assertEquals("[cancel, cancel]", results.toString());
    }

    @Test
    public void anOrderTheServerRefusesAMinorWarnsThenCancels() throws Exception {
        String uid = login(game);
        // Sets a birth date 12 years back on the server's copy of the account, so the order is
        // refused as a minor's over-limit payment.
        GameServer.accounts.get(uid).idNumber = "110101" + java.time.LocalDate.now().minusYears(12)
                .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + "0011";
        PayActivity pay = pay("60");
        tap(pay, "pay_service_center_alipay");
        await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("单次充值不能超过50元", ((TextView) warning.findViewById(ResManager.id("qlxc_alert_title"))).getText().toString());
        warning.findViewById(ResManager.id("qlxc_alert_confirm")).performClick();
        assertEquals("[cancel]", results.toString());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void onAilpayMapsAlipaysCodes() throws Exception {
        login(game);
        PayActivity pay = pay("6");
        pay.onAilpay("9000", "");
        // 6001 reports cancel but leaves the pay center open, while 4000 reports the given message
        // and finishes.
        pay.onAilpay("6001", "");
        assertFalse(pay.isFinishing());
        pay.onAilpay("4000", "订单支付失败");
        assertTrue(pay.isFinishing());
        // 9000 completes; here the entry reads "complete null", meaning the order id is null at
        // that point.
        assertEquals("[complete null, cancel, error 订单支付失败]", results.toString());
        await(() -> GameServer.posts.size() == 2); // OGSDK's pay log
    }

    @Test
    public void thePayRecordListsTheUsersOrdersAndLoadsMore() throws Exception {
        String uid = login(game);
        // Twenty orders for this user, the first three paid, so both pages and the success filter
        // have known counts.
        for (int i = 0; i < 20; i++) {
            GameServer.Order order = new GameServer.Order();
            order.orderId = "20261217000" + (100 + i);
            order.uid = uid;
            order.goodsName = "水晶";
            order.goodsAmount = "6";
            order.payStatus = i < 3 ? "1" : "0";
            GameServer.orders.put(order.orderId, order);
        }
        PayActivity pay = pay("6");
        pay.findViewById(ResManager.id("pay_recharge_record_btn")).performClick();
        ShadowLooper.idleMainLooper();
        final ListView list = (ListView) pay.findViewById(ResManager.id("pay_recharge_record_lv"));
        // the list counts its header and its load-more footer too
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is the first order, and its id is the last one created, so the list runs from the
        // highest order id down.
        assertTrue(text(row, "pay_recharge_record_item_order").endsWith("20261217000119"));
        assertTrue(text(row, "pay_recharge_record_item_status").endsWith("等待支付"));
        // Index 11 is the footer; clicking it loads the next ten orders, which gives 22 entries.
        list.getAdapter().getView(11, null, list).performClick();
        await(() -> list.getAdapter().getCount() == 22);
        // A further page the server answers with no list keeps the rows.
        final Object full = list.getAdapter();
        list.getAdapter().getView(21, null, list).performClick();
        // A third page with no list still installs a new adapter, and waiting for that change
        // shows the answer arrived before the count is checked.
        await(() -> list.getAdapter() != full);
        assertEquals(22, list.getAdapter().getCount());

        pay.findViewById(ResManager.id("pay_recharge_record_success")).performClick();
        // The success filter leaves the three paid orders plus the header and footer, which makes
        // five.
        await(() -> list.getAdapter().getCount() == 5);
        assertTrue(text(list.getAdapter().getView(1, null, list), "pay_recharge_record_item_status").endsWith("充值成功"));
    }
}
