/*
 * Exercises HttpMgr's post and the SDK's log uploads against a local GameServer. post() wraps
 * HttpMgr.post in a listener that drops either the result bean or the error text into a list, and
 * await() turns the looper and sleeps until that list holds exactly one entry, so an error text
 * then fails in type.cast. decode() undoes the log body encoding (DES/ECB with the SDK's key, then
 * inflate), and awaitPost() takes the first matching request out of GameServer.posts. SdkInitTest
 * reuses decode and awaitPost for its enter-log checks.
 */
package com.sina.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.NetworkDispatcher;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.bean.params.LoginParams;
import com.sina.game.sdk.network.bean.params.RegisterAccountParams;
import com.sina.game.sdk.network.bean.result.LoginResult;
import com.sina.game.sdk.network.bean.result.RegisterAccountResult;
import com.sina.game.sdk.statistics.CrashHandler;
import com.sina.game.sdk.statistics.EncryptUtil;
import com.sina.game.sdk.statistics.StatClickAgent;
import com.sina.game.sdk.util.MD5Util;
import com.sina.game.sdk.util.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import stubserver.GameServer;

/** The SDK's requests through the servers' stand-in: form beans, answer beans, log uploads. */
@RunWith(RobolectricTestRunner.class)
public class SdkNetworkTest {
    private GameServer server;
    private Activity activity;

    @Before
    public void start() {
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResManager.init(activity);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Up to 200 rounds of 100 ms looper time plus 20 ms of real sleep; exactly one entry is
     * required, so a listener that was called twice fails here too.
     */
    static <T> T await(List<T> box) throws InterruptedException {
        for (int i = 0; i < 200 && box.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(1, box.size());
        return box.get(0);
    }

    /**
     * Paths are appended to the login host, which never needs to resolve because the proxy
     * properties send the request to the local server.
     */
    private <V> V post(String path, Class<V> type, Object params) throws InterruptedException {
        final List<Object> box = new ArrayList<Object>();
        HttpMgr.getInstance().post(activity, "http://login.game-sdk.example" + path, type, params,
                new HttpMgr.Listener<V>() {
                    public void onResponse(V result) {
                        box.add(result);
                    }

                    public void onError(String msg) {
                        box.add(msg);
                    }
                });
        // If onError ran, the list holds a String, and type.cast throws ClassCastException instead
        // of returning a result bean.
        return type.cast(await(box));
    }

    @Test
    public void formBeansReachTheServerAndAnswersFillResultBeans() throws Exception {
        // The nanoTime suffix keeps the name distinct from names registered earlier in the same
        // server's static state.
        String name = "player" + System.nanoTime();
        RegisterAccountParams reg = new RegisterAccountParams();
        reg.setAppid("100001");
        reg.setUsername(name);
        reg.setPassword(MD5Util.encrypt("secret1"));
        RegisterAccountResult registered = post("/andreg", RegisterAccountResult.class, reg);
        assertEquals("0", registered.getErrorCode());
        assertNotNull(registered.getUserId());

        LoginParams login = new LoginParams();
        login.setAppid("100001");
        login.setUsername(name);
        login.setPassword(MD5Util.encrypt("wrong"));
        // The same user with a wrong password digest is refused with error code "3" and the
        // wrong-password message.
        LoginResult refused = post("/andlogin", LoginResult.class, login);
        assertEquals("3", refused.getErrorCode());
        assertEquals("密码错误", refused.getErrorMessage());

        login.setPassword(MD5Util.encrypt("secret1"));
        LoginResult user = post("/andlogin", LoginResult.class, login);
        assertEquals(registered.getUserId(), user.getUserId());
        // isSandbox returns text, so it is compared with "false" rather than a boolean; the token
        // is 32 characters long.
        assertEquals("false", user.isSandbox());
        assertEquals(32, user.getToken().length());
        // Every request went through one queue: one set of Volley's four network threads.
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void withoutNetworkTheListenerGetsTheConnectText() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, HttpMgr calls onError before post returns, so the list is
        // checked without any waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        final List<String> errors = new ArrayList<String>();
        HttpMgr.getInstance().post(activity, "http://login.game-sdk.example/andlogin", LoginResult.class,
                new LoginParams(), new HttpMgr.Listener<LoginResult>() {
                    public void onResponse(LoginResult result) {
                    }

                    public void onError(String msg) {
                        errors.add(msg);
                    }
                });
        assertEquals("[网络连接不可用，请检查网络设置]", errors.toString());
    }

    /** The log protocol's body: DES-encoded deflated text. */
    static String decode(byte[] body) throws Exception {
        // ECB with PKCS5 padding and the SDK's own DES key; the decrypted bytes are a zlib stream
        // that InflaterOutputStream expands into UTF-8 text.
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(EncryptUtil.getDESKey())));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        InflaterOutputStream out = new InflaterOutputStream(text);
        out.write(des.doFinal(body));
        // Closing the stream finishes inflation and flushes the remaining text into the buffer
        // before it is read.
        out.close();
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    static GameServer.Post awaitPost(String cmd) throws InterruptedException {
        // Up to 200 rounds of 20 ms, about 4 s. The matching post is removed, so a second call for
        // the same cmd waits for a new request, and the method returns right after removing so the
        // loop never goes on over the changed list.
        for (int i = 0; i < 200; i++) {
            for (GameServer.Post p : GameServer.posts) {
                if (cmd.equals(p.query.get("cmd"))) {
                    GameServer.posts.remove(p);
                    return p;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no post with cmd=" + cmd);
    }

    @Test
    public void savedCrashesAndTheEnterLogAreUploaded() throws Exception {
        // The JVM-wide default handler is saved, cleared for the crash call and put back
        // afterwards, so whatever this test leaves there does not outlive it.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler crash = CrashHandler.getInstance();
        crash.init(activity);
        crash.setAppid("100001");
        crash.setCid("1001");
        // Calling the handler directly records a crash without throwing; it writes exactly one
        // file into the crash folder under the app's files directory.
        crash.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Thread.setDefaultUncaughtExceptionHandler(previous);
        File dir = new File(activity.getFilesDir(), "crash");
        assertEquals(1, dir.list().length);

        // The upload goes out as cmd=elog with encrypt=1; the decoded body starts with the app id
        // and channel and carries the exception's text.
        crash.postCrashFiles();
        GameServer.Post post = awaitPost("elog");
        assertEquals("1", post.query.get("encrypt"));
        String text = decode(post.body);
        assertTrue(text, text.startsWith("crash|100001|1001|"));
        assertTrue(text, text.contains("IllegalStateException: boom"));
        // The file is deleted asynchronously once the upload has been answered, so the folder is
        // polled for up to 2 s before it is required to be empty.
        for (int i = 0; i < 100 && dir.list().length > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, dir.list().length);

        // The empty first argument shows up as the empty field right after "enter|"; the log then
        // carries the channel, app id and package name in that order.
        StatClickAgent.postGameEnterLog(activity, "", "1001", "100001");
        text = decode(awaitPost("log").body);
        assertTrue(text, text.startsWith("enter||device|"));
        assertTrue(text, text.contains("|1001|100001|" + activity.getPackageName() + "|"));
    }
}
