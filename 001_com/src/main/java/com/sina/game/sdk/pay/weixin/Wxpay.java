/*
 * Runs a WeChat payment through a separate helper app: pay takes an Activity and the server's
 * order JSON, checks its resultCode, and launches the helper's payment activity. If the helper is
 * missing or its version code is below 10, a dialog copies an apk from assets to external storage
 * and starts the installer. The host must pass activity results into onActivityResult: a
 * successful payment result triggers a server verification post, and an install result starts a
 * cleanup that retries every 5 seconds. All outcomes reach the OtakuGames pay callback, and most
 * of them finish the stored activity.
 */
package com.sina.game.sdk.pay.weixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.WXVerifyParams;
import com.sina.game.sdk.network.bean.result.WXPayVerifyResult;
import com.sina.game.sdk.pay.Pay;
import com.sina.game.sdk.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付包装类
 * 
 */
public class Wxpay implements Pay<Object> {

    private static String TAG = "Wxpay";
    private static Wxpay instance = null;
    /**
     * Static activity shared by every method, replaced on each pay call; it is used for dialogs,
     * starting activities, package queries and finishing.
     */
    private static Activity acts;
    /**
     * The two request codes let onActivityResult tell a payment result from an installer result.
     */
    private static final int WXPAY_REQ = 2002;
    private static final int INSTALL_REDBEAN_PAY = 3001;
    /**
     * Minimum helper version code; an installed helper below this counts as needing an update.
     */
    private static final int WXPAY_VERSION_CODE = 10;

    // 微信所需APPID
    private static String wxAppid = "YOUR_WX_APP_ID";

    private String params;

    private Wxpay() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from creating two instances.
     */
    public static Wxpay getInstence() {
        if (null == instance) {
            synchronized (OtakuGames.class) {
                if (null == instance) {
                    instance = new Wxpay();
                }
            }
        }
        return instance;
    }

    @Override
    public void pay(Object... t) {
        this.acts = (Activity) t[0];
        this.params = (String) t[1];
        wxpay(params);
    }

    private void wxpay(String result) {
        Log.d(TAG, "wxpay response = " + result);
        JSONObject json = null;
        OtakuGames.PayCallback cb = OtakuGames.getInstence().getPayCallback();
        try {
            json = new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON parse failure is only printed, leaving json null, so it is reported as order
        // creation failure.
        if (null == json) {
            cb.onError("创建微信订单失败");
        } else {
            String resultCode = json.optString("resultCode");
            // optString gives "" for a missing key, so a response without resultCode is treated as
            // an error, not as success.
            if (!resultCode.equals("0")) {
                String msg = json.optString("message");
                cb.onError(msg);
            } else {
                INSTALLTYPE type = getInstallStatus();
                switch (type) {
                    case INSTALLED:
                        // 已安装，启动支付页面
                        Log.d(TAG, "wxpay app installed");
                        Intent intent = new Intent();
                        // Targets an explicit activity in the helper package, passing the whole
                        // server JSON and the app id; its result returns with WXPAY_REQ.
                        intent.setClassName("com.jalvitro.redbean", "com.jalvitro.redbean.payment.WXPayActivity");
                        intent.putExtra("wxpay", json.toString());
                        intent.putExtra("wxappid", wxAppid);
                        acts.startActivityForResult(intent, WXPAY_REQ);
                        break;

                    // Missing and outdated helpers take the same install path; only the dialog
                    // wording differs.
                    case UNINSTALL:
                    case UPDATE:
                        installApk(type);
                        break;
                }

            }
        }
    }

    private INSTALLTYPE getInstallStatus() {
        // Example: helper installed with version code 9 first becomes INSTALLED, then 9 < 10
        // downgrades it to UPDATE.
        INSTALLTYPE type = INSTALLTYPE.UNINSTALL;
        if (isPackageInstalled("com.jalvitro.redbean")) {
            type = INSTALLTYPE.INSTALLED;
            if (getAppVersionCode(acts.getApplicationContext(), "com.jalvitro.redbean") < WXPAY_VERSION_CODE) {
                type = INSTALLTYPE.UPDATE;
            }
        } else {
            type = INSTALLTYPE.UNINSTALL;
        }

        return type;
    }

    /**
     * 安装或者更新App
     */
    private void installApk(INSTALLTYPE type) {
        Log.d(TAG, "wxpay app is not installed");
        // 提示安装或更新，确认后删除旧文件，从assets拷贝安装包并安装
        final AlertDialog.Builder dialog = new AlertDialog.Builder(acts);
        String message = "";
        String btnTxt = "";
        if (type == INSTALLTYPE.UNINSTALL) {
            message = "请先安装红豆工具包，是否现在安装？";
            btnTxt = "安装";
        } else {
            // 版本过低
            message = "红豆工具包版本过低，请先更新版本，是否现在更新？";
            btnTxt = "更新";
        }
        dialog.setMessage(message).setPositiveButton(btnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    InputStream in = acts.getAssets().open("RedBeanWXPay.apk");
                    Log.d(TAG, "sdk version code = " + Build.VERSION.SDK_INT);
                    String filePath = acts.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    File file = new File(filePath, "RedBeanWXPay.apk");
                    if (file.exists()) {
                        file.delete();
                    }
                    inputStreamToFile(in, file);
                    // 安装
                    Log.d(TAG, "fileName = " + file.getAbsolutePath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //兼容7.0  
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(acts, acts.getApplicationContext().getPackageName() + ".fileProvider", file);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    }
                    // Whatever the installer returns is delivered as INSTALL_REDBEAN_PAY, which
                    // starts deletion of the copied apk.
                    acts.startActivityForResult(intent, INSTALL_REDBEAN_PAY);

                } catch (IOException e) {
                    // A failed copy ends the payment as failed.
                    e.printStackTrace();
                    OtakuGames.getInstence().getPayCallback().onError("微信支付失败");
                    acts.finish();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        }).create();
        // Showing is posted to the UI thread so the dialog works whichever thread reached this
        // method.
        acts.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * 判断apk是否已安装
     */
    public boolean isPackageInstalled(String packageName) {
        try {
            Log.v(TAG, "isPackageInstalled: " + packageName);
            // getPackageInfo throws NameNotFoundException for an absent package; that exception is
            // the only not-installed signal.
            acts.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取app 版本号
     */
    public int getAppVersionCode(Context context, String packageName) {
        // Returns 0 when the package is not found, which is below WXPAY_VERSION_CODE, so an absent
        // package never passes a version check.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "无法确认版本信息");
        }
        return versionCode;
    }

    /**
     * Copies in 8192-byte chunks, writing only the bytes actually read; the nested finally blocks
     * close the output, then the input, even if the copy fails, and still close the input if
     * opening the output throws.
     */
    private void inputStreamToFile(InputStream ins, File file) throws IOException {
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                int bytesRead = 0;
                byte[] buffer = new byte[8192];
                while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            } finally {
                os.close();
            }
        } finally {
            ins.close();
        }
    }

