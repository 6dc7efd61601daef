/*
 * Starts a WeChat payment from a JSON string in the "wxpay" extra and maps the outcome to this
 * activity's result. onCreate registers this activity as the WXToolModel listener. payWithWx then
 * stores the app id, builds a PayReq from the JSON fields and sends it. The result arrives later
 * through the IWXResult callbacks, which WXPayEntryActivity drives. Result codes are RESULT_OK,
 * RESULT_CANCELED, 1102 when WeChat is not installed and 1101 for the other failures.
 */
package com.jalvitro.redbean.payment;

import android.app.Activity;
import android.os.Bundle;

import com.jalvitro.redbean.model.WXToolModel;
import com.jalvitro.redbean.utils.Log;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WXPayActivity extends Activity implements WXToolModel.IWXResult {
    private static final String TAG = WXPayActivity.class.getSimpleName();
    private IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String wxParam = this.getIntent().getStringExtra("wxpay");
        if (wxParam != null && !"".equals(wxParam)) {
            try {
                // The listener is registered before the request is sent, so a callback already
                // finds this activity. If the JSON string cannot be parsed, the activity stays
                // registered and ends with 1101.
                WXToolModel.getInstance().setWxResult(this);
                payWithWx(new JSONObject(wxParam));
            } catch (JSONException e) {
                e.printStackTrace();
                setResult(1101);
                finish();
            }

        } else {
            setResult(1101);
            finish();
        }
    }

    /**
     * 微信支付
     * 
     * @param json
     */
    private void payWithWx(JSONObject json) {
        // optString returns "" for an absent key, so a JSON object without "appid" takes the 1101
        // branch below.
        String appId = json.optString("appid");
        if (appId != null && !"".equals(appId)) {
            // The app id is stored first because WXPayEntryActivity builds its own client from it
            // when WeChat returns.
            WXToolModel.getInstance().setWxAppId(appId);
            api = WXAPIFactory.createWXAPI(this, appId);
            if (api.isWXAppInstalled()) {
                api.registerApp(appId);
                PayReq request = new PayReq();
                // Fields are copied as they are, and a missing key becomes an empty string instead
                // of an error. Note the mapping: "paysign" feeds sign and "package" feeds
                // packageValue.
                request.appId = json.optString("appid");
                request.partnerId = json.optString("partnerid");
                request.prepayId = json.optString("prepayid");
                request.nonceStr = json.optString("noncestr");
                request.timeStamp = json.optString("timestamp");
                request.packageValue = json.optString("package");
                request.sign = json.optString("paysign");
                Log.d(TAG, "appId = " + request.appId);
                Log.d(TAG, "partnerId = " + request.partnerId);
                Log.d(TAG, "prepayId = " + request.prepayId);
                Log.d(TAG, "nonceStr = " + request.nonceStr);
                Log.d(TAG, "timeStamp = " + request.timeStamp);
                Log.d(TAG, "packageValue = " + request.packageValue);
                Log.d(TAG, "sign = " + request.sign);

                if (api != null) {
                    boolean sent = api.sendReq(request);
                    // The activity stays open after sending and finishes from one of the IWXResult
                    // callbacks below.
                    Log.d(TAG, "call pay page is success = " + sent);
                } else {
                    setResult(1101);
                    finish();
                }
            } else {
                setResult(1102);
                finish();
            }
        } else {
            setResult(1101);
            finish();
        }

    }

    @Override
    public void wxSuccess(String orderNo) {
        // orderNo is not passed on, so the caller gets RESULT_OK with no data.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void wxFailed(String errorMsg) {
        Log.d(TAG, "errmsg = " + errorMsg);
        // Every WeChat error other than a cancel maps to 1101, the same code as bad input, and the
        // message is only logged.
        setResult(1101);
        finish();
    }

    @Override
    public void wxCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
