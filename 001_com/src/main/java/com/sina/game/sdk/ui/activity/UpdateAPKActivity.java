/*
 * Checks with the update server whether a newer APK exists, using app id, cid, package name and
 * version code read from the launching intent's extras. A progress dialog shows while the request
 * runs. When the server returns error code "0", a confirm dialog is shown; confirming opens the
 * returned download URL with an ACTION_VIEW intent and closes the screen. Every outcome goes to
 * the UpdateCallback's onError with its own code: "1" no update, "2" request failed, "3" download
 * started, "4" user declined. The activity then finishes.
 */
package com.sina.game.sdk.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.widget.Toast;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.CheckUpdateParams;
import com.sina.game.sdk.network.bean.result.CheckUpdateResult;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.ActivitysMgr;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.NetworkUtil;
import com.sina.game.sdk.util.ResManager;

/**
 * 更新APk
 */

public class UpdateAPKActivity extends FragmentActivity {

    private static final String TAG = UpdateAPKActivity.class.getSimpleName();
    /**
     * Holds the progress dialog created most recently. dismissProgress closes only this one.
     */
    ProgressDialog progressDialog;
    Bundle bundle;
    /**
     * Set from a successful response and read by onDownload. It is null until the server answers
     * with error code "0".
     */
    String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "sdk = " + Build.VERSION.SDK_INT);
        // Orientation is set from the SDK setting before super.onCreate, except on API level 26,
        // where nothing is requested.
        if (Build.VERSION.SDK_INT != 26) {
            Log.d(TAG, "sdk = 1111111111");
            OtakuGames.Orientation orientation = OtakuGames.getInstence().getOrientation();
            if(orientation == OtakuGames.Orientation.Horizontal){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onCreate(savedInstanceState);

        ActivitysMgr.getInstance().addActivity(this);

        // The launching intent must carry extras, because getParams reads from this bundle
        // directly.
        bundle = getIntent().getExtras();
        UpdateAPK(bundle);
    }

    /**
     * Maps the display's Surface rotation constant to degrees. For example, ROTATION_270 gives
     * 270, and any other value or a null activity gives 0.
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = 0;
        if (activity != null) {
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
        }
        return rotation;
    }

    private void UpdateAPK(Bundle bundle) {
        final OtakuGames.UpdateCallback callback = OtakuGames.getInstence().getUpdateCallback();
        showProgressDialog();
        HttpMgr.getInstance().post(this,
                HttpUrl.update_apk,
                CheckUpdateResult.class,
                getParams(bundle),
                new HttpMgr.Listener<CheckUpdateResult>() {
                    @Override
                    public void onResponse(CheckUpdateResult result) {
                        Log.i(TAG,"update apk return data:" + result.toString());
                        // Only the error code "0" leads to the update dialog. Any other code is
                        // reported as code "1" and closes the screen.
                        if( result.getErrorCode().equals("0")){
                            downloadUrl = result.getDownloadurl();
                            // The dialog is posted with runOnUiThread, so it is always built on
                            // the UI thread, whichever thread delivers the response.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog();
                                }
                            });
                        }else{
                            callback.onError("1","最新版本");
                            finish();
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onError(String error) {
                        Log.i(TAG,"update apk return error data:" + error);
                        dismissProgress();
                        // Network failures are reported with code "2" and the raw error text, then
                        // the screen closes.
                        callback.onError("2",error);
                        finish();
                    }
                }
        );
    }

    private void showDialog(){
        final OtakuGames.UpdateCallback callback = OtakuGames.getInstence().getUpdateCallback();
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText(ResManager.getString("qlxc_update_title"))
                .setContentText(ResManager.getString("qlxc_update_message"))
                .setConfirmText(ResManager.getString("qlxc_update_yes"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Confirming with no network only shows a toast. Nothing is reported, and
                        // no download starts.
                        if(isNetwork()) {
                            onDownload();
                            // Code "3" is sent after the download intent has been started.
                            callback.onError("3",ResManager.getString("qlxc_update_error_info1"));
                        }
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                callback.onError("4",ResManager.getString("qlxc_update_error_info2"));
                finish();
            }
        });
        // Any dismissal of the dialog finishes the activity, including ones not caused by its
        // buttons.
        sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        sweetAlertDialog.show();
    }

    public boolean isNetwork() {
        boolean available = true;
        if (!NetworkUtil.isNetAvailable(this)) {
            Toast.makeText(this, ResManager.getString("qlxc_network_connect"), Toast.LENGTH_LONG).show();
            available = false;
        }
        return available;
    }

    /**
     * 初始化-检查版本更新参数
     */
    private CheckUpdateParams getParams(Bundle bundle) {
        // The bundle keys "appId", "cid", "packageName" and "versionCode" map one-to-one onto the
        // request fields. A missing key leaves its field null.
        CheckUpdateParams params = new CheckUpdateParams();
        params.setAppid(bundle.getString("appId"));
        params.setCid(bundle.getString("cid"));
        params.setPackagename(bundle.getString("packageName"));
        params.setVersion(bundle.getString("versionCode"));
        return params;
    }

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW for it, such as a browser, and
     * closes this screen.
     */
    public void onDownload(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(downloadUrl);
        intent.setData(content_url);
        startActivity(intent);
        finish();
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中....");
        progressDialog.show();
    }

    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause and again on stop, so the progress dialog does not stay on screen
        // after the activity is no longer in front.
        dismissProgress();
    }

    @Override
    public void onStop() {
        dismissProgress();
        super.onStop();
    }

    /**
     * Safe to call repeatedly. It does nothing when no dialog exists or the dialog is already
     * hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