    /**
     * Acts only on the two request codes this class starts. For payments, RESULT_OK leads to
     * server verification, 1101 and 1102 map to the failure and missing-client messages, and any
     * other code, including a plain cancel, reports onCancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == WXPAY_REQ) {
            OtakuGames.PayCallback cb = OtakuGames.getInstence().getPayCallback();
            if (resultCode == Activity.RESULT_OK) {
                // The order id for verification comes from the stored CP pay params, not from the
                // JSON sent to the helper.
                Log.d(TAG, "orderId = " + OtakuGames.getInstence().getCpPayParamsBean().getOrderId());
                wxVerify(OtakuGames.getInstence().getCpPayParamsBean().getOrderId());
            } else if (resultCode == 1101) {
                cb.onError("微信支付失败");
                acts.finish();
            } else if (resultCode == 1102) {
                cb.onError("请先安装微信客户端");
                acts.finish();
            } else {
                cb.onCancel();
                acts.finish();
            }

        } else if (requestCode == INSTALL_REDBEAN_PAY) {
            Log.d(TAG, "result code = " + resultCode);
            // The installer's result code is not checked; cleanup starts either way and waits for
            // the helper to show up.
            deleteApk();
        }
    }

    /**
     * Failed cleanup checks, counted across deleteApk retries.
     */
    int count = 0;

    /**
     * Each failed check reschedules itself on a Handler 5 seconds later; it stops once deleteFile
     * returns true.
     */
    private void deleteApk() {
        Log.d(TAG, "start delete apk");
        if (!deleteFile()) {
            Log.d(TAG, "delete file is false");
            //5秒后续进行删除
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteApk();
                }
            }, 5 * 1000);
        }
    }

    /**
     * Example: count goes 0 to 11 over 11 failed checks, each one rescheduling; on the 12th call,
     * about 55 seconds after the first, count is 11, the check is skipped and true ends the
     * retries without deleting.
     */
    private boolean deleteFile() {
        Log.d(TAG, "delete count = " + count);
        //10次后取消删除
        if (count <= 10) {
            int versionCode = getAppVersionCode(acts.getApplicationContext(), "com.jalvitro.redbean");
            // The apk is deleted only once the helper is installed at the required version, so the
            // file stays while an install is still pending.
            if (isPackageInstalled("com.jalvitro.redbean") && versionCode >= WXPAY_VERSION_CODE) {
                String filePath = acts.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                File file = new File(filePath, "RedBeanWXPay.apk");
                if (file.exists()) {
                    Log.d(TAG, "delete wxpay apk file");
                    file.delete();
                }
            } else {
                count++;
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the order id as the billing sequence. Status 0 calls onComplete with the CP pay
     * params, any other status passes the server message to onError, and a network error passes
     * its text on; all three paths finish the activity.
     */
    private void wxVerify(final String orderId) {
        // 验证支付
        WXVerifyParams params = getWxpayParams(orderId);
        final OtakuGames.PayCallback payCallback = OtakuGames.getInstence().getPayCallback();
        HttpMgr.getInstance().post(acts, HttpUrl.WXPAY_VERIFY, WXPayVerifyResult.class,
                params, new HttpMgr.Listener<WXPayVerifyResult>() {
                    @Override
                    public void onResponse(WXPayVerifyResult result) {
                        if (result.getStatus() == 0) {
                            //支付成功
                            Log.d(TAG, "wxVerify success");
                            payCallback.onComplete(OtakuGames.getInstence().getCpPayParamsBean());
                        } else {
                            Log.d(TAG, "errorcode=" + result.getStatus() +
                                    " errormsg=" + result.getMessage());
                            payCallback.onError(result.getMessage());
                        }
                        acts.finish();
                    }

                    @Override
                    public void onError(String err) {
                        Log.d(TAG, "wx pay error");
                        payCallback.onError(err);
                        acts.finish();
                    }
                });
    }

    private WXVerifyParams getWxpayParams(String orderId) {
        WXVerifyParams params = new WXVerifyParams();
        params.setBillingSeq(orderId);
        return params;
    }

    /**
     * Outcome of getInstallStatus; it chooses between launching payment and the install-or-update
     * dialog.
     */
    private enum INSTALLTYPE {
        INSTALLED,
        UNINSTALL,
        UPDATE,
    }
}
