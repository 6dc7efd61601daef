/*
 * Drives the account registration screen: it inflates the form, validates input, requests a
 * verification code and submits the registration. A language setting of "tw" (case-insensitive)
 * switches the whole flow to email, and any other value uses a mobile number; every method that
 * builds a request repeats this check. Clicking register validates the form, shows a progress bar
 * and starts a background thread. That thread registers with the cached UUID, or calls
 * networkUUID, whose result comes back through onNetworkUUID and then into register. A successful
 * response writes the account data as JSON to a file and hands a LoginBean to onLogin.
 */
package com.sina.game.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.RegisterAccountParams;
import com.sina.game.sdk.network.bean.params.VerifyCodeParams;
import com.sina.game.sdk.network.bean.result.RegisterAccountResult;
import com.sina.game.sdk.network.bean.result.VerifyCodeResult;
import com.sina.game.sdk.ui.Manages.AccountMgr;
import com.sina.game.sdk.util.AccountCheckUtil;
import com.sina.game.sdk.util.DeviceUtil;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.MD5Util;
import com.sina.game.sdk.util.RBCountTimer;
import com.sina.game.sdk.util.ResManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The progress bar, the error text view, the network check and UUID handling used here come from
 * AccountFragmentBese.
 */
public class AccountFregmentRegister extends AccountFragmentBese {
	private static final String TAG = AccountFregmentRegister.class.getSimpleName();
	private Button actionBtn;
	/**
	 * Created lazily by getTimer, so repeated code requests restart the same countdown object;
	 * onDestroy cancels it.
	 */
	private RBCountTimer rbTimer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		Log.i(TAG, "onCreateView");
		
		View view = inflater.inflate(ResManager.layout("qlxc_account_fragment_register"), container, false);
		/**控制透明度*/
		setLineAlpha(view);
		/**注册点击*/
		View btn = view.findViewById(ResManager.id("account_register_fragment_loginBtn"));
		btn.setOnClickListener(new mOnClickListener());
		/**发送验证码*/
		actionBtn = (Button) view.findViewById(ResManager.id("account_register_action"));
		actionBtn.setOnClickListener(new OnActionClickListener());
		/**语言*/
		View phoneNumLayout = view.findViewById(ResManager.id("register_phonenum_layout"));
		View emailLayout = view.findViewById(ResManager.id("register_email_layout"));
		// The same "tw" test picks the URLs and request fields later, so the visible fields here
		// must match what those methods read.
		if(OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")){
			phoneNumLayout.setVisibility(View.GONE);
			emailLayout.setVisibility(View.VISIBLE);
		}else{
			phoneNumLayout.setVisibility(View.VISIBLE);
			emailLayout.setVisibility(View.GONE);
		}

		// The back/callback button is wired through the base class, not by a listener in this
		// class.
		super.setViewOnClickListener(view, ResManager.id("account_callback_btn"));
		
