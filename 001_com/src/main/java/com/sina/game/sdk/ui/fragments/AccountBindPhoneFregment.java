/*
 * Binds a phone number to the logged-in account through two flows on one screen. The action button
 * checks the phone number, starts a 60-second countdown on itself and requests a verification code
 * on a new thread. The bind button checks the phone number and the code, then posts the bind on a
 * new thread. usermap is filled when onCreateView prefills the user name, and getBindPhoneParams
 * later reads the token, userId and username from it, so the view must be created before a bind.
 * When the fragment is destroyed, the timer is cancelled and OtakuGames is told the login
 * succeeded, whatever happened with the bind.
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

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.BindPhoneParams;
import com.sina.game.sdk.network.bean.params.VerifyCodeParams;
import com.sina.game.sdk.network.bean.result.BindPhoneResult;
import com.sina.game.sdk.network.bean.result.VerifyCodeResult;
import com.sina.game.sdk.util.AccountCheckUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.RBCountTimer;
import com.sina.game.sdk.util.ResManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号界面
 */
public class AccountBindPhoneFregment extends AccountFragmentBese {
	private final static String TAG = AccountBindPhoneFregment.class
			.getSimpleName();
	/**
	 * Created on first use by getTimer and reused on later taps, so only one countdown exists.
	 * onDestroy cancels it.
	 */
	private RBCountTimer rbTimer;
	private Button actionBtn;
	private Map<String,String> usermap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(
				ResManager.layout("qlxc_account_bind_phone_fregment"),
				container, false);
		EditText userName = (EditText) view.findViewById(ResManager.id("account_bindphone_fragment_username"));
		// Calling getUserName here also loads usermap, which the bind request depends on.
		userName.setText(getUserName());
		
		setLineAlpha(view);
		View btn = view
				.findViewById(ResManager.id("account_bindphone_fragment_loginBtn"));
		btn.setOnClickListener(new mOnClickListener());

