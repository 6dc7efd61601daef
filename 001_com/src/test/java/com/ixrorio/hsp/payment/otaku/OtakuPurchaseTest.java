/*
 * Runs the otaku store's purchase path against a local GameServer, reached through the HTTP proxy
 * properties. Each test makes a payment header current, then either starts a purchase or runs one
 * command. It advances the main looper in short steps while polling, and reads the outcome from
 * the purchase callback. That callback records status, status code, code and user message as one
 * string per call. Tests cover paying in the pay center, the confirm popup, each answer to the
 * prepare step and each answer to the add-item step.
 */
package com.ixrorio.hsp.payment.otaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.callatra.kingdom.CallatraAndroidUtil;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.otaku.command.OtakuAddItemCommand;
import com.ixrorio.hsp.payment.otaku.command.OtakuPrepareCommand;
import com.ixrorio.hsp.payment.otaku.service.OtakuPaymentService;
import com.sina.game.sdk.OGSDK;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.CpPayParamsBean;
import com.sina.game.sdk.ui.PayTest;
import com.sina.game.sdk.ui.activity.PayActivity;
import com.sina.game.sdk.util.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.GameServer;

/** HSP purchase through the otaku store: prepare, the IAP view, OGSDK.pay, the purchase callback, add item. */
@RunWith(RobolectricTestRunner.class)
public class OtakuPurchaseTest {
    private GameServer server;
    private Activity game;
    /**
     * Synchronized because the tests poll it while callbacks add to it, possibly from other
     * threads.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() {
        // Port 0 lets the server take any free port, and the proxy properties then send the SDK's
        // plain HTTP requests to it.
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // HSP's game hooks and the otaku SDK are both pointed at this one plain activity, whose
        // content view later holds the IAP view.
        CallatraAndroidUtil.InitGame(game);
        OtakuGames.getInstence().setActivity(game);
        new OtakuPurchase();
        // Purchases skip the confirm popup unless a test turns it back on.
        CacheManager.setUseConfirmPopup(false);
        CallbackManager.mPurchaseCB = new CallbackManager.PurchaseCB() {
            public void onPurchase(ClientStatusData result) {
                results.add(result.getStatus() + " " + result.getStatusCode() + " " + result.getCode() + " " + result.getUserMessage());
            }
        };
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Makes a fresh gem_60 header current. A failed purchase leaves no header current, so each
     * purchase needs a new call.
     */
    private PaymentHeader header() {
        PaymentHeader header = new PaymentHeader("gem_60", "60 gems", "6.00");
        PaymentStateManager.setCurrentPaymentHeader(header);
        return header;
    }

    private void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Purchases as HSP does and waits for the IAP view to start the SDK's pay screen. */
    private Intent purchaseToThePayScreen() throws InterruptedException {
        assertTrue(new OtakuPurchase().getInstance().purchase(game));
        Intent pay = null;
        // Polls up to 200 rounds of looper time plus a 10 ms sleep, and returns null if no
        // activity was started.
        for (int i = 0; i < 200 && pay == null; i++) {
            idle();
            Thread.sleep(10);
            pay = shadowOf(game).getNextStartedActivity();
        }
        return pay;
    }