		return super.onCreateView(view, TAG);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a running countdown so it no longer updates the button after the fragment is gone.
		if(rbTimer!=null){
			rbTimer.cancel();
		}
	}
	/**
	 * 密码加密
	 * @return
	 */
	private String getMD5Password(){
		String pwd = getEditText(ResManager.id("account_register_fragment_password")).getText().toString();
		// The hash of the raw password is what both the registration request and the saved config
		// map carry.
		return MD5Util.encrypt(pwd);
	}
	/**
	 * 倒计时
	 * @param btn
	 * @return
	 */
	private RBCountTimer getTimer(Button btn){
		// 60*1000 ms total with a 1000 ms tick gives 60 one-second steps on the button.
		if(rbTimer==null){
			rbTimer = new RBCountTimer(btn, 60*1000,1000);
		}
		return rbTimer;
	}
	/**
	 * 注册时的用户名
	 * @return
	 */
	private String getUserName(){
		return this.getEditText(ResManager.id("account_register_fragment_username")).getText().toString();
	}
	/**
	 * 手机号码
	 * @return
	 */
	private String getPhonenum(){
		return this.getEditText(ResManager.id("account_register_phonenumber")).getText().toString();
	}
	
	private String getEmailAddress(){
		return this.getEditText(ResManager.id("account_register_email")).getText().toString();
	}
	/**
	 * 验证码
	 * @return
	 */
	private String getVerifyCode(){
		return this.getEditText(ResManager.id("account_register_virify_code")).getText().toString();
	}
	
	class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!isNetwork()){//网络无连接
				return;
			}

			if(check()){
				showProgressBar();
				// The request is sent off the UI thread, and the progress bar is shown before the
				// thread starts.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// With a cached UUID, registration runs at once. Otherwise networkUUID
						// fetches one, and registration continues in onNetworkUUID.
						if (getCacheUUID()!=null) {//本地有UUID
							register(getCacheUUID());
						}else{
							networkUUID();
						}
					}
				}).start();
			}
		}
		/**
		 * 输入框验证
		 * @return
		 */
		private boolean check() {
			EditText userName = getEditText(ResManager.id("account_register_fragment_username"));
			EditText pwd = getEditText(ResManager.id("account_register_fragment_password"));
			EditText pwd_again = getEditText(ResManager.id("account_register_fragment_again_password"));
			EditText phoneNumber = getEditText(ResManager.id("account_register_phonenumber"));
			EditText emailEdit = getEditText(ResManager.id("account_register_email"));
			EditText verifyCode = getEditText(ResManager.id("account_register_virify_code"));
			TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
			boolean empty_checkLogin;
			boolean empty_checkPhoneRegister;
			// Because of the &&, the email or phone check only runs after checkLogin passes. For
			// example, mismatched passwords fail here, and the email field is never checked.
			if(OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")){
				empty_checkLogin = AccountCheckUtil.checkLogin(getActivity(),userName,pwd,pwd_again,error_tv);
				empty_checkPhoneRegister = empty_checkLogin && AccountCheckUtil.checkEmailRegister(getActivity(),emailEdit,error_tv);
			}else{
				empty_checkLogin = AccountCheckUtil.checkLogin(getActivity(),userName,pwd,pwd_again,error_tv);
				empty_checkPhoneRegister = empty_checkLogin && AccountCheckUtil.checkPhoneRegister(getActivity(),phoneNumber,verifyCode,error_tv);
			}
			// This nesting returns the same value as empty_checkPhoneRegister alone, since that
			// flag can only be true when checkLogin passed.
			if(empty_checkLogin){
				if(!empty_checkPhoneRegister){
					return false;
				}
			}else{
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * 注册
	 * @param uuid
	 */
	private void register(String uuid){
		RegisterAccountParams params = getRegisterAccountParams(uuid);
		String registerUrl = HttpUrl.register;
		if(OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")){
			registerUrl = HttpUrl.register_email_account;
		}
		HttpMgr.getInstance().post(getActivity(), registerUrl, RegisterAccountResult.class,params, new HttpMgr.Listener<RegisterAccountResult>(){
			
			@Override
			public void onResponse(RegisterAccountResult result) {
				// Success is the string "0". Any other code shows the server's error message as a
				// toast.
				if(result.getErrorCode().equals("0")){
					//写入本地
					FileUtil.write2SDFromString("OtakuGames", "config.otaku", new Gson().toJson(toMap(result)));
					Toast.makeText(getActivity(), ResManager.getString("qlxc_account_register_success"), Toast.LENGTH_LONG).show();
					// AccountMgr turns the registration result into a LoginBean, so a new account
					// goes straight into the normal login handling.
					onLogin(AccountMgr.toLoginBean(result));
				}else{
					/**注册失败*/
					cancelProgressBar();
					Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				cancelProgressBar();
				Log.i(TAG, result.toString());
			}
			@Override
			public void onError(String error) {
				Log.i(TAG, "error:"+error);
				cancelProgressBar();
				// A transport error is passed to the SDK login callback, if one is set, instead of
				// being shown as a toast.
				OtakuGames.LoginCallback loginCallback = OtakuGames.getInstence().getLoginCallback();
				if(loginCallback!=null){
					loginCallback.onError(error);
				}
			}
		});
	}
	
	private void requestVerifyCode(){
		VerifyCodeParams params = getVerifyParmas();
		String url = HttpUrl.request_verify;
		if(OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")){
			url = HttpUrl.email_getverify_code;
		}
		HttpMgr.getInstance().post(getActivity(), url, VerifyCodeResult.class, params, new HttpMgr.Listener<VerifyCodeResult>(){
			
			@Override
			public void onResponse(VerifyCodeResult result) {
				Log.d(TAG, result.toString());
				// Status 0 means the code was sent, and nothing is shown. Any other status shows
				// the server message.
				if(result.getStatus()==0){
				}else{
					Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_LONG).show();
				}
				cancelProgressBar();
			}
			
			@Override
			public void onError(String error) {
				Log.i(TAG, "error:" + error);
				Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
				cancelProgressBar();
			}
		});
	}
	
	class OnActionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!isNetwork()){
				return;
			}
			if(setActionCheck()){
				showProgressBar();
				// The countdown starts before the request is sent, so it runs even when the
				// request fails.
				getTimer(actionBtn).start();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						requestVerifyCode();
					}
				}).start();
			}
		}
		
		private boolean setActionCheck(){
			EditText phoneNumber = getEditText(ResManager.id("account_register_phonenumber"));
			EditText emailEdit = getEditText(ResManager.id("account_register_email"));
			TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
			if(OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")){
				return AccountCheckUtil.checkEmailRegister(getActivity(),emailEdit,error_tv);
			}else{
				// No verify-code field is passed, because no code exists yet when one is being
				// requested.
				return AccountCheckUtil.checkPhoneRegister(getActivity(),phoneNumber,null,error_tv);
			}
		}
		
	}
	
	private Map<String, String> toMap(RegisterAccountResult result) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", result.getToken());
		map.put("userId", result.getUserId());
		map.put("tokenExpire", result.getTokenExpire());
		map.put("nickname", result.getNickname());
		map.put("tourname", result.getTourname());
		// loginType holds the simple class name of LoginBean rather than a value from the server.
		map.put("loginType", LoginBean.class.getSimpleName());
		map.put("username", getUserName());
		map.put("password", getMD5Password());
		return map;
	}
	
	/**
	 * 验证码请求数据
	 * @return
	 */
	private VerifyCodeParams getVerifyParmas(){
		VerifyCodeParams params = new VerifyCodeParams();
		if(OtakuGames.getInstence().getLang().equalsIgnoreCase("tw")){
			params.setEmail(getEmailAddress());
		}else{
			params.setMobileNo(getPhonenum());
		}
		// The fixed value "1" marks the request as being for registration, matching
		// getRegisterAccountParams.
		params.setVerifytype("1");//注册
		params.setAppid(OtakuGames.getInstence().getAppId());
		return params;
	}
	/**
	 * 注册请求数据
	 * @return
	 */
	private RegisterAccountParams getRegisterAccountParams(String uuid){
		RegisterAccountParams params = new RegisterAccountParams();
		/**联网获取的uuid*/
		params.setUuid(uuid);
		/**appid*/
		params.setAppid(OtakuGames.getInstence().getAppId());
		/**手机唯一标示*/
		params.setIdfa(DeviceUtil.getDeviceUUID(getActivity()));
		/**登录时的密码*/
		params.setPassword(this.getMD5Password());
		String lang = OtakuGames.getInstence().getLang();
		// Only the email path sends lang. The phone path sends the mobile number and no language.
		if(lang.equalsIgnoreCase("tw")){
			/**获取邮箱*/
			params.setEmail(this.getEmailAddress());
			/**设置语言*/
			params.setLang(lang);
		}else{
			/**注册手机号*/
			params.setMobileNo(this.getPhonenum());
		}
		/**验证码*/
		params.setVerifyCode(this.getVerifyCode());
		/**注册时的用户名*/
		params.setUsername(this.getUserName());
		/**类型写死 1代表注册*/
		params.setVerifytype("1");
		
		return params;
	}

	@Override
	public void onNetworkUUID(String uuid) {
		super.onNetworkUUID(uuid);
		// This completes the path started by networkUUID in the register click handler, so
		// registration goes on with the UUID just fetched.
		register(uuid);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