		View backBtn = view.findViewById(ResManager
				.id("bindphone_callback_btn"));
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button only finishes the activity; onDestroy still runs and reports
				// login success.
				getActivity().finish();
			}
		});

		actionBtn = (Button) view.findViewById(ResManager
				.id("account_bindphone_action"));
		actionBtn.setOnClickListener(new OnActionClickListener());
		return super.onCreateView(view, TAG);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(rbTimer!=null){
			rbTimer.cancel();
		}
		// Runs on every destroy, whether after a successful bind, after the back button or for any
		// other reason.
		OtakuGames.getInstence().userLoginSuccess();
	}

	private String getUserName(){
		usermap =	AccountCheckUtil.getUserInfo();
		// A null map gives an empty name, but a map without a "username" key gives null.
		return usermap == null?"":usermap.get("username");
	}
	
	
	private String getPhonenum() {
		return getEditText(ResManager.id("account_bindphone_phonenumber"))
				.getText().toString();
	}

	private String getVerifyCode() {
		return getEditText(ResManager.id("account_bindphone_virify_code"))
				.getText().toString();
	}

	class OnActionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isNetwork()) {
				if (phoneCheck()) {
					showProgressBar();
					// The countdown starts before the request is sent, and neither callback
					// cancels it, so the button stays counting down even if the request fails.
					getTimer(actionBtn).start();
					// The verify-code request is started from a separate thread rather than the
					// click thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							requestVerifyCode();

						}
					}).start();
				}
			}
		}

		private boolean phoneCheck() {
			EditText phoneNumber = getEditText(ResManager
					.id("account_bindphone_phonenumber"));
			TextView error_tv = getTextView(ResManager
					.id("qlxc_error_tv"));
			// Passing null for the code field means only the phone number is checked before asking
			// for a code.
			return AccountCheckUtil.checkPhoneRegister(getActivity(),
					phoneNumber, null, error_tv);
		}
	}

	private RBCountTimer getTimer(Button btn) {
		if (rbTimer == null) {
			// A total of 60000 ms with a 1000 ms step gives 60 ticks, counted on the given button.
			rbTimer = new RBCountTimer(btn, 60000, 1000);
		}
		return rbTimer;
	}

	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isNetwork()) {
				if (check()) {
					showProgressBar();
					new Thread(new Runnable() {

						@Override
						public void run() {
							bindphone();
						}
					}).start();
				}
			}
		}

		private boolean check() {
			EditText phoneNumber = getEditText(ResManager
					.id("account_bindphone_phonenumber"));
			EditText verifyCode = getEditText(ResManager
					.id("account_bindphone_virify_code"));
			TextView error_tv = getTextView(ResManager
					.id("qlxc_error_tv"));
			return AccountCheckUtil.checkPhoneRegister(getActivity(),
					phoneNumber, verifyCode, error_tv);
		}
	}

	private void bindphone() {
		BindPhoneParams params = getBindPhoneParams();
		HttpMgr.getInstance().post(getActivity(),HttpUrl.bindphone,
						BindPhoneResult.class, params,
						new HttpMgr.Listener<BindPhoneResult>() {

							@Override
							public void onResponse(BindPhoneResult result) {
								// An error code of "0" means the phone was bound: a success toast
								// is shown and the activity finishes. Any other code shows the
								// server's message and leaves the screen open.
								if (result.getErrorCode().equals("0")) {
									Toast.makeText(
											getActivity(),
											ResManager
													.getString("qlxc_account_bind_success"),
											Toast.LENGTH_LONG).show();
									getActivity().finish();
								} else {
									Toast.makeText(getActivity(),
											result.getErrorMessage(), Toast.LENGTH_LONG)
											.show();
								}
								cancelProgressBar();
								Log.i(TAG, result.toString());
							}

							@Override
							public void onError(String error) {
								Log.i(TAG, "error:" + error);
								// The raw error string from HttpMgr is shown to the user.
								Toast.makeText(getActivity(), error,
										Toast.LENGTH_LONG).show();
								cancelProgressBar();
							}

						});
	}

	private void requestVerifyCode() {
		VerifyCodeParams params = getVerifyParmas();
		HttpMgr.getInstance().post(getActivity(), HttpUrl.request_verify, VerifyCodeResult.class, 
				params , new HttpMgr.Listener<VerifyCodeResult>() {

			@Override
			public void onResponse(VerifyCodeResult result) {
				Log.d(TAG, result.toString());
				// A status of 0 means the code request went through; only a non-zero status shows
				// the server message. The progress bar is cancelled in both cases.
				if (result.getStatus() != 0)
					Toast.makeText(getActivity(), result.getMsg(),
							Toast.LENGTH_LONG).show();
				cancelProgressBar();
			}

			@Override
			public void onError(String error) {
				Log.i(TAG, "error:" + error);
				cancelProgressBar();
			}

		});

	}

	private BindPhoneParams getBindPhoneParams() {
		BindPhoneParams params = new BindPhoneParams();
		params.setAppid(OtakuGames.getInstence().getAppId());
		params.setMobile(getPhonenum());
		// If the user info was never loaded, this empty map makes the token, userId and username
		// null instead of throwing.
		if (usermap == null) {
			usermap = new HashMap<String, String>();
		}
		params.setToken(usermap.get("token"));
		params.setUserId(usermap.get("userId"));
		params.setVerifyCode(getVerifyCode());
		params.setUsername(usermap.get("username"));
		// The verify type "3" is the same value getVerifyParmas sends, so the bind uses the same
		// type as the code request.
		params.setVerifytype("3");
		return params;
	}

	private VerifyCodeParams getVerifyParmas() {
		VerifyCodeParams params = new VerifyCodeParams();
		params.setMobileNo(getPhonenum());
		params.setVerifytype("3");
		params.setAppid(OtakuGames.getInstence().getAppId());
		return params;
	}
}
