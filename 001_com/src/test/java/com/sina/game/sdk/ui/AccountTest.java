package com.sina.game.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milevo.SK10478.R;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.test.MainActivity2;
import com.sina.game.sdk.ui.activity.AccountBindIDCard;
import com.sina.game.sdk.ui.activity.AccountMainActivity;
import com.sina.game.sdk.ui.activity.AccountRegisterActivity;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.GameServer;

/** The account screens from OGSDK.login against the servers' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private GameServer server;
    private MainActivity2 demo;

    @Before
    public void start() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        demo = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(demo.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        demo.findViewById(R.id.demo_init).performClick();
        FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
        OtakuGames.getInstence().setLoginUser(null);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void newUserRegistersWithSmsCodeBindsIdCardAndAutoLogsInNextTime() {
        demo.findViewById(R.id.demo_login).performClick();
        AccountMainActivity login = open(AccountMainActivity.class);
        assertEquals(View.VISIBLE, view(login, "login_content").getVisibility());
        click(login, "account_forgot_register_text");
        AccountRegisterActivity register = open(AccountRegisterActivity.class);
        type(register, "account_register_fragment_username", "newplayer");
        type(register, "account_register_fragment_password", "secret1");
        type(register, "account_register_fragment_again_password", "secret1");
        type(register, "account_register_phonenumber", "13800000001");
        click(register, "account_register_action");
        await(() -> GameServer.verifyCodes.containsKey("13800000001"));
        type(register, "account_register_virify_code", GameServer.verifyCodes.get("13800000001"));
        click(register, "account_register_fragment_loginBtn");

        AccountBindIDCard idCard = open(AccountBindIDCard.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        type(idCard, "account_bind_idcard_name", "张三");
        type(idCard, "account_bind_idcard_number", "110101199001011234");
        click(idCard, "account_bind_idcard_ok_btn");
        await(() -> demoText().startsWith("success:LoginBean"));
        assertTrue(demoText(), demoText().contains("isAuthName=true"));

        ((EditText) demo.findViewById(R.id.demo_et)).setText("");
        demo.findViewById(R.id.demo_login).performClick();
        login = open(AccountMainActivity.class);
        assertEquals("newplayer", text(login, "loginuser"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> demoText().startsWith("success:LoginBean"));
    }

    private String demoText() {
        return ((EditText) demo.findViewById(R.id.demo_et)).getText().toString();
    }

    /**
     * The screen the last step started, running. The game's activity is the SDK's current one
     * again, as on a device by the time the answers of a closing account screen come back.
     */
    private <T extends Activity> T open(Class<T> type) {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(demo).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OtakuGames.getInstence().setActivity(demo);
        return screen;
    }

    /** Idles the main looper until done, while the HTTP threads work. */
    private static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static View view(Activity screen, String id) {
        return screen.findViewById(ResManager.id(id));
    }

    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static void type(Activity screen, String id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    private static void click(Activity screen, String id) {
        view(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
