package com.jalvitro.redbean.wxapi;

import com.jalvitro.redbean.model.WXToolModel;
import com.jalvitro.redbean.utils.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Receives WeChat login responses and passes them to the receiver registered in WXToolModel;
 * WeChat's intent is handled as WXPayEntryActivity handles it.
 */
public class WXEntryActivity extends WXPayEntryActivity {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    /**
     * 微信登录回调，将授权 code 转交给已登记的 IWXResult
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp, errCode = " + resp.errCode + ", errorStr = " + resp.errStr);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            WXToolModel.IWXResult wxResult = WXToolModel.getInstance().getWxResult();
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                wxResult.wxSuccess(((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                wxResult.wxCancel();
            } else {
                wxResult.wxFailed(resp.errStr);
            }
        }
        this.finish();
    }
}
