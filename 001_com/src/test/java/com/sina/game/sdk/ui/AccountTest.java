/*
 * Drives the SDK's account screens end to end under Robolectric: each test starts a local
 * GameServer, routes the JVM's HTTP through it as a proxy, and taps real views found by resource
 * name. The helper open() polls the demo activity for the next started screen, builds that screen
 * from the same intent, and points the SDK's current activity back at the demo. This is what lets
 * the next screen change be caught in the same way. Network answers arrive on HTTP threads, so
 * await() keeps idling the main looper until a condition holds. Login outcomes are recorded as
 * short strings in results, so each test can compare the whole sequence at once.
 */
package com.sina.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milevo.SK10478.R;
import com.sina.game.sdk.OGSDK;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.json.UserAccountBean;
import com.sina.game.sdk.ui.Manages.AccountMgr;
import com.sina.game.sdk.test.MainActivity2;
import com.sina.game.sdk.ui.activity.AccountBindActivity;
import com.sina.game.sdk.ui.activity.AccountBindIDCard;
import com.sina.game.sdk.ui.activity.AccountBindPhoneActivity;
import com.sina.game.sdk.ui.activity.AccountCPActivity;
import com.sina.game.sdk.ui.activity.AccountMainActivity;
import com.sina.game.sdk.ui.activity.AccountRegisterActivity;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.AccountCheckUtil;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.MD5Util;
import com.sina.game.sdk.util.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.GameServer;

