/*
 * Runs the SDK's login screen, which offers username/password login, guest quick registration
 * keyed by a device UUID, and QQ, Weixin or Weibo social login, and can log in automatically from
 * saved user info. init reads the saved map and either shows the manual form or shows the
 * auto-login bar and schedules a login three seconds later. That scheduled login only runs if the
 * manual form is still hidden. A successful server reply is merged into usermap, written as JSON
 * to config.otaku and passed to the base class's onLogin or onQuickLogin. A failure either shows
 * text in qlxc_error_tv or goes to the SDK's global login callback. onAttach must run before
 * onCreateView, because the listeners, init and every network call use mContext.
 */
package com.sina.game.sdk.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.LoginParams;
import com.sina.game.sdk.network.bean.params.QuickLoginParams;
import com.sina.game.sdk.network.bean.params.SnsLoginParams;
import com.sina.game.sdk.network.bean.result.LoginResult;
import com.sina.game.sdk.network.bean.result.QuickRegResult;
import com.sina.game.sdk.network.bean.result.SnSLoginResult;
import com.sina.game.sdk.sns.ISnsLoginCallback;
import com.sina.game.sdk.sns.QQLogin;
import com.sina.game.sdk.sns.WeiboLogin;
import com.sina.game.sdk.sns.WeixinLogin;
import com.sina.game.sdk.ui.Manages.AccountMgr;
import com.sina.game.sdk.ui.activity.AccountCPActivity;
import com.sina.game.sdk.ui.activity.AccountRegisterActivity;
import com.sina.game.sdk.util.AccountCheckUtil;
import com.sina.game.sdk.util.DeviceUtil;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.MD5Util;
import com.sina.game.sdk.util.ResManager;

import java.util.HashMap;
import java.util.Map;

public class AccountFregmentLogin extends AccountFragmentBese {

    public static final String TAG = AccountFregmentLogin.class.getSimpleName();
    /**
     * The host activity, set in onAttach. It serves as the context for HTTP posts, SDK singletons
     * and handlers, and it is finished when the user leaves for register or password recovery.
     */
    private Activity mContext;
    /**
     * Saved user info loaded by init. Successful logins reuse this map when present, so keys from
     * the earlier session survive unless overwritten.
     */
    private Map<String, String> usermap;
    /**
     * The visibility of this layout is the signal every delayed auto-login runnable checks. Once
     * it is VISIBLE, the pending login is skipped.
     */
    private LinearLayout loginLayout;
    private LinearLayout autoLoginBar;
    private TextView autoLoginTxt;
    private Button changeAccountBtn;


