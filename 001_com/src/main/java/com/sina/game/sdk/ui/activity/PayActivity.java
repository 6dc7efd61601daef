/*
 * Hosts the SDK payment screen, which has two tabs: a pay center and a recharge record. Each is
 * shown as a fresh fragment inside the "pay_fragment" container, and the tab strip is restyled to
 * match. The screen reads the pay callback from the OtakuGames singleton once, during init. It
 * reports cancel, completion or error through that callback, either from its own buttons or when
 * onAilpay is called with a result code and message. Activity results are passed on to the WeChat
 * pay helper first and then to the current fragment.
 */
package com.sina.game.sdk.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.pay.weixin.Wxpay;
import com.sina.game.sdk.ui.fragments.PayCenterFregment;
import com.sina.game.sdk.ui.fragments.PayRecoedFregment;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.ActivitysMgr;
import com.sina.game.sdk.util.Dialog;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.ResManager;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends FragmentActivity{
    private final static String TAG = PayActivity.class.getSimpleName();
    /**
     * Tag for the pay-center fragment. It is also the key for that fragment in mFragments.
     */
    private final static String FRAG_PAY_SERVICE = "Frag_Pay_service";
    /**
     * Tag for the recharge-record fragment. It is also the key for that fragment in mFragments.
     */
    private final static String FRAG_PAY_RECOED = "Frag_pay_recoed";
    private FragmentManager fragmentManager;
    private TextView payServiceBtnText;
    private TextView payRecordBtnText;
    private LinearLayout payBtn;
    private String alipayCode;
    private String alipayValue;
    /**
     * Holds at most the fragment most recently created by a tab switch. Each start method clears
     * the map before putting its new entry.
     */
    private Map<String, Fragment> mFragments = new HashMap<>();
    /**
     * Fetched in init, after the first tab is shown. It may be null, so every use checks it first.
     */
    private OtakuGames.PayCallback payCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"paystart...onCreate");
        OtakuGames.Orientation orientation = OtakuGames.getInstence().getOrientation();
        // The orientation is requested before super.onCreate. On API level 26 no orientation is
        // requested at all.
        if (Build.VERSION.SDK_INT != 26) {
            if(orientation == OtakuGames.Orientation.Horizontal){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        super.onCreate(savedInstanceState);

        // Registers the activity with the shared activity manager before any layout work.
        ActivitysMgr.getInstance().addActivity(this);

        setContentView(ResManager.layout("qlxc_pay_activity"));
        init();
    }

    /**
     * Must run after setContentView. The view lookups need the inflated layout, and
     * onClickServiceCenter restyles those views straight away, so it would fail if they were still
     * null.
     */
    private void init() {
        Log.i(TAG,"paystart...init");
        payBtn = (LinearLayout) findViewById(ResManager.id("pay_btn"));
        payServiceBtnText = (TextView) findViewById(ResManager.id("pay_service_btn_text"));
        payRecordBtnText = (TextView) findViewById(ResManager.id("pay_recharge_record_btn_text"));

        fragmentManager = getSupportFragmentManager();
        onClickServiceCenter();
        payCallback = OtakuGames.getInstence().getPayCallback();

    }

    /**
     * Chooses the action by comparing the clicked view's id against ids resolved by name at
     * runtime. Ids that match none of the three names are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (ResManager.id("pay_service_btn") == id) { // 支付中心
            onClickServiceCenter();
        } else if (ResManager.id("pay_recharge_record_btn") == id) { // 充值记录
            onClickPayRecoed();
        } else if (ResManager.id("pay_activity_exit_btn") == id) { // 返回按钮
            // The exit button reports a cancel before closing, so the caller always hears an
            // outcome when the screen is left this way.
            if (payCallback != null) {
                payCallback.onCancel();
            }
            finish();
        }
    }

    /**
     * Marks the pay-center tab as selected: the strip background switches and the text colours
     * swap to white on the active tab. A new PayCenterFregment is then shown on every tap, even
     * when this tab is already active.
     */
    private void onClickServiceCenter() {
        payBtn.setBackgroundResource(ResManager.drawable("qlxc_pay_center_btn"));
        payServiceBtnText.setText("支付中心");
        payServiceBtnText.setTextColor(ResManager.getColor("white"));
        payRecordBtnText.setText("充值记录");
        payRecordBtnText.setTextColor(ResManager.getColor("pay_btn_background"));
        startFragmentPayCenter();
    }

    /**
     * Mirror of onClickServiceCenter for the record tab. It uses the other background drawable,
     * the opposite colour pair, and a new PayRecoedFregment each time.
     */
    private void onClickPayRecoed() {
        payBtn.setBackgroundResource(ResManager.drawable("qlxc_pay_recoed_btn"));
        payServiceBtnText.setText("支付中心");
        payServiceBtnText.setTextColor(ResManager.getColor("pay_btn_background"));
        payRecordBtnText.setText("充值记录");
        payRecordBtnText.setTextColor(ResManager.getColor("white"));
        startFragmentPayRecoed();
    }

    private void startFragmentPayCenter() {
        mFragments.clear();
        Fragment fragment = new PayCenterFregment();
        mFragments.put(FRAG_PAY_SERVICE,fragment);
        showFragments(fragment,FRAG_PAY_SERVICE,true);
    }

    private void startFragmentPayRecoed() {
        mFragments.clear();
        Fragment fragment = new PayRecoedFregment();
        mFragments.put(FRAG_PAY_RECOED,fragment);
        showFragments(fragment,FRAG_PAY_RECOED,true);
    }

    /**
     * 用于Fragment切换
     *
     * @param fragment
     */
    private void showFragments(final Fragment fragment,
                               final String tag, boolean needback) {
        // Pops the previous back-stack entry before building the new transaction, so switching
        // tabs does not pile up entries.
        fragmentManager.popBackStack();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (needback) {
            // An empty map means the fragment is added with fade animations and pushed on the back
            // stack under its tag. Otherwise the map is emptied and the fragment replaces whatever
            // the container holds, without a back-stack entry.
            if (mFragments.size() < 1) {
                trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                trans.add(ResManager.id("pay_fragment"), fragment, tag);
                trans.addToBackStack(tag);
            } else {
                mFragments.clear();
                trans.replace(ResManager.id("pay_fragment"), fragment, tag);
            }
        } else {
            trans.replace(ResManager.id("pay_fragment"), getFragmentByTag(tag));
        }
        trans.commit();
    }

    private Fragment getFragmentByTag(String tag) {
        if (FRAG_PAY_SERVICE.equals(tag)) {
            return mFragments.get(FRAG_PAY_RECOED);
        } else if (FRAG_PAY_SERVICE.equals(tag)) {
            return mFragments.get(FRAG_PAY_SERVICE);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the cancel is reported. A back press
        // therefore always tells a non-null callback that the payment was cancelled.
        super.onBackPressed();
        if (payCallback != null) {
            payCallback.onCancel();
        }
    }

    /**
     * Turns a result code and message into one callback outcome, then clears the stored pair.
     * Nothing is done if the callback is null or the code is empty.
     */
    public void onAilpay(String payCode,String payValue){
        alipayCode = payCode;
        alipayValue = payValue;
        if(payCallback != null && !TextUtils.isEmpty(alipayCode)){
            // "9000" reports completion with the singleton's CP pay params, and "6001" reports a
            // cancel. Neither branch finishes the activity.
            if("9000".equals(alipayCode)){
                payCallback.onComplete(OtakuGames.getInstence().getCpPayParamsBean());
            }else if("6001".equals(alipayCode)){
                payCallback.onCancel();
            }else if("7000".equals(alipayCode)){
                // For "7000" a warning dialog with the message is shown on the UI thread. Only
                // when the user confirms it does the screen report a cancel and close.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog.shoPayWarnning(PayActivity.this, payValue, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                payCallback.onCancel();
                                finish();
                            }
                        });
                    }
                });
            }else{
                // Any other code passes the message to onError and closes the screen.
                payCallback.onError(alipayValue);
                finish();
            }
            alipayCode = null;
            alipayValue = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("PayActivity","onActivityResult");
        // The WeChat pay helper sees every activity result before the fragment lookup and the
        // default handling.
        Wxpay.getInstence().onActivityResult(requestCode,resultCode,data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(0);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
