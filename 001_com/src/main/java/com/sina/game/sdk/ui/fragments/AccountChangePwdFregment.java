/*
 * Builds the change-password screen: a username, a new password entered twice and a verification
 * code, plus a phone number, or an email address when the SDK language is "tw". One button
 * validates the form and posts a change-password request from a new thread. The other requests a
 * verification code and starts a 60-second countdown on itself. Both requests go through HttpMgr
 * with parameters read from the current field contents, and their listeners report through toasts
 * or the shared error text view and dismiss the progress bar shown before sending. The countdown
 * timer is created lazily, shared by both code paths and cancelled in onDestroy.
 */
package com.sina.game.sdk.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.ChangePwdParams;
import com.sina.game.sdk.network.bean.params.VerifyCodeParams;
import com.sina.game.sdk.network.bean.result.ChangePwdResult;
import com.sina.game.sdk.network.bean.result.VerifyCodeResult;
import com.sina.game.sdk.util.AccountCheckUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.MD5Util;
import com.sina.game.sdk.util.RBCountTimer;
import com.sina.game.sdk.util.ResManager;

public class AccountChangePwdFregment extends AccountFragmentBese {

    private static final String TAG = AccountChangePwdFregment.class
            .getSimpleName();
    /**
     * The verification-code button, kept as a field so the countdown and its reset in the response
     * listener can target it after onCreateView has returned.
     */
    private Button actionBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(ResManager
                .layout("qlxc_account_change_pwd_fregment"), container, false);
        setLineAlpha(view);
        View btn = view
                .findViewById(ResManager.id("account_changepwd_fragment_loginBtn"));
        btn.setOnClickListener(new mOnClickListener());
        actionBtn = (Button) view.findViewById(ResManager
                .id("account_changepwd_action"));
        actionBtn.setOnClickListener(new OnActionClickListener());

