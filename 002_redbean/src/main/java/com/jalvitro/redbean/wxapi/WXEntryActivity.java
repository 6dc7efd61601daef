package com.jalvitro.redbean.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.jalvitro.redbean.model.WXToolModel;
import com.jalvitro.redbean.utils.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat login responses and passes them to the receiver registered in WXToolModel.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        api = WXAPIFactory.createWXAPI(this, WXToolModel.getInstance().getWxAppId());
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 微信登录回调，将授权 code 转交给已登记的 IWXResult
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp, errCode = " + resp.errCode + ", errorStr = " + resp.errStr);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            WXToolModel.IWXResult wxResult = WXToolModel.getInstance().getWxResult();
            if (resp.errCode == 0) {
                wxResult.wxSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == -2) {
                wxResult.wxCancel();
            } else {
                wxResult.wxFailed(resp.errStr);
            }
        }
        this.finish();
    }
}