    /**
     * Dispatches on the clicked view's id to the matching platform login singleton. All three
     * report to snsLoginLisener, which then performs the server-side snsLogin.
     */
    private View.OnClickListener snsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ResManager.id("qq_login")) {
                QQLogin.getInstance(mContext).login(snsLoginLisener);
            } else if (view.getId() == ResManager.id("weixin_login")) {
                WeixinLogin.getInstance(mContext).weixinLogin(snsLoginLisener);
            } else if (view.getId() == ResManager.id("weibo_login")) {
                WeiboLogin.getInstance(mContext).login(snsLoginLisener);
            }
        }
    };

    /**
     * Pressing change account within the 3000 ms auto-login delay cancels the pending login,
     * because each delayed runnable only proceeds while loginLayout is not VISIBLE.
     */
    private View.OnClickListener changeAccount = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loginLayout.setVisibility(View.VISIBLE);
            autoLoginBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View rootview = inflater.inflate(
                ResManager.layout("qlxc_account_fragment_login"), container,
                false);
        // init layout every widget;
        View loginBtn = rootview.findViewById(ResManager
                .id("account_fragment_loginBtn"));
        // Manual login goes through mOnClickListener, which checks the network and validates the
        // fields before calling login(false).
        loginBtn.setOnClickListener(new mOnClickListener());
        // Starts guest registration, using a cached UUID or fetching one first.
        rootview.findViewById(ResManager.id("account_quick_register_btn")).setOnClickListener(quickRegisterListener);

        // auto login
        loginLayout = (LinearLayout) rootview.findViewById(ResManager.id("login_content"));
        autoLoginBar = (LinearLayout) rootview.findViewById(ResManager.id("progressBar"));
        changeAccountBtn = (Button) rootview.findViewById(ResManager.id("change_account"));
        changeAccountBtn.setOnClickListener(changeAccount);
        autoLoginTxt = (TextView) rootview.findViewById(ResManager.id("loginuser"));

        // init find_password textView, like a web url.
        TextView forgotPwdBtn = (TextView) rootview.findViewById(ResManager
                .id("account_forgot_password_text"));
        forgotPwdBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        forgotPwdBtn.setOnClickListener(forgotOnClickListener);
        // init register textView, like a web url;
        TextView registerBtn = (TextView) rootview.findViewById(ResManager
                .id("account_forgot_register_text"));
        registerBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        registerBtn.setOnClickListener(registerOnclickListener);

        ImageButton qqLogin = (ImageButton) rootview.findViewById(ResManager.id("qq_login"));
        ImageButton weixinLogin = (ImageButton) rootview.findViewById(ResManager.id("weixin_login"));
        ImageButton weiboLogin = (ImageButton) rootview.findViewById(ResManager.id("weibo_login"));
        qqLogin.setOnClickListener(snsClickListener);
        weiboLogin.setOnClickListener(snsClickListener);
        weixinLogin.setOnClickListener(snsClickListener);

        // When the SDK language is "tw", all three social login buttons are hidden. getLang() must
        // not return null here, or equalsIgnoreCase throws.
        if (OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")) {
            qqLogin.setVisibility(View.GONE);
            weixinLogin.setVisibility(View.GONE);
            weiboLogin.setVisibility(View.GONE);
        }

        // init must run after the views above are found, since it sets the visibility of
        // loginLayout, autoLoginBar and autoLoginTxt.
        init();
        return super.onCreateView(rootview, TAG);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "login fregment destroy.");
    }

    private void init() {

        // A non-empty "flag" extra on the host intent only blocks the password auto-login branch.
        // The social branches return before the flag is checked, so a saved "qq" loginType still
        // auto-logs in even when flag is set.
        Intent intent = mContext.getIntent();
        String flag = "";
        if (intent == null) {
            Log.d(TAG, "intent = null");
        } else {
            flag = intent.getStringExtra("flag");
        }
        Log.d(TAG, "intent flag = " + flag);

        usermap = AccountCheckUtil.getUserInfo();

        // With no saved info, the manual form is shown and no login is scheduled.
        if (usermap == null || TextUtils.isEmpty(usermap.toString())) {
            Log.d(TAG, "map is null");
            loginLayout.setVisibility(View.VISIBLE);
            autoLoginBar.setVisibility(View.GONE);
            return;
        }

        Log.d(TAG, "user map keys = " + usermap.keySet());

        // Saved info must carry a loginType. A missing key gives null, and equalsIgnoreCase on it
        // would throw.
        String loginType = usermap.get("loginType");
        if (loginType.equalsIgnoreCase("qq")) {
            Log.d(TAG, "QQ login");
            autoLoginBar.setVisibility(View.VISIBLE);
            // Shows "QQ" for a saved "qq" type. The other platforms show a localized string
            // resource instead.
            autoLoginTxt.setText(loginType.toUpperCase());
            Handler handler = new Handler(mContext.getMainLooper());
            // The 3000 ms delay leaves time for the user to press change account. The runnable
            // re-checks loginLayout before starting the QQ login.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loginLayout.getVisibility() != View.VISIBLE) {
                        showProgressBar();
                        QQLogin.getInstance(mContext).login(snsLoginLisener);
                    }
                }
            }, 3000);
            return;
        } else if (loginType.equalsIgnoreCase("weixin")) {
            Log.d(TAG, "weixinLogin");
            autoLoginBar.setVisibility(View.VISIBLE);
            autoLoginTxt.setText(ResManager.string("qlxc_sns_login_weixin"));
            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loginLayout.getVisibility() != View.VISIBLE) {
                        showProgressBar();
                        WeixinLogin.getInstance(mContext).weixinLogin(snsLoginLisener);
                    }
                }
            }, 3000);
            return;
        } else if (loginType.equalsIgnoreCase("weibo")) {
            Log.d(TAG, "weiboLogin");
            autoLoginBar.setVisibility(View.VISIBLE);
            autoLoginTxt.setText(ResManager.string("qlxc_sns_login_weibo"));
            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loginLayout.getVisibility() != View.VISIBLE) {
                        showProgressBar();
                        WeiboLogin.getInstance(mContext).login(snsLoginLisener);
                    }
                }
            }, 3000);
            return;
        }

        // Password auto-login needs a non-empty username and password in the saved map and no flag
        // extra. For example, {username:"a", password:""} falls through to the manual form.
        if (usermap != null && !isInvalidUser(usermap) && TextUtils.isEmpty(flag)) {
            Log.d(TAG, "auto login");
            String displayName = usermap.get("username");
            autoLoginBar.setVisibility(View.VISIBLE);
            autoLoginTxt.setText(displayName);

            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loginLayout.getVisibility() != View.VISIBLE) {
                        showProgressBar();
                        // Passing true makes getLoginParams take the stored username and stored
                        // (already hashed) password instead of the form fields.
                        login(true);
                    }
                }
            }, 3000);
        } else {
            Log.d(TAG, "not auto login.");
            loginLayout.setVisibility(View.VISIBLE);
            autoLoginBar.setVisibility(View.GONE);
        }
    }

    private String getUserName() {
        EditText accountTv = getEditText(ResManager
                .id("account_fragment_login_username"));
        return accountTv.getText().toString();
    }

    /**
     * The form password is hashed with MD5Util before sending. The hashed value is what gets
     * saved, so auto-login can resend it without hashing again.
     */
    private String getMD5Password() {
        EditText passwordTv = getEditText(ResManager
                .id("account_fragment_login_password"));
        String password = passwordTv.getText().toString();
        //md5 password;

        return MD5Util.encrypt(password);
    }

    /**
     * The autoLogin flag picks the credential source and decides how failures surface. On
     * auto-login, failures return to the form with the error shown. On manual login, server errors
     * are shown in the form and transport errors go to the global callback.
     */
    private void login(final boolean autoLogin) {
        final LoginParams params = getLoginParams(autoLogin);
        HttpMgr.getInstance().post(mContext,
                HttpUrl.login,
                LoginResult.class, params,
                new HttpMgr.Listener<LoginResult>() {
                    @Override
                    public void onResponse(final LoginResult result) {
                        // The server signals success only with errorCode "0". Anything else,
                        // including a null result, counts as failure.
                        if (result != null && "0".equals(result.getErrorCode())) {
                            Map<String, String> map = usermap == null ? new HashMap<String, String>() : usermap;
                            map.put("token", result.getToken());
                            map.put("nickname", result.getNickname());
                            map.put("tourname", result.getTourname());
                            map.put("userId", result.getUserId());
                            map.put("isBindMobile", result.getIsBindMobile());
                            // Records the type as "LoginBean". This matches none of the social
                            // names, so the next init uses the username/password auto-login
                            // branch.
                            map.put("loginType", LoginBean.class.getSimpleName());
                            map.put("username", params.getUsername());
                            // Saves the password exactly as sent. That is the MD5 hash for manual
                            // login, or the previously stored value for auto-login.
                            map.put("password", params.getPassword());
                            OtakuGames.getInstence().setLogined(true);
                            // Persists the merged map as JSON in file config.otaku under an
                            // "OtakuGames" directory.
                            FileUtil.write2SDFromString("OtakuGames", "config.otaku", new Gson().toJson(map));

                            onLogin(AccountMgr.toLoginBean(result));
                        } else {
                            // A failed auto-login swaps the progress bar back to the manual form
                            // so the user can retry.
                            if (autoLogin) {
                                loginLayout.setVisibility(View.VISIBLE);
                                autoLoginBar.setVisibility(View.GONE);
                            }
                            // The error text is set inside runOnUiThread. With a null result, a
                            // generic failure string is shown instead of the server message.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
                                    error_tv.setText(result == null ? ResManager.getString("qlxc_account_login_failed") : result.getErrorMessage());
                                    error_tv.setVisibility(View.VISIBLE);

                                }
                            });
                            cancelProgressBar();
                        }
                    }

                    @Override
                    public void onError(final String error) {
                        Log.i(TAG, "error:" + error);
                        cancelProgressBar();
                        // Only auto-login shows transport errors in the form. Manual login
                        // forwards them to the global login callback, and only if one is
                        // registered.
                        if (autoLogin) {
                            loginLayout.setVisibility(View.VISIBLE);
                            autoLoginBar.setVisibility(View.GONE);
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
                                    error_tv.setText(error);
                                    error_tv.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            OtakuGames.LoginCallback loginCallback = OtakuGames.getInstence().getLoginCallback();
                            if (loginCallback != null) {
                                loginCallback.onError(error);
                            }
                        }
                    }
                });
    }

    /**
     * 快速注册：以设备uuid注册游客账号，保存后以快速登录方式通知
     */
    private void quickRegister(final String uuid) {
        // Sends the device UUID and app id. The response is saved and reported through
        // onQuickLogin even when the result has no error-code check.
        QuickLoginParams params = new QuickLoginParams();
        params.setUuid(uuid);
        params.setAppid(OtakuGames.getInstence().getAppId());
        HttpMgr.getInstance().post(mContext, HttpUrl.quick_reg, QuickRegResult.class, params,
                new HttpMgr.Listener<QuickRegResult>() {
                    @Override
                    public void onResponse(QuickRegResult result) {
                        // getFileConfig from the base class builds the map to save from the result
                        // and the UUID. Appid and loginType are then added to it.
                        Map<String, String> map = getFileConfig(result, uuid);
                        map.put("appid", OtakuGames.getInstence().getAppId());
                        // loginType "QuickLoginBean" matches none of the social names, so a later
                        // init treats it like a password account.
                        map.put("loginType", QuickLoginBean.class.getSimpleName());
                        FileUtil.write2SDFromString("OtakuGames", "config.otaku", new Gson().toJson(map));
                        onQuickLogin(AccountMgr.toQuickLoginBean(result));
                    }

                    @Override
                    public void onError(String error) {
                        Log.i(TAG, "error:" + error);
                        cancelProgressBar();
                        OtakuGames.LoginCallback loginCallback = OtakuGames.getInstence().getLoginCallback();
                        if (loginCallback != null) {
                            loginCallback.onError(error);
                        }
                    }
                });
    }

    @Override
    public void onNetworkUUID(String uuid) {
        quickRegister(uuid);
    }

    private View.OnClickListener quickRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Nothing happens without a network. A cached UUID registers at once; otherwise
            // networkUUID fetches one asynchronously, and onNetworkUUID resumes.
            if (isNetwork()) {
                showProgressBar();
                if (getCacheUUID() != null) {
                    quickRegister(getCacheUUID());
                } else {
                    networkUUID();
                }
            }
        }
    };

    /**
     * Exchanges the third-party uid and token for a game token.
     */
    private void snsLogin(String uid, String token, final String loginType) {
        final SnsLoginParams params = getSnsLoginParams(uid, token, loginType);
        HttpMgr.getInstance().post(mContext,
                HttpUrl.sns_login,
                SnSLoginResult.class, params,
                new HttpMgr.Listener<SnSLoginResult>() {
                    @Override
                    public void onResponse(final SnSLoginResult result) {
                        if (result != null && "0".equals(result.getErrorCode())) {
                            Map<String, String> map = usermap == null ? new HashMap<String, String>() : usermap;
                            map.put("token", result.getToken());
                            map.put("userId", result.getUserId());
                            // Stores the platform's login type string. A value equal to "qq",
                            // "weixin" or "weibo" (ignoring case) makes the next init auto-login
                            // through that platform.
                            map.put("loginType", loginType);
                            map.put("tokenExpire", result.getTokenExpire());
                            OtakuGames.getInstence().setLogined(true);
                            FileUtil.write2SDFromString("OtakuGames", "config.otaku", new Gson().toJson(map));
                            // Social logins report through onQuickLogin, though the bean comes
                            // from AccountMgr.toLoginBean.
                            onQuickLogin(AccountMgr.toLoginBean(result));
                        } else {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
                                    error_tv.setText(result == null ? ResManager.getString("qlxc_account_login_failed") : result.getErrorMessage());
                                    error_tv.setVisibility(View.VISIBLE);

                                }
                            });
                            cancelProgressBar();
                        }
                    }

                    @Override
                    public void onError(final String error) {
                        Log.i(TAG, "error:" + error);
                        cancelProgressBar();
                        // Transport errors go to the global login callback when one is registered,
                        // and are not shown in the form.
                        OtakuGames.LoginCallback loginCallback = OtakuGames.getInstence().getLoginCallback();
                        if (loginCallback != null) {
                            loginCallback.onError(error);
                        }
                    }
                });
    }


    /**
     * Handler for the login button: network check, then field validation, then a manual login.
     */
    class mOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            if (isNetwork()) { // 网络访问
                if (check()) {
                    showProgressBar();
                    login(false);
                }

            }
        }

        /**
         * check message;
         *
         * @return ture if check right, or false;
         */
        private boolean check() {
            // Validation reads both form fields and hides any earlier error first.
            // AccountCheckUtil.checkLogin decides the result and gets error_tv to write its
            // message into.
            EditText username = getEditText(ResManager
                    .id("account_fragment_login_username"));
            EditText password = getEditText(ResManager
                    .id("account_fragment_login_password"));
            TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
            error_tv.setVisibility(View.INVISIBLE);
            return AccountCheckUtil.checkLogin(mContext, username, password,
                    null, error_tv);
        }

    }

    private LoginParams getLoginParams(boolean autoLogin) {
        LoginParams params = new LoginParams();

        String username;
        String userpwd;

        // Auto-login reads credentials from usermap, which init has already checked as non-empty.
        // Manual login reads the form and hashes the password.
        if (autoLogin) {
            username = usermap.get("username");
            userpwd = usermap.get("password");
        } else {
            username = getUserName();
            userpwd = getMD5Password();
        }

        params.setAppid(OtakuGames.getInstence().getAppId());
        params.setUsername(username);
        params.setPassword(userpwd);
        String lang = OtakuGames.getInstence().getLang();
        // The language is only sent when it is "tw". Other languages leave the lang parameter
        // unset.
        if (lang.equalsIgnoreCase("tw")) {
            params.setLang(lang);
        }
        return params;
    }

    private SnsLoginParams getSnsLoginParams(String uid, String token, String loginType) {
        SnsLoginParams params = new SnsLoginParams();
        params.setAppid(OtakuGames.getInstence().getAppId());
        // A null uid is sent as an empty string. The token is passed unchanged, and the device
        // UUID from DeviceUtil goes in the idfa field.
        uid = uid == null ? "" : uid;
        params.setUid(uid);
        params.setToken(token);
        params.setChannel(loginType);
        params.setIdfa(DeviceUtil.getDeviceUUID(mContext));
        return params;
    }


    private View.OnClickListener forgotOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Opens AccountCPActivity and finishes the host, so Back does not return to this login
            // screen.
            Intent intent = new Intent(mContext, AccountCPActivity.class);
            startActivity(intent);
            mContext.finish();
        }
    };

    View.OnClickListener registerOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens registration and finishes the host activity, just as the forgot-password link
            // does.
            startActivity(new Intent(mContext, AccountRegisterActivity.class));
            mContext.finish();
        }
    };

    /**
     * Shared callback for all three social SDKs. A success triggers the server-side snsLogin; an
     * error or cancel is forwarded to the SDK's global login callback.
     */
    private ISnsLoginCallback snsLoginLisener = new ISnsLoginCallback() {
        @Override
        public void onLoginSuccess(final String uid, final String token, final String logintype) {
            Log.d(TAG, "sns login success: type = " + logintype);
            Handler handler = new Handler(mContext.getMainLooper());
            // Waits 500 ms on the main looper before calling snsLogin with the platform's uid,
            // token and type.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    snsLogin(uid, token, logintype);
                }
            }, 500);
        }

        @Override
        public void onLoginError(String errorMsg) {
            Log.d(TAG, "sns login error: " + errorMsg);
            OtakuGames.getInstence().getLoginCallback().onError(errorMsg);
        }

        @Override
        public void onLoginCancel() {
            Log.d(TAG, "sns login cancel.");
            OtakuGames.getInstence().getLoginCallback().onCancel();
        }
    };

    /**
     * Returns true when either the saved password or username is empty or missing. For example,
     * {username:"a", password:"x"} is valid, while {username:"a"} is invalid.
     */
    private boolean isInvalidUser(Map<String, String> map) {
        String pass = map.get("password");
        String userName = map.get("username");
        if (!TextUtils.isEmpty(pass) && !TextUtils.isEmpty(userName)) {
            return false;
        } else {
            return true;
        }
    }


}
