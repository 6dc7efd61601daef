/*
 * Receives WeChat's payment response and forwards it to the listener registered in WXToolModel.
 * onCreate and onNewIntent hand the incoming intent to the SDK, which calls onResp. onResp maps
 * the error code to wxSuccess, wxCancel or wxFailed and then finishes this activity.
 */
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "IWXAPIEventHandler onCreate.");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The app id comes from WXToolModel, so WXPayActivity must have stored it before WeChat
        // opens this activity.
        api = WXAPIFactory.createWXAPI(this, WXToolModel.getInstance().getWxAppId());
        api.handleIntent(this.getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 微信支付回调，将结果转交给已登记的 IWXResult
     * 
     * @param resp
     *            BaseResp 微信支付回调resp
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "IWXAPIEventHandler onPayFinish, errCode = " + resp.errCode + ", errorStr = " + resp.errStr);
        // Only pay responses are forwarded, and a listener must already be registered; any other
        // response type just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXToolModel.IWXResult wxResult = WXToolModel.getInstance().getWxResult();
            // Any other code fails with errStr.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // WXPayActivity's wxSuccess ignores the fixed "0".
                wxResult.wxSuccess("0");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                wxResult.wxCancel();
            } else {
                wxResult.wxFailed(resp.errStr);
            }

        }
        this.finish();
    }
}
