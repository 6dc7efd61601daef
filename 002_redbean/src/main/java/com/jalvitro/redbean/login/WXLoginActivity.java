/*
 * Starts a WeChat authorization request for the app id passed in the "wxappid" extra and turns the
 * outcome into this activity's result for the caller. onCreate stores the app id in the shared
 * WXToolModel and registers this activity as its IWXResult listener, then sends a SendAuth
 * request. The activity stays open until one of the three callbacks finishes it. Outcomes are
 * RESULT_OK with a "code" extra, 1201 (with "errorMsg" on failure, without it when the app id is
 * empty) or RESULT_CANCELED.
 */
package com.jalvitro.redbean.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvitro.redbean.model.WXToolModel;
import com.jalvitro.redbean.utils.Log;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录
 */
public class WXLoginActivity extends Activity implements WXToolModel.IWXResult {
    private static final String TAG = WXLoginActivity.class.getSimpleName();
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "WXLogin Activity onCreate.");
        // A missing extra gives null and an empty one gives "". Both end here with result 1201,
        // before anything is registered in WXToolModel.
        String wxAppId = this.getIntent().getStringExtra("wxappid");
        if (wxAppId == null || "".equals(wxAppId)) {
            Log.d(TAG, "wxApi is null");
            setResult(1201);
            finish();
        } else {
            WXToolModel.getInstance().setWxAppId(wxAppId);
            WXToolModel.getInstance().setWxResult(this);
            loginWithWeChat(wxAppId);
        }
    }

    /**
     * login with wechat
     * 
     * @param appId
     */
    private void loginWithWeChat(String appId) {
        Log.d(TAG, "login with wechat start");
        // The client is built once per activity instance and kept in the field; the false argument
        // turns off the SDK's signature check.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(getApplicationContext(), appId, false);
        }
        if (api.isWXAppInstalled()) {
            api.registerApp(appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "com.jalvitro.redbean";
            api.sendReq(req);
            Log.d(TAG, "login with wechat end");
        } else {
            // The same result as a user cancel, so the caller cannot tell a missing WeChat app from
            // a user cancel.
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    /**
     * 微信登录成功
     * 
     * @param code
     */
    @Override
    public void wxSuccess(String code) {
        Log.d(TAG, "code = " + code);
        Intent data = new Intent();
        // The code goes back to the caller under "code", which SampleActivity reads for request
        // 2001.
        data.putExtra("code", code);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 微信登录失败
     * 
     * @param errMsg
     */
    @Override
    public void wxFailed(String errMsg) {
        Log.d(TAG, "errmsg = " + errMsg);
        Intent data = new Intent();
        // The failure text is returned under "errorMsg" alongside the same 1201 code used for a
        // missing app id.
        data.putExtra("errorMsg", errMsg);
        setResult(1201, data);
        finish();
    }

    /**
     * 微信登录取消
     */
    @Override
    public void wxCancel() {
        Log.d(TAG, "wx login cancel");
        setResult(RESULT_CANCELED);
        finish();
    }

}