    private AlertDialog awaitConfirm() throws InterruptedException {
        // ProgressDialog is a subclass of AlertDialog, so a loading spinner is waited past until a
        // real confirm dialog is the latest.
        for (int i = 0; i < 200 && (ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            idle();
            Thread.sleep(10);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void purchasePaysThroughOgsdkAndTheUnpaidResultReachesTheCallback() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        OGSDK.getInstence().init(game, true, new OtakuGames.InitCallback() { // as the otaku login does
            public void onInitSuccess() {
            }

            public void onInitFailed(int code, String error) {
            }
        });
        PayTest.login(game);
        PaymentHeader header = header();
        Intent pay = purchaseToThePayScreen();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        ViewGroup content = game.findViewById(android.R.id.content);
        // The IAP view sits alone in the game's content while the pay screen is open.
        assertEquals(1, content.getChildCount());
        CpPayParamsBean order = OtakuGames.getInstence().getCpPayParamsBean();
        // The order id is "PS" followed by the header's txId. Goods id, price and name come
        // straight from the header, giving "gem_60 6.00 60 gems".
        assertEquals("PS" + header.getTxId(), order.getCpOrderId());
        assertEquals("gem_60 6.00 60 gems", order.getGameGoodsId() + " " + order.getGoodsPrice() + " " + order.getGoodsName());
        // No result flag is set before paying; after the failed payment it reads "failed".
        assertEquals("", OtakuPaymentService.getInstance().getFlag());

        // The player pays with Alipay in the SDK's pay center; Alipay's stand-in answers unpaid.
        PayActivity center = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        idle();
        Thread.sleep(1001); // the pay center ignores a tap within a second of the last
        center.findViewById(ResManager.id("pay_service_center_alipay")).performClick();
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The payment fails at the prepay step with code 528389 and the pay center's user message.
        // The IAP view is then removed and no header is left current.
        assertEquals("[CL400_PREPAY_PURCHASE RESPONSE_FAIL 528389 订单支付失败]", results.toString());
        assertEquals("failed", OtakuPaymentService.getInstance().getFlag());
        assertEquals(0, content.getChildCount());
        assertNull(PaymentStateManager.getCurrentPaymentHeader());
    }

    @Test
    public void confirmPopupNoClosesTheViewAsUserCanceledYesPays() throws Exception {
        CacheManager.setUseConfirmPopup(true);
        header();
        assertTrue(new OtakuPurchase().getInstance().purchase(game));
        AlertDialog confirm = awaitConfirm();
        assertEquals("Buy this item?", shadowOf(confirm).getMessage().toString());
        // Declining reports USER_CANCELED with 524296 and starts no pay screen.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[CL200_PREPARE_PURCHASE USER_CANCELED 524296 The purchase was canceled.]", results.toString());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Clearing the shadow's dialogs keeps awaitConfirm from returning the first, already
        // answered dialog.
        ShadowAlertDialog.reset();
        header();
        assertTrue(new OtakuPurchase().getInstance().purchase(game));
        awaitConfirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void prepareAnswers() {
        // Five prepare replies, each fed through ServerRequestManager.nextReply and run in turn;
        // the expected results follow this order.
        HSPPaymentResult[] replies = {
                new HSPPaymentResult(0, "ok", 0, null, null),
                new HSPPaymentResult(0, "ok", 77, null, Collections.<String, Object>singletonMap("price", "6.00")),
                new HSPPaymentResult(655618, "agreement", 0, "http://billing.example/agreement", null),
                new HSPPaymentResult(300, "product closed", 0, null, null),
                new HSPPaymentResult(528389, "", 0, null, null)};
        for (HSPPaymentResult reply : replies) {
            header();
            ServerRequestManager.nextReply = reply;
            new OtakuPrepareCommand(game).run();
            idle();
        }
        // Code 0 with 0 as the third argument fails with 524289. With 77 there, the flow moves on
        // to the request step, which fails with 528389. 655618 reports DISAGREEMENT, 300 passes
        // the server's message through, and 528389 with an empty message counts as no response,
        // 528384.
        assertEquals("[CL200_PREPARE_PURCHASE RESPONSE_FAIL 524289 The purchase could not be processed., "
                + "CL300_REQUEST_PURCHASE RESPONSE_FAIL 528389 The purchase failed., "
                + "CL200_PREPARE_PURCHASE DISAGREEMENT 655618 null, "
                + "CL200_PREPARE_PURCHASE RESPONSE_FAIL 300 product closed, "
                + "CL200_PREPARE_PURCHASE NO_RESPONSE 528384 The store did not answer. Please try again later.]",
                results.toString());
        // The first activity started across the five runs is a view intent for the agreement URL.
        Intent agreement = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        assertEquals("http://billing.example/agreement", agreement.getDataString());
    }

    @Test
    public void addItemAnswers() {
        PaymentHeader header = header();
        // A fixed txId lets the test mark this transaction as paid between runs.
        header.setTxId(4242);
        // While unpaid, the first run fails with 528390. Once 4242 is in paidTxIds the second run
        // succeeds, and a forced 528389 reply turns the third into a no-response failure.
        new OtakuAddItemCommand().run();
        ServerRequestManager.paidTxIds.add(4242L); // paid: set by this test alone
        new OtakuAddItemCommand().run();
        ServerRequestManager.nextReply = new HSPPaymentResult(528389, "", 0, null, null);
        new OtakuAddItemCommand().run();
        idle();
        assertEquals("[CL500_ADD_ITEM RESPONSE_FAIL 528390 The item could not be given. Please contact support., "
                + "CL500_ADD_ITEM SUCCESS 0 null, "
                + "CL500_ADD_ITEM NO_RESPONSE 528384 The store did not answer. Please try again later.]",
                results.toString());
    }
}