/** The account screens from OGSDK.login against the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Static, so ids keep growing across every test in the JVM and never repeat; account() takes
     * the current value and then increments it.
     */
    private static int nextUserId = 20001;
    private GameServer server;
    private MainActivity2 demo;
    /**
     * Controllers of the demo and of each screen opened, in order; the curfew test pauses all of
     * them, and the phone-bind test destroys the last one.
     */
    private final List<ActivityController<?>> running = new ArrayList<ActivityController<?>>();
    /**
     * One entry per login callback, in call order; tests compare results.toString(), e.g. "[quick
     * 20005, quick 20005]".
     */
    private final List<String> results = new ArrayList<String>();
    private final OtakuGames.LoginCallback callback = new OtakuGames.LoginCallback() {
        public void onError(String error) {
            results.add("error " + error);
        }

        public void onComplete(LoginBean user) {
            results.add("user " + user.getUserId());
        }

        public void onComplete(QuickLoginBean user) {
            results.add("quick " + user.getUserId());
        }

        public void onCancel() {
            results.add("cancel");
        }
    };

    /**
     * The order matters: the server must be up before its port goes into the proxy properties, and
     * both come before the demo's init click sends its first request.
     */
    @Before
    public void start() {
        // Port 0 lets the server choose a free port, so the proxy port is read back from
        // server.port() rather than fixed.
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        running.add(Robolectric.buildActivity(MainActivity2.class).setup());
        demo = (MainActivity2) running.get(0).get();
        // The granted permissions live on the application's shadow, so a test can deny one again
        // before opening the login screen.
        shadowOf(demo.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        demo.findViewById(R.id.demo_init).performClick();
        // The saved account, the login user and curfew persist between tests, so they are reset
        // here; otherwise a previous test's account would sign in by itself.
        FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
        OtakuGames.getInstence().setLoginUser(null);
        GameServer.curfew = false;
    }

    @After
    public void stop() {
        // GameServer.posts is static and so outlives the server; it is cleared so that the next
        // test's post counts start from zero.
        server.stop();
        GameServer.posts.clear();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void newUserRegistersWithSmsCodeBindsIdCardAndAutoLogsInNextTime() {
        register("newplayer", "13800000001");
        assertTrue(demoText(), demoText().contains("isAuthName=true"));
        // The saved account stays in the app's private files (getFilesDir, not an external folder).
        assertEquals("files", FileUtil.getFileInSDCard("config.otaku", "OtakuGames").getParentFile().getParentFile().getName());

        ((EditText) demo.findViewById(R.id.demo_et)).setText("");
        demo.findViewById(R.id.demo_login).performClick();
        AccountMainActivity login = open(AccountMainActivity.class);
        assertEquals("newplayer", text(login, "loginuser"));
        // The main looper's clock is advanced by 3 s so that timed posts due within that window
        // run; await only idles work that is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> demoText().startsWith("success:LoginBean"));
    }

    /** A new player registers from the demo's login with an SMS code and gives an ID card. */
    private void register(String name, String phone) {
        demo.findViewById(R.id.demo_login).performClick();
        AccountMainActivity login = open(AccountMainActivity.class);
        assertEquals(View.VISIBLE, view(login, "login_content").getVisibility());
        click(login, "account_forgot_register_text");
        AccountRegisterActivity register = open(AccountRegisterActivity.class);
        type(register, "account_register_fragment_username", name);
        type(register, "account_register_fragment_password", "secret1");
        type(register, "account_register_fragment_again_password", "secret1");
        type(register, "account_register_phonenumber", phone);
        click(register, "account_register_action");
        // The server records each SMS code it issues under its phone number; the code is read back
        // from there and typed in.
        await(() -> GameServer.verifyCodes.containsKey(phone));
        type(register, "account_register_virify_code", GameServer.verifyCodes.get(phone));
        click(register, "account_register_fragment_loginBtn");

        AccountBindIDCard idCard = open(AccountBindIDCard.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        type(idCard, "account_bind_idcard_name", "张三");
        type(idCard, "account_bind_idcard_number", "110101199001011234");
        click(idCard, "account_bind_idcard_ok_btn");
        await(() -> demoText().startsWith("success:LoginBean"));
    }

    @Test
    public void logoutAfterARegistrationLoginAnswersOnceAndForgetsTheAccount() {
        register("player20", "13800000020");
        final List<String> logouts = new ArrayList<String>();
        // Each call to the logout callback appends one entry, so the list length counts how many
        // times logout answered.
        OtakuGames.LogoutCallback logout = (code, name) -> logouts.add("logout " + code);
        OGSDK.getInstence().logout(demo, logout);
        assertEquals("[logout 0]", logouts.toString());
        assertFalse(FileUtil.isFileExist("config.otaku", "OtakuGames"));
        // A second logout with no account must not call back again, which is why the list still
        // holds exactly one entry.
        OGSDK.getInstence().logout(demo, logout);
        assertEquals("[logout 0]", logouts.toString());
        assertEquals(View.VISIBLE, view(login(), "login_content").getVisibility());
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheirErrorText() {
        account("player2", "secret2", null, null);
        AccountMainActivity login = login();
        click(login, "account_fragment_loginBtn");
        assertEquals("请输入用户名", text(login, "qlxc_error_tv"));
        type(login, "account_fragment_login_username", "player2");
        click(login, "account_fragment_loginBtn");
        assertEquals("请输入密码", text(login, "qlxc_error_tv"));
        type(login, "account_fragment_login_password", "wrong");
        click(login, "account_fragment_loginBtn");
        assertEquals("加载中…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        await(() -> "密码错误".equals(text(login, "qlxc_error_tv")));
        assertEquals(View.VISIBLE, view(login, "qlxc_error_tv").getVisibility());
        // Form errors appear only as on-screen text, so none of these attempts reaches the login
        // callback.
        assertTrue(results.toString(), results.isEmpty());
    }

    @Test
    public void withoutStoragePermissionLoginIsCancelled() {
        // Only write permission is taken away; the dialog that follows must be the
        // storage-permission tip.
        shadowOf(demo.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountMainActivity login = login();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResManager.getString("qlxc_permission_tips2"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's effects are posted to the looper, so the looper has to be idled
        // before the cancel callback and finishing can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", results.toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void userWithoutPhoneIsOfferedPhoneBindingAndBindsOne() {
        GameServer.Account player = account("player3", "secret3", null, "110101199001011234");
        AccountMainActivity login = login();
        type(login, "account_fragment_login_username", "player3");
        type(login, "account_fragment_login_password", "secret3");
        click(login, "account_fragment_loginBtn");
        SweetAlertDialog offer = awaitDialog("账号安全");
        // The security offer appears before the login is reported; the callback comes only after
        // the bind screen closes.
        assertTrue(results.isEmpty());
        offer.findViewById(ResManager.id("qlxc_alert_confirm")).performClick();

        AccountBindPhoneActivity bind = open(AccountBindPhoneActivity.class);
        assertEquals("player3", text(bind, "account_bindphone_fragment_username"));
        type(bind, "account_bindphone_phonenumber", "13800000003");
        click(bind, "account_bindphone_action");
        await(() -> GameServer.verifyCodes.containsKey("13800000003"));
        type(bind, "account_bindphone_virify_code", GameServer.verifyCodes.get("13800000003"));
        click(bind, "account_bindphone_fragment_loginBtn");
        await(() -> "13800000003".equals(player.mobile) && bind.isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Pausing, stopping and destroying the last opened screen is the step that finally yields
        // the login callback asserted on the next line.
        running.get(running.size() - 1).pause().stop().destroy();
        assertEquals("[user " + player.userId + "]", results.toString());
    }

    @Test
    public void changePasswordWithACodeSentToTheBoundPhone() {
        GameServer.Account player = account("player4", "old4", "13800000004", null);
        AccountMainActivity login = login();
        click(login, "account_forgot_password_text");
        AccountCPActivity change = open(AccountCPActivity.class);
        type(change, "account_changepwd_fragment_username", "player4");
        type(change, "account_changepwd_fragment_password", "new4");
        type(change, "account_changepwd_fragment_again_password", "new4");
        type(change, "account_changepwd_phonenumber", "13800000004");
        click(change, "account_changepwd_action");
        await(() -> GameServer.verifyCodes.containsKey("13800000004"));
        type(change, "account_changepwd_virify_code", GameServer.verifyCodes.get("13800000004"));
        click(change, "account_changepwd_fragment_loginBtn");
        await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the password as the client sends it, an MD5 of the plain text, so the
        // expected value is encrypted in the same way.
        assertEquals(MD5Util.encrypt("new4"), player.password);
    }

    @Test
    public void quickRegisterGetsAgainLoginWithQuickLoginAndItsAccountList() {
        GameServer.Account guest = quickRegister();
        AccountMainActivity again = login();
        assertEquals(guest.tourname, text(again, "account_again_login_fragment_username"));
        click(again, "account_again_login_btn");
        // Two entries are expected: one from the quick register itself, and one from signing in
        // again on the again-login screen.
        await(() -> results.size() == 2);
        assertEquals("[quick " + guest.userId + ", quick " + guest.userId + "]", results.toString());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // The list: this account and "other account", which opens the login screen.
        View other = accountList(again, 1);
        assertEquals("其他帐号", text(other, "account_select_lv_item_username"));
        other.findViewById(ResManager.id("account_select_lv_item_username")).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(AccountMainActivity.class.getName(),
                shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        // The last row's view, reused for this account, shows its delete button again.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(ResManager.id("account_select_lv"));
        // Passing the "other account" row as convertView makes the adapter reuse it for row 0, and
        // the assert checks that the delete button that row hid is shown again.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, other, list)
                .findViewById(ResManager.id("account_select_lv_item_delete")).getVisibility());
        // Deleting this account forgets it and shows the login form.
        accountList(again, 0).findViewById(ResManager.id("account_select_lv_item_delete")).performClick();
        awaitDialog("删除账号").findViewById(ResManager.id("qlxc_alert_confirm")).performClick();
        awaitDialog("账号已删除").findViewById(ResManager.id("qlxc_alert_confirm")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FileUtil.isFileExist("config.otaku", "OtakuGames"));
        assertEquals(View.VISIBLE, view(again, "login_content").getVisibility());
        // A second quick register is a new guest.
        assertFalse(guest.userId.equals(quickRegister().userId));
    }

    /** The saved-accounts file keeps each account once, with its fields, beside those saved before. */
    @Test
    public void savedAccountsKeepEachAccountOnceWithItsFields() {
        // The directory is created and any old file deleted so that the saved list starts empty,
        // whatever earlier tests wrote.
        FileUtil.createSDDir(FileUtil.DIR);
        FileUtil.getFileInSDCard(FileUtil.USER_ACCOUNT_XML, FileUtil.DIR).delete();
        // Id "31" is saved twice on purpose; the expected result is two entries, with the first
        // "31" still in first place.
        for (String id : new String[] {"31", "32", "31"}) {
            UserAccountBean user = new UserAccountBean();
            user.setUserId(id);
            user.setType("type" + id);
            AccountMgr.saveAccount(user);
        }
        List<UserAccountBean> saved = AccountMgr.getAccount();
        assertEquals(2, saved.size());
        assertEquals("type31", saved.get(0).getType());
        assertEquals("32", saved.get(1).getUserId());
    }

    /** Opens the again-login account list and returns its row. */
    private static View accountList(Activity again, int row) {
        click(again, "account_again_login_box");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(ResManager.id("account_select_lv"));
        // Exactly two rows are expected: the saved account at 0 and "other account" at 1.
        assertEquals(2, list.getAdapter().getCount());
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void quickAccountBindsAUserNameAndPassword() {
        GameServer.Account guest = quickRegister();
        AccountMainActivity again = login();
        // A quick (guest) account's again-login screen offers the bind button in place of anything
        // else the test would need.
        assertEquals("绑定账号", text(again, "account_again_bind_btn"));
        click(again, "account_again_bind_btn");
        AccountBindActivity bind = open(AccountBindActivity.class);
        type(bind, "account_bind_fragment_username", "player6");
        type(bind, "account_bind_fragment_password", "secret6");
        type(bind, "account_bind_fragment_again_password", "secret6");
        click(bind, "account_bind_fragment_registerBtn");
        open(AccountBindIDCard.class);
        assertEquals("player6", guest.username);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // After binding, the saved login type switches from QuickLoginBean to LoginBean.
        assertTrue(AccountCheckUtil.getUserInfo().toString(), AccountCheckUtil.getUserInfo().get("loginType").equals("LoginBean"));
    }

    @Test
    public void qqWeiboAndWeixinLoginReachSnsregAndComplete() {
        AccountMainActivity login = login();
        login.findViewById(ResManager.id("qq_login")).performClick();
        // The looper's clock is advanced 500 ms so that timed work after the QQ tap runs before
        // waiting on the HTTP answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> results.size() == 1);
        // The saved QQ account signs in by itself on the next login.
        login = login();
        assertEquals("QQ", text(login, "loginuser"));
        // The saved QQ account signs in by itself, so 3.5 s of looper time are let pass before the
        // second callback is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        await(() -> results.size() == 2);
        assertEquals(results.get(0), results.get(1));

        // The saved account is deleted before each new SNS login; otherwise the QQ account would
        // sign in by itself again.
        FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
        login = login();
        login.findViewById(ResManager.id("weibo_login")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> results.size() == 3);

        FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
        login = login();
        login.findViewById(ResManager.id("weixin_login")).performClick();
        ShadowActivity.IntentForResult weixin = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.jalvitro.redbean.login.WXLoginActivity", weixin.intent.getComponent().getClassName());
        assertEquals(2001, weixin.requestCode);
        // The test plays the WeChat login activity itself: it sends RESULT_OK with a "code" extra
        // back to the login screen's request.
        shadowOf(login).receiveResult(weixin.intent, Activity.RESULT_OK, new Intent().putExtra("code", "wx-code-7"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await(() -> results.size() == 4);

        List<String> channels = new ArrayList<String>();
        for (String result : results) {
            // Each result is taken to start with "quick ", and the user id after that prefix is
            // looked up in the server's accounts to read which SNS channel created it.
            channels.add(GameServer.accounts.get(result.substring("quick ".length())).snsChannel);
        }
        assertEquals("[qq, qq, weibo, weixin]", channels.toString());
        assertEquals("weixin", AccountCheckUtil.getUserInfo().get("loginType"));
    }

    /** verifyWhetherCardExist: 1 for a minor starts the play-time counter; 601-603 warn and report nothing. */
    @Test
    public void idCardAnswersAndMinorsPlayTime() {
        // The id number is "110101" + an 8-digit birth date + "1234", so minusYears controls the
        // holder's age.
        GameServer.Account child = account("player8", "secret8", "13800000008", "110101" + minusYears(6) + "1234");
        loginAs("player8", "secret8");
        awaitDialog("未满8周岁的用户不能进入游戏");
        assertTrue(results.isEmpty());

        account("player9", "secret9", "13800000009", "110101" + minusYears(12) + "1234");
        loginAs("player9", "secret9");
        await(() -> results.size() == 1);
        assertTrue(OtakuGames.getInstence().getLoginUser().isLess18());
        // The game goes to the background during the minors' curfew: the counter's report is refused.
        GameServer.curfew = true;
        // Pausing and stopping every screen sends the game to the background, which triggers the
        // play-time report that the curfew refuses.
        for (ActivityController<?> screen : running) {
            screen.pause().stop();
        }
        awaitDialog("当前为未成年人禁止游戏时段");

        // A card that makes the holder a child: the bind answer (602) leaves the screen open, silently.
        GameServer.curfew = false;
        account("player10", "secret10", "13800000010", null);
        loginAs("player10", "secret10");
        AccountBindIDCard idCard = open(AccountBindIDCard.class);
        type(idCard, "account_bind_idcard_name", "李四");
        type(idCard, "account_bind_idcard_number", "110101199013011234");
        click(idCard, "account_bind_idcard_ok_btn");
        // The malformed number is rejected on the screen itself with the format error, before any
        // request is sent.
        assertEquals("身份证格式有误.", text(idCard, "qlxc_bind_idcard_error_tv"));
        type(idCard, "account_bind_idcard_number", child.idNumber);
        click(idCard, "account_bind_idcard_ok_btn");
        // nextUserId - 1 is the id that account() gave last, here player10, so this waits until
        // the server stored the child's number on that account.
        await(() -> child.idNumber.equals(GameServer.accounts.get(String.valueOf(nextUserId - 1)).idNumber));
        // Nothing observable changes when the screen stays open, so await cannot be used; about
        // 300 ms of idling gives the bind answer time to come back before the asserts.
        for (int i = 0; i < 30; i++) { // the answer's way back
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertFalse(idCard.isFinishing());
        assertEquals(View.GONE, view(idCard, "qlxc_bind_idcard_error_tv").getVisibility());
    }

    @Test
    public void formChecks() {
        TextView error = new TextView(demo);
        // A second password field that differs from the first fails the check and sets the
        // mismatch text.
        assertFalse(AccountCheckUtil.checkLogin(demo, edit("u"), edit("p1"), edit("p2"), error));
        assertEquals("两次输入的密码不一致", error.getText().toString());
        // A null confirm field skips the match check, and the padded user name still passes.
        assertTrue(AccountCheckUtil.checkLogin(demo, edit(" u "), edit("p"), null, error));
        assertFalse(AccountCheckUtil.checkPhoneRegister(demo, edit("23800000000"), null, error));
        assertEquals("请输入正确的手机号码", error.getText().toString());
        assertFalse(AccountCheckUtil.checkPhoneRegister(demo, edit("13800000000"), edit(""), error));
        assertEquals("请输入验证码", error.getText().toString());
        // A null code field skips the code check, so a valid phone number alone passes.
        assertTrue(AccountCheckUtil.checkPhoneRegister(demo, edit("13800000000"), null, error));
        assertFalse(AccountCheckUtil.checkEmailRegister(demo, edit("a@b"), error));
        assertTrue(AccountCheckUtil.checkEmailRegister(demo, edit("a.b@c.cn"), error));
        assertTrue(AccountBindIDCard.isIDCarcd("11010120000229123X"));
        assertFalse(AccountBindIDCard.isIDCarcd("01010119900101123X"));
        assertTrue(AccountBindIDCard.isName("欧阳小明"));
        assertFalse(AccountBindIDCard.isName("Li"));
    }

    private EditText edit(String text) {
        EditText edit = new EditText(demo);
        edit.setText(text);
        return edit;
    }

    /**
     * One extra day is taken off so that the birthday has already passed; minusYears(12) therefore
     * gives a holder who has completed exactly 12 years.
     */
    private static String minusYears(int years) {
        // BASIC_ISO_DATE yields 8 digits, yyyyMMdd, which fills the birth-date part of the id
        // numbers built in the tests.
        return java.time.LocalDate.now().minusYears(years).minusDays(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** An account the server holds (the test's setup), with its password as the client sends it. */
    private static GameServer.Account account(String name, String password, String mobile, String idNumber) {
        GameServer.Account account = new GameServer.Account();
        account.userId = String.valueOf(nextUserId++);
        account.username = name;
        account.password = password == null ? null : MD5Util.encrypt(password);
        account.mobile = mobile;
        account.idNumber = idNumber;
        account.tourname = "guest" + account.userId;
        account.token = "token" + account.userId;
        GameServer.accounts.put(account.userId, account);
        return account;
    }

    /** A guest that quick register on the login screen made and saved, and its login's answer. */
    private GameServer.Account quickRegister() {
        // The index of the first new result is remembered, so the id is read from this register's
        // callback even when earlier entries exist.
        int before = results.size();
        click(login(), "account_quick_register_btn");
        await(() -> results.size() > before);
        assertEquals("QuickLoginBean", AccountCheckUtil.getUserInfo().get("loginType"));
        // The callback's text after "quick " is the new guest's user id, which is used as the key
        // into the server's accounts.
        return GameServer.accounts.get(results.get(before).substring("quick ".length()));
    }

    private AccountMainActivity login() {
        // The SDK starts the login screen from its current activity, the demo, which open() then
        // picks up.
        OGSDK.getInstence().login(callback);
        return open(AccountMainActivity.class);
    }

    private void loginAs(String name, String password) {
        // Deleting the saved account first ensures the form is shown instead of a saved account
        // signing in by itself.
        FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
        AccountMainActivity login = login();
        type(login, "account_fragment_login_username", name);
        type(login, "account_fragment_login_password", password);
        click(login, "account_fragment_loginBtn");
    }

    private static SweetAlertDialog awaitDialog(String title) {
        // The latest dialog must be a SweetAlertDialog that is showing and carries this exact
        // title; any other dialog keeps the wait going.
        await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "qlxc_alert_title")));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private String demoText() {
        return ((EditText) demo.findViewById(R.id.demo_et)).getText().toString();
    }

    /**
     * The screen the last step started, running. The game's activity is the SDK's current one
     * again, as on a device by the time the answers of a closing account screen come back.
     */
    private <T extends Activity> T open(Class<T> type) {
        // A one-element array lets the lambda store the intent it polled, since lambdas cannot
        // assign local variables.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(demo).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // Building from the started intent passes along its extras, as a real start would.
        ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
        running.add(controller);
        T screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the demo back as the SDK's activity makes the next screen start land on the
        // demo's shadow, where the next open() polls for it.
        OtakuGames.getInstence().setActivity(demo);
        return screen;
    }

    /** Idles the main looper until done, while the HTTP threads work. */
    public static void await(BooleanSupplier done) {
        // The loop checks at most 1001 times, with 10 ms sleeps between, so a wait fails with
        // "timed out" after roughly 10 s.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so that callers, including lambdas, need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static View view(Activity screen, String id) {
        return screen.findViewById(ResManager.id(id));
    }

    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(ResManager.id(id))).getText().toString();
    }

    private static void type(Activity screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    private static void click(Activity screen, String id) {
        view(screen, id).performClick();
        // Clicks often post their work to the main looper, so it is idled here to make the effects
        // visible to the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