        View phoneNumLayout = view.findViewById(ResManager
                .id("change_pwd_phone_layout"));
        View emailLayout = view.findViewById(ResManager
                .id("change_pwd_email_layout"));
        // The "tw" language check switches the screen between the email and phone flows. The same
        // test is repeated in check(), phoneCheck(), changepwd(), requestVerifyCode() and both
        // parameter builders, so all of them must agree with the visibility chosen here.
        if (OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")) {
            phoneNumLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.VISIBLE);
        } else {
            phoneNumLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.GONE);
        }

        super.setViewOnClickListener(view, ResManager.id("account_callback_btn"));
        return super.onCreateView(view, TAG);

    }

    /**
     * Null until the first verification-code request; getTimer creates it once, so the start call,
     * the error resets and onDestroy all act on the same instance.
     */
    private RBCountTimer rbTimer;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A user can leave the screen without ever requesting a code, in which case no timer
        // exists to cancel.
        if (null != rbTimer) {
            rbTimer.cancel();
        }
    }

    class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Validation runs on the UI thread and can write messages into the error view. Only
            // when it passes is the progress bar shown and the request started from a plain new
            // thread. The bar is dismissed only by the HttpMgr listener callbacks.
            if (isNetwork() && check()) {
                showProgressBar();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        changepwd();
                    }
                }).start();
            }

        }

        private boolean check() {
            EditText userName = getEditText(ResManager
                    .id("account_changepwd_fragment_username"));
            EditText pwd = getEditText(ResManager
                    .id("account_changepwd_fragment_password"));
            EditText pwd_again = getEditText(ResManager
                    .id("account_changepwd_fragment_again_password"));
            EditText phoneNumber = getEditText(ResManager
                    .id("account_changepwd_phonenumber"));
            EditText verifyCode = getEditText(ResManager
                    .id("account_changepwd_virify_code"));
            EditText emailEdit = getEditText(ResManager
                    .id("account_changepwd_email"));
            TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
            boolean flag = true;
            // Both branches require checkLogin first. The short-circuit || runs the email or phone
            // check only when the login fields pass, so only the first failing check writes into
            // error_tv.
            if (OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")) {
                if (!AccountCheckUtil.checkLogin(getActivity(), userName, pwd,
                        pwd_again, error_tv)
                        || !AccountCheckUtil.checkEmailRegister(getActivity(),
                        emailEdit, error_tv)) {
                    flag = false;
                }
            } else {
                if (!AccountCheckUtil.checkLogin(getActivity(), userName, pwd,
                        pwd_again, error_tv)
                        || !AccountCheckUtil.checkPhoneRegister(getActivity(),
                        phoneNumber, verifyCode, error_tv)) {
                    flag = false;
                }
            }

            return flag;
        }
    }

    class OnActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The countdown is started before the request is sent, so the button begins counting
            // at once. requestVerifyCode resets it if the response reports a failure.
            if (isNetwork() && phoneCheck()) {

                showProgressBar();
                getTimer(actionBtn).start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestVerifyCode();
                    }
                }).start();
            }
        }

        private boolean phoneCheck() {
            EditText phoneNumber = getEditText(ResManager
                    .id("account_changepwd_phonenumber"));
            EditText emailEdit = getEditText(ResManager
                    .id("account_changepwd_email"));
            TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
            String userName = getUserName();
            // A username is required before a code can be requested, because getVerifyParmas sends
            // it. An empty name sets the error text and stops without any network call. The phone
            // check passes null for the code field, since no code exists yet at this point.
            if (null != userName && !TextUtils.isEmpty(userName)) {
                return OtakuGames.getInstence().getLang()
                        .equalsIgnoreCase("tw") ? AccountCheckUtil
                        .checkEmailRegister(getActivity(), emailEdit, error_tv) :
                        AccountCheckUtil.checkPhoneRegister(getActivity(),
                                phoneNumber, null, error_tv);

            } else {
                error_tv.setText(ResManager.string("qlxc_username_empty"));
                return false;
            }
        }
    }

    /**
     * The password field is hashed with MD5Util before it is put into the request parameters, so
     * the typed text itself is never sent. The confirmation field is only compared during
     * validation.
     */
    private String getMD5Password() {
        String pwd = getEditText(ResManager
                .id("account_changepwd_fragment_password")).getText().toString();
        return MD5Util.encrypt(pwd);
    }

    private String getUserName() {
        return getEditText(ResManager.id("account_changepwd_fragment_username"))
                .getText().toString();
    }

    private String getPhonenum() {
        return getEditText(ResManager.id("account_changepwd_phonenumber"))
                .getText().toString();
    }

    private String getEmailAddress() {
        return getEditText(ResManager.id("account_changepwd_email")).getText()
                .toString();
    }

    private String getVerifyCode() {
        return getEditText(ResManager.id("account_changepwd_virify_code"))
                .getText().toString();
    }

    // 60 second countdown on the button, ticking once per second
    private RBCountTimer getTimer(Button btn) {
        // Once created, the timer stays bound to the first button passed in; later calls ignore
        // the argument and return the existing instance.
        if (null == rbTimer) {
            rbTimer = new RBCountTimer(btn, 60000L, 1000L);
        }
        return rbTimer;
    }

    private void changepwd() {
        ChangePwdParams params = getChangePwdParams();
        // The phone endpoint is the default; "tw" switches to the email-account endpoint, matching
        // the email field that getChangePwdParams fills in that case.
        String changePwdUrl = HttpUrl.change_password;
        if (OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")) {
            changePwdUrl = HttpUrl.change_pwd_email_account;
        }
        HttpMgr.getInstance().post(getActivity(), changePwdUrl, ChangePwdResult.class, params,
                new HttpMgr.Listener<ChangePwdResult>() {
                    @Override
                    public void onResponse(ChangePwdResult result) {
                        // An error code of "0" shows the localized success text. Any other code
                        // shows the server's own error message instead. The progress bar is
                        // cancelled in both cases and in onError.
                        if (result.getErrorCode().equals("0")) {
                            Toast.makeText(
                                    getActivity(),
                                    ResManager
                                            .getString("qlxc_account_changepwd_success"),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), result.getErrorMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                        cancelProgressBar();
                        Log.i(TAG, result.toString());
                    }

                    @Override
                    public void onError(String error) {
                        Log.i(TAG, "error:" + error);
                        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG)
                                .show();
                        cancelProgressBar();
                    }
                });
    }

    private void requestVerifyCode() {
        VerifyCodeParams params = getVerifyParmas();
        String url = HttpUrl.request_verify;
        if (OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")) {
            url = HttpUrl.email_getverify_code;
        }
        HttpMgr.getInstance().post(getActivity(), url, VerifyCodeResult.class, params,
                new HttpMgr.Listener<VerifyCodeResult>() {
                    @Override
                    public void onResponse(final VerifyCodeResult result) {
                        Log.d(TAG, result.toString());
                        // Two separate failure signals are checked. A non-empty error code other
                        // than "0" is handled on the UI thread, and a non-zero status is handled
                        // in the branch below. Each shows the server message and cancels and
                        // finishes the timer, which restores the button so the user can ask again.
                        // For example, an empty error code with status 0 counts as success, and
                        // the countdown keeps running.
                        if (!"0".equals(result.getErrorCode())
                                && !TextUtils.isEmpty(result.getErrorCode())) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
                                    error_tv.setText(result.getErrorMessage());
                                    error_tv.setVisibility(View.VISIBLE);
                                    getTimer(actionBtn).cancel();
                                    getTimer(actionBtn).onFinish();
                                }
                            });

                        }
                        // This branch updates the same error view and timer directly inside the
                        // callback, using getMsg rather than getErrorMessage.
                        if (result.getStatus() != 0) {
                            TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
                            error_tv.setText(result.getMsg());
                            error_tv.setVisibility(View.VISIBLE);
                            getTimer(actionBtn).cancel();
                            getTimer(actionBtn).onFinish();
                        }
                        cancelProgressBar();
                    }

                    @Override
                    public void onError(String error) {
                        Log.i(TAG, "error:" + error);
                        cancelProgressBar();
                    }
                });
    }

    /**
     * Reads every field at request time, on the background thread started by the click handler.
     * The language is sent only in the "tw" email flow here, while getVerifyParmas always sends
     * it. The verify type literal matches the one used when the code was requested.
     */
    private ChangePwdParams getChangePwdParams() {
        ChangePwdParams params = new ChangePwdParams();
        params.setAppid(OtakuGames.getInstence().getAppId());
        params.setPassword(getMD5Password());
        String lang = OtakuGames.getInstence().getLang();
        if (lang.equalsIgnoreCase("tw")) {
            params.setEmail(getEmailAddress());
            params.setLang(lang);
        } else {
            params.setMobile(getPhonenum());
        }
        params.setVerifyCode(getVerifyCode());
        params.setUsername(getUserName());
        params.setVerifytype("2");
        return params;
    }

    /**
     * Built from the current field values when the code is requested. The username checked by
     * phoneCheck is included, along with the email or mobile number chosen by the same language
     * test used in getChangePwdParams.
     */
    private VerifyCodeParams getVerifyParmas() {
        VerifyCodeParams params = new VerifyCodeParams();
        String lang = OtakuGames.getInstence().getLang();
        if (lang.equalsIgnoreCase("tw")) {
            params.setEmail(getEmailAddress());
        } else {
            params.setMobileNo(getPhonenum());
        }
        params.setUsername(getUserName());
        params.setLang(lang);
        params.setVerifytype("2");
        params.setAppid(OtakuGames.getInstence().getAppId());
        return params;
    }
}
