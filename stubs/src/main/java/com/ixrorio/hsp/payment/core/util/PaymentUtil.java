package com.ixrorio.hsp.payment.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.CallbackManager;
import com.ixrorio.hsp.payment.core.manager.HSPPaymentCB;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

/**
 * Stand-in for the HSP platform's payment helper. runPurchaseCallback records the purchase's
 * result (stage on the header, SUCCESS or FAIL on the state) and, on the UI thread, hands it to
 * the game's purchase callback, then runs the store plug-in's after-purchase hook.
 */
public class PaymentUtil {
    private static final String TAG = "PaymentUtil";

    public static void runPurchaseCallback(final ClientStatusData data, String productId, ClientStatus status,
            ClientStatusCode statusCode, int code, String detail, String userMessage, Exception e) {
        Log.d(TAG, "purchase " + productId + ": " + status + " " + statusCode + " " + code + " " + detail);
        if (e != null) {
            Log.e(TAG, "purchase " + productId, e);
        }
        reach(data, status);
        data.setResult(status, statusCode, code, userMessage);
        PaymentStateManager.setPurchaseResult(statusCode == ClientStatusCode.SUCCESS
                ? PaymentStateManager.PurchaseResult.SUCCESS : PaymentStateManager.PurchaseResult.FAIL);
        UiThreadUtil.runOnUiThread(() -> {
            CallbackManager.PurchaseCB game = CallbackManager.mPurchaseCB;
            if (game != null) {
                game.onPurchase(data);
            }
            HSPPaymentCB store = CallbackManager.mHSPPaymentCB;
            if (store != null) {
                store.afterPurchase();
            }
        });
    }

    /** Records the stage reached: on the header and on the status data. */
    public static void updateClientStatus(Context context, ClientStatusData data, ClientStatus status,
            ClientStatusCode statusCode) {
        reach(data, status);
        data.setResult(status, statusCode, 0, null);
    }

    private static void reach(ClientStatusData data, ClientStatus status) {
        if (data.getHeader() != null && status != null) {
            data.getHeader().setStatus(status.getValue());
        }
    }

    /** Opens the billing server's page (the payment agreement) in a browser. */
    public static void showWebView(final String url) {
        UiThreadUtil.runOnUiThread(() -> ResourceUtil.getActivity()
                .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    public static void showProgressDialog(Activity activity, String message) {
        DialogManager.showProgressDialog(activity, message);
    }

    public static void stopProgressDialog(Activity activity) {
        DialogManager.closeProgressDialog();
    }
}
