/*
 * Asks the user for a set of runtime permissions passed in through an intent extra, and reports
 * the result in two ways: to a static listener and as the activity result code. Callers start it
 * with the static startActivityForResult and must register the listener beforehand with
 * setPermissionListener, because the listener is called without a null check. If the user denies
 * any permission, a non-cancelable dialog offers two choices: give up, or open the app's system
 * settings. When the user returns from settings, the next resume checks the permissions again.
 */
package com.sina.game.sdk.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.PermissionsChecker;
import com.sina.game.sdk.util.ResManager;

/**
 * 动态权限申请类，非入口Activity
 */

public class PermissionsActivity extends Activity {

    /**
     * Result codes passed to setResult, which the launching activity receives in onActivityResult.
     */
    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    private static final int PERMISSION_REQUEST_CODE = 0; // 权限请求码
    private static final String EXTRA_PERMISSIONS = "extra_permission"; // 权限参数
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    /**
     * Static, so one listener is shared by all launches. Each call to setPermissionListener
     * replaces the previous listener.
     */
    private static OtakuGames.IRequestPermission permissionListener;
    private PermissionsChecker mChecker; // 权限检测器
    /**
     * When false, the next onResume skips the check and only re-arms the flag. This stops a resume
     * right after a denial from asking again while the settings dialog is showing.
     */
    private boolean isRequireCheck; // 是否需要系统权限检测

    /**
     * 启动当前权限页面的公开接口
     *
     * @param activity
     * @param requestCode
     * @param permissions
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保护代码，如果没有通过startActivityForResult方法启动该页面，则抛出异常
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        Log.d("PermissionActivity","onCreate 111111");
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PermissionActivity","onResume 111111");
        Log.d("PermissionActivity","onResume isRequireCheck = " + isRequireCheck);
        // Example: the user denies a permission. onRequestPermissionsResult sets the flag to
        // false, so the resume that follows the system prompt only resets it. After the user
        // returns from settings, the following resume checks again and either asks once more or
        // finishes as granted.
        if (isRequireCheck){
            String[] permissions = getPermissions();
            Log.d("PermissionActivity","onResume permissions = permissions");
            if (mChecker.lacksPermissions(permissions)) {
                Log.d("PermissionActivity","onResume permissions = permissions 1111");
                requestPermissions(permissions); // 请求权限
            } else { // 全部权限都已获取
                Log.d("PermissionActivity","onResume permissions = permissions 22222");
                allPermissionsGranted();
            }
        } else {
            isRequireCheck = true;
        }
    }

    // 返回传递的权限参数
    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    // 请求权限兼容低版本
    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    // 全部权限均已获取
    private void allPermissionsGranted() {
        // The listener is notified before the result is set and the activity finishes.
        permissionListener.onRequestPermission(true);
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("PermissionActivity","onRequestPermissionsResult");
        // The request counts as granted only when the request code matches and no entry is denied.
        // Any other outcome leads to the settings dialog.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            Log.d("PermissionActivity","onRequestPermissionsResult 1");
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            Log.d("PermissionActivity","onRequestPermissionsResult 2");
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    // 含有全部的权限 true：表示所有权限都授权了
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty results array counts as all granted, because the loop finds nothing to reject.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    // 提示用户及跳转到设置页面
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResManager.string("qlxc_permission_title"));
        builder.setMessage(ResManager.string("qlxc_permission_tips1"));
        builder.setNegativeButton(ResManager.string("qlxc_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(PERMISSIONS_DENIED);
                permissionListener.onRequestPermission(false);
                finish();
            }
        });

        builder.setPositiveButton(ResManager.string("qlxc_permission_setting"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings button does not finish the activity. The flow continues in onResume
                // when the user comes back.
                startAppSettings();
            }
        });

        // Not cancelable, so the dialog ends only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    // 启动应用程序设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI carrying this app's package name opens the details page for this app
        // only.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    public static void setPermissionListener(OtakuGames.IRequestPermission requestListener) {
        permissionListener = requestListener;
    }

}
