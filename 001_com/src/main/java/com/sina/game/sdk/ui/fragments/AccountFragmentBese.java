/*
 * Base fragment for the account screens. It wires click handlers that move between the main and
 * register activities, and shows a modal progress dialog. It also gets a uuid, either cached in a
 * JSON config file on storage or fetched from the server and passed to the subclass hook
 * onNetworkUUID. The login path runs from onQuickLogin or onLogin into the private onLogin. That
 * method marks the SDK singleton as logged in and records stats. It then calls the game's login
 * callback directly, or, for a normal login that is neither "tw" nor sandbox, runs ID-card
 * verification. Verification ends in loginfinish, a warning followed by process exit, or the
 * ID-card binding activity. These steps share the SDK singleton's login user, callback and
 * activity, and the host activity captured in onAttach.
 */
package com.sina.game.sdk.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.app.RequestCounter;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.IDCardParams;
import com.sina.game.sdk.network.bean.params.UuidParams;
import com.sina.game.sdk.network.bean.result.IDCardResult;
import com.sina.game.sdk.network.bean.result.UuidResult;
import com.sina.game.sdk.statistics.StatClickAgent;
import com.sina.game.sdk.statistics.StringUtils;
import com.sina.game.sdk.ui.activity.AccountBeseActivity;
import com.sina.game.sdk.ui.activity.AccountBindIDCard;
import com.sina.game.sdk.ui.activity.AccountBindPhoneActivity;
import com.sina.game.sdk.ui.activity.AccountMainActivity;
import com.sina.game.sdk.ui.activity.AccountRegisterActivity;
import com.sina.game.sdk.ui.listener.FragmentOnClickListener;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.DeviceUtil;
import com.sina.game.sdk.util.Dialog;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.NetworkUtil;
import com.sina.game.sdk.util.ResManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountFragmentBese extends Fragment {

    /**
     * Replaced by the flag passed to onCreateView, so log lines and the null-view exception
     * message carry the subclass's flag instead of this default.
     */
    private String TAG = "AccountFragmentBese";
    private ProgressDialog progressDialog;

    List<View> mViews = new ArrayList<View>();
    /**
     * Set in onAttach only when the host activity implements FragmentOnClickListener; otherwise it
     * stays null.
     */
    public FragmentOnClickListener listener;
    /**
     * Set in onAttach only for an AccountBeseActivity host. It is passed to
     * StatClickAgent.onLoginSuccess, which therefore receives null under any other host.
     */
    public AccountBeseActivity mAccountActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof FragmentOnClickListener) {
            listener = (FragmentOnClickListener) activity;
        }

        if (activity instanceof AccountBeseActivity) {
            mAccountActivity = (AccountBeseActivity) activity;
        }
    }

    /**
     * Looks up the "qlxc_line" view inside v and sets its background alpha to 76 on the Drawable
     * 0–255 scale. If v has no such view, nothing changes.
     */
    public void setLineAlpha(View v) {
        View line = v.findViewById(ResManager.id("qlxc_line"));
        if (line != null)
            line.getBackground().setAlpha(76);
    }

    /**
     * A single listener instance serves every id. A null v throws with the TAG message. An id with
     * no view under v makes findViewById return null, and setOnClickListener then throws.
     */
    public void setViewOnClickListener(View v, int... id) {
        if (v == null) {
            throw new NullPointerException(TAG + "the is null View!");
        }

        mOnClickListener clickListener = new mOnClickListener();
        for (int i = 0; i < id.length; i++) {
            v.findViewById(id[i]).setOnClickListener(clickListener);
        }

    }

    /**
     * Resolves ids by resource name through ResManager on each click. Each matched button starts
     * its target activity and then finishes the host. Any other id does nothing.
     */
    class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.i("forgot_password", "00000000000000getId::" + v.getId());
            int id = v.getId();
            if (id == ResManager.id("account_callback_btn")) {
                // The "callback" flag extra is how this button differs from the plain login
                // button, which opens the same activity without it.
                Intent callBackIntent = new Intent(getActivity(), AccountMainActivity.class);
                callBackIntent.putExtra("flag", "callback");
                startActivity(callBackIntent);
                getActivity().finish();
            } else if (id == ResManager.id("account_login_btn")) {
                startActivity(new Intent(getActivity(), AccountMainActivity.class));
                getActivity().finish();
            } else if (id == ResManager.id("account_register_btn")) {
                startActivity(new Intent(getActivity(), AccountRegisterActivity.class));
                getActivity().finish();
            }
        }

    }

    /**
     * Not the framework onCreateView override, because the signature differs. Subclasses call it
     * to tag logs and get their view back unchanged.
     */
    public View onCreateView(View view, String flag) {
        TAG = flag;
        return view;
    }

    public AccountFragmentBese() {

    }

    /**
     * Builds a new dialog on every call, and cancelProgressBar can only dismiss the most recent
     * one. Making it non-cancelable keeps the user from closing it with back while a request runs.
     */
    public void showProgressBar() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(ResManager.getString("qlxc_network_loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void cancelProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Searches the whole activity layout, not this fragment's view. If the id belongs to a view of
     * another type, the cast throws ClassCastException.
     */
    public EditText getEditText(int id){
        return (EditText) getActivity().findViewById(id);
    }

    public TextView getTextView(int id){
        return (TextView) getActivity().findViewById(id);
    }

    /**
     * Reads config.otaku from the OtakuGames folder and parses it as a JSON object of string keys
     * to string values. When parsing yields no map, the method returns null. An empty uuid is also
     * turned into null, so callers only need a null check.
     */
    public String getCacheUUID() {
        String uuid = null;

        String config = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
        Gson gson = new Gson();
        Map<String, String> cacheMap = gson.fromJson(config, new TypeToken<Map<String, String>>() {
        }.getType());
        if (null != cacheMap) {
            uuid = cacheMap.get("uuid");
            if (TextUtils.isEmpty(uuid)) {
                uuid = null;
            }
        }
        return uuid;
    }

    /**
     * Posts the device id to the uuid endpoint. Error code "0" means success, and the uuid goes to
     * onNetworkUUID. Any other code, or a transport error, shows the register-failed toast
     * instead.
     */
    public void networkUUID() {
        HttpMgr.getInstance().post(getActivity(), HttpUrl.uuid, UuidResult.class, getUuidParams(), new HttpMgr.Listener<UuidResult>() {

            @Override
            public void onResponse(UuidResult result) {
                if (result.getErrorCode().equals("0")) {//请求成功
                    String uuid = result.getUuid();
                    onNetworkUUID(uuid);// 子类要实现该方法
                } else {
                    Toast.makeText(getActivity(), ResManager.getString("qlxc_account_register_faild"), Toast.LENGTH_LONG).show();
                }
                Log.i(TAG, result.toString());
            }

            @Override
            public void onError(String errorMsg) {
                Log.i(TAG, "error:" + errorMsg);
                Toast.makeText(getActivity(), ResManager.getString("qlxc_account_register_faild"), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The idfa field carries the device uuid from DeviceUtil.
     */
    private UuidParams getUuidParams() {
        UuidParams param = new UuidParams();
        param.setIdfa(DeviceUtil.getDeviceUUID(getActivity()));
        return param;
    }

    /**
     * Empty hook for subclasses to override; nothing in this class calls it.
     */
    public void onWindowFocusChanged() {
    }

    /**
     * Empty hook that networkUUID calls on success; a subclass that does not override it drops the
     * uuid.
     */
    public void onNetworkUUID(String uuid) {
    }

    /**
     * Converts any object into a string map by round-tripping it through Gson JSON, then adds the
     * uuid. For example, an object whose only field is name="x" becomes {"name":"x","uuid":uuid}.
     */
    public Map<String, String> getFileConfig(Object config, String uuid) {

        Map<String, String> map = null;
        Gson gson = new Gson();
        String jsonStr = gson.toJson(config);
        map = gson.fromJson(jsonStr, new TypeToken<Map<String, String>>() {
        }.getType());
        map.put("uuid", uuid);
        if (map.isEmpty()) {
            map = null;
        }
        return map;
    }

    /**
     * Shows the no-connection toast and returns false when no network is available, so callers can
     * test the result before starting a request.
     */
    public boolean isNetwork() {
        boolean available = true;
        if (!NetworkUtil.isNetAvailable(getActivity())) {

            Toast.makeText(getActivity(), ResManager.getString("qlxc_network_connect"), Toast.LENGTH_LONG).show();
            available = false;
        }
        return available;
    }


    /**
     * Both public entry points funnel into the private onLogin, and exactly one of its two
     * arguments is non-null.
     */
    public void onQuickLogin(QuickLoginBean quickLoginBean) {
        onLogin(quickLoginBean, null);
    }

    public void onLogin(LoginBean loginBean) {
        onLogin(null, loginBean);
    }


    private OtakuGames.LoginCallback cpLoginCallback;

    /**
     * 通知登录状态
     */
    private void onLogin(QuickLoginBean quickLoginBean , LoginBean login) {
        // The logged-in flag is set before the callback check. It is therefore set even when the
        // game registered no login callback, in which case only the flag changes and the host
        // still finishes.
        OtakuGames.getInstence().setLogined(true);
        cpLoginCallback= OtakuGames.getInstence().getLoginCallback();
        if (cpLoginCallback != null) {
            if (quickLoginBean != null){
                cancelProgressBar();
                // Records which login path was taken for the rest of the SDK.
                OtakuGames.getInstence().isFastLogin = true;
                StatClickAgent.onLoginSuccess(mAccountActivity, quickLoginBean.getUserId(),OtakuGames.getInstence().getCid(),OtakuGames.getInstence().getAppId());
                // Converts the quick-login result so the stored login user is always a LoginBean.
                OtakuGames.getInstence().setLoginUser(getLoginBean(quickLoginBean));
                cpLoginCallback.onComplete(quickLoginBean);
            }else if (login != null){
                cancelProgressBar();
                OtakuGames.getInstence().isFastLogin = false;
                StatClickAgent.onLoginSuccess(mAccountActivity, login.getUserId(), OtakuGames.getInstence().getCid(), OtakuGames.getInstence().getAppId());
                // The "tw" language skips ID-card verification and completes the login at once.
                if (OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")){
                    OtakuGames.getInstence().setLoginUser(login);
                    // 回调登录状态
                    OtakuGames.getInstence().getLoginCallback().onComplete(login);
                }else{
                    String sandbox = login.isSandbox();
                    // The sandbox string is compared to "true" ignoring case, so "TRUE" skips
                    // verification but a blank or any other value does not.
                    if (!StringUtils.isBlank(sandbox) && "true".equalsIgnoreCase(sandbox)) {
                        OtakuGames.getInstence().setLoginUser(login);
                        // sandbox 跳过 登录状态
                        OtakuGames.getInstence().getLoginCallback().onComplete(login);
                    } else {
                        // Verification is asynchronous, and the host activity is finished below
                        // before any response arrives. The later steps therefore open UI through
                        // the SDK singleton's activity, not this fragment's.
                        verifyIdCard(login);
                    }
                }
            }
        }
        // Runs on every path, including when no callback is set, so the account screen always
        // closes after onLogin.
        FragmentActivity activity = AccountFragmentBese.this.getActivity();
        if (null != activity) {
            activity.finish();
        }
    }

    /**
     * Stores the user first, then posts the uid to verifybind. A body of "1" means the account is
     * already bound, and the game callback fires. Any other body shows the bind dialog if the SDK
     * activity is still alive. If it is not, the callback fires directly, so that case still
     * completes the login.
     */
    private void loginfinish(final LoginBean user) {
        Log.d(TAG,"login finish: " + user.toString());
        OtakuGames.getInstence().setLoginUser(user);
        HttpMgr.getInstance().post(OtakuGames.getInstence().getActivity(), HttpUrl.verifybind, "uid", user.getUserId(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG,"login finish response: " + response);
                if ("1".equals(response)){
                    Log.d(TAG,"call login callback");
                    OtakuGames.getInstence().getLoginCallback().onComplete(user);
                }else {
                        Log.d(TAG,"open dialog.");
                        Activity activity = OtakuGames.getInstence().getActivity();
                        if( activity!=null && !activity.isFinishing()){
                            // The dialog is built on the UI thread through runOnUiThread because
                            // the response listener gives no guarantee of which thread it runs on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG,"open dialog start.");
                                    openDailog();
                                }
                            });
                        }
                        else{
                            Log.d(TAG,"not open dialog.");
                            OtakuGames.getInstence().getLoginCallback().onComplete(user);
                        }

                }
            }
        });


        // The host is finished right after the request is posted, so the response is handled with
        // the fragment's activity already closing.
        FragmentActivity activity = AccountFragmentBese.this.getActivity();
        if (null != activity) {
            activity.finish();
        }
    }

    /**
     * Confirm opens the phone-binding activity and then dismisses. Cancel calls cancel(), which
     * fires the OnCancelListener below. Only the cancel route reaches userLoginSuccess from this
     * dialog.
     */
    private void openDailog() {
        Log.d(TAG,"show Sweet Alert dialog");
        SweetAlertDialog dialog = new SweetAlertDialog(OtakuGames.getInstence().getActivity(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(ResManager.getString("qlxc_bind_title"))
                .setContentText(ResManager.getString("qlxc_bind_message"))
                .setConfirmText(ResManager.getString("qlxc_confirm"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        OtakuGames.getInstence().getActivity().startActivity(new Intent(OtakuGames.getInstence().getActivity(), AccountBindPhoneActivity.class));
                        sDialog.dismiss();
                    }
                })
                .setCancelText(ResManager.getString("qlxc_cancel"))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .showCancelButton(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                OtakuGames.getInstence().userLoginSuccess();
            }
        });
        dialog.show();
    }

    /**
     * 实名验证是否已经验证
     */
    private void verifyIdCard(final LoginBean user) {
        // Verification result mapping. Code 1 means already verified: it sets authName and applies
        // the under-18 data, then continues to loginfinish. Codes 601, 602 and 603 show a warning
        // and then exit. Code 0, any other code and any transport error all lead to the ID-card
        // binding screen.
        Log.d(TAG,"verifyIdCard...start...");
        HttpMgr.getInstance().post(getActivity(), HttpUrl.account_verify_idcard_url2,
                IDCardResult.class, getIdCarderParams(user), new HttpMgr.Listener<IDCardResult>() {
                    @Override
                    public void onResponse(final IDCardResult result) {
                        int errorCode = result.getErrorCode();
                        switch (errorCode){
                            case 1: //已验证
                                user.setAuthName(true);
                                String less18 = result.getLess18();
                                // Only the text "true", in any case, marks the user as under 18.
                                // Only then are game time and login time copied and RequestCounter
                                // started.
                                if (less18 != null && "true".equalsIgnoreCase(less18)) {
                                    user.setLess18(true);
                                    user.setGameTime(result.getGameTime());
                                    user.setLoginTime(result.getLoginTime());
                                    RequestCounter.getInstance().begin();
                                } else {
                                    user.setLess18(false);
                                }
                                loginfinish(user);
                                break;
                            case 601:
                            case 602:
                            case 603:
                                // 显示提示后退出
                                Log.d(TAG,"errorCode = " +errorCode);
                                // Posted to the main looper so the warning dialog is built on the
                                // UI thread, whatever thread delivered the response.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message = result.getErrorMessage();
                                        Log.d(TAG,"message = " +message);
                                        Dialog.showWarn(OtakuGames.getInstence().getActivity(), message, new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                Log.d(TAG,"confirm click !!!!!!!!!!!!!!1");
                                                // Confirming the warning finishes the SDK activity
                                                // and ends the process, so no login callback is made
                                                // on this path.
                                                OtakuGames.getInstence().getActivity().finish();
                                                System.exit(0);
                                            }
                                        });
                                    }
                                });
                                break;
                            case 0:
                            default: //未验证
                                startIDCard(user);
                                break;
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Log.d(TAG, "verifyIdCard...onError...: " + errorMsg);
                        startIDCard(user);
                    }
                });
    }

    /**
     * Runs on the main looper. It stores the user so the binding activity can read it, launches
     * that activity from the SDK singleton's activity, and finishes this fragment's host if it is
     * still attached.
     */
    private void startIDCard(final LoginBean user){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                OtakuGames.getInstence().setLoginUser(user);
                Intent mIntent = new Intent(OtakuGames.getInstence().getActivity(), AccountBindIDCard.class);
                OtakuGames.getInstence().getActivity().startActivity(mIntent);
                FragmentActivity activity = AccountFragmentBese.this.getActivity();
                if(null!=activity) {
                    activity.finish();
                }
            }
        });
    }
    /**
     * Sends the user id and token from the login result together with the app id held by the SDK
     * singleton.
     */
    private IDCardParams getIdCarderParams(LoginBean user) {
        IDCardParams idcard = new IDCardParams();
        idcard.setUserId(user.getUserId());
        idcard.setToken(user.getToken());
        idcard.setAppId(OtakuGames.getInstence().getAppId());
        return idcard;
    }

    /**
     * Copies the quick-login fields into a new LoginBean. A null argument yields an empty bean
     * rather than null.
     */
    private LoginBean getLoginBean(QuickLoginBean quickLoginBean) {
        LoginBean loginBean = new LoginBean();
        if (quickLoginBean != null) {
            loginBean.setUserId(quickLoginBean.getUserId());
            loginBean.setIsBindMobile(quickLoginBean.getIsBindMobile());
            loginBean.setSandbox(quickLoginBean.isIsSandbox());
            loginBean.setNickname(quickLoginBean.getNickname());
            loginBean.setToken(quickLoginBean.getToken());
            loginBean.setTokenExpire(quickLoginBean.getTokenExpire());
            loginBean.setTourname(quickLoginBean.getTourname());
            loginBean.setSign(quickLoginBean.getSign());
        }
        return loginBean;
    }
}
