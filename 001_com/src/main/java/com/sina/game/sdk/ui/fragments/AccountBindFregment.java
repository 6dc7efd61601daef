/*
 * Lets a user turn the current session into a named account. The user id and token come from a
 * JSON config file on external storage, and the user name and password come from the form. A click
 * passes through a network check and a form check, then bind() posts the request. The field map is
 * shared: getBindAccountParams fills it from the file before the request, and the success callback
 * writes new values into it and saves it back to the same file. So getBindAccountParams must run
 * before any response is handled, and bind() keeps that order.
 */
package com.sina.game.sdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.BindAccountParams;
import com.sina.game.sdk.network.bean.result.BindAccountResult;
import com.sina.game.sdk.ui.Manages.AccountMgr;
import com.sina.game.sdk.util.AccountCheckUtil;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.MD5Util;
import com.sina.game.sdk.util.ResManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号绑定页面
 */
public class AccountBindFregment extends AccountFragmentBese {
	private final static String TAG = AccountBindFregment.class.getSimpleName();
	/**
	 * Holds the stored config loaded in getBindAccountParams. Keys the success callback does not
	 * overwrite, such as userId, are kept when the map is saved back.
	 */
	Map<String, String> map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(
				ResManager.layout("qlxc_account_bind_fragment"), container,
				false);
		setLineAlpha(view);
		View btn = view
				.findViewById(ResManager.id("account_bind_fragment_registerBtn"));
		// The register button runs isNetwork, then check, then bind, stopping at the first one
		// that fails.
		btn.setOnClickListener(new mOnClickListener());
		super.setViewOnClickListener(view, ResManager.id("account_callback_btn"));
		return super.onCreateView(view, TAG);
	}

	/**
	 * 检查用户输入合法性
	 */
	private boolean check() {
		EditText userName = getEditText(ResManager
				.id("account_bind_fragment_username"));
		EditText password = getEditText(ResManager
				.id("account_bind_fragment_password"));
		EditText again_password = getEditText(ResManager
				.id("account_bind_fragment_again_password"));
		TextView error_tv = getTextView(ResManager.id("qlxc_error_tv"));
		// Both password fields and the error view go to AccountCheckUtil.checkLogin, and its
		// boolean alone decides whether bind() is called.
		return AccountCheckUtil.checkLogin(getActivity(), userName, password,
				again_password, error_tv);
	}

	/**
	 * The password field is hashed with MD5 on every call. The same hash goes into the request
	 * params and into the saved config.
	 */
	private String getMD5Password() {
		return MD5Util.encrypt(getEditText(
				ResManager.id("account_bind_fragment_password")).getText()
				.toString());
	}

	private String getUserName() {
		return getEditText(
				ResManager.id("account_bind_fragment_username")).getText()
				.toString();
	}

	/**
	 * 请求绑定
	 */
	public void bind() {
		// The progress bar shown here is cancelled in both the response and the error callback.
		showProgressBar();
		BindAccountParams params = getBindAccountParams();
		HttpMgr.getInstance().post(getActivity(), HttpUrl.bind_account,
				BindAccountResult.class, params,
				new HttpMgr.Listener<BindAccountResult>() {

					@Override
					public void onResponse(BindAccountResult result) {
						// Putting the "0" literal first means a null error code takes the failure
						// branch instead of throwing.
						if ("0".equals(result.getErrorCode())) {
							// 绑定成功
							map.put("token", result.getToken());
							map.put("tourname", result.getTourname());
							map.put("username", getUserName());
							map.put("password", getMD5Password());
							map.put("loginType", LoginBean.class.getSimpleName());
							map.put("sign", result.getSign());
							map.put("isBindMobile", result.getIsBindMobile());
							// The whole map is written as JSON over config.otaku in the OtakuGames
							// directory, which is the file getBindAccountParams reads on the next
							// bind.
							FileUtil.write2SDFromString("OtakuGames", "config.otaku", new Gson().toJson(map));
							// The result is turned into a login bean by AccountMgr and passed to
							// onLogin before the toast is shown and the activity finishes.
							onLogin(AccountMgr.toLoginBean(result));
							Toast.makeText(
									getActivity(),
									ResManager
											.getString("qlxc_account_bind_success"),
									Toast.LENGTH_LONG).show();
							getActivity().finish();
						} else {
							// 绑定失败
							Toast.makeText(getActivity(),
									result.getErrorMessage(), Toast.LENGTH_LONG)
									.show();
						}
						// Logging and cancelProgressBar run for both branches. On success they run
						// after finish() has already been called.
						Log.i(TAG, result.toString());
						cancelProgressBar();
					}

					@Override
					public void onError(String error) {
						Log.i(TAG, "error:" + error);
						Toast.makeText(
								getActivity(),
								ResManager
										.getString("qlxc_network_bind_faild"),
								Toast.LENGTH_LONG).show();
						cancelProgressBar();
						// The game's LoginCallback hears only about network errors. A non-zero
						// error code in a response only shows a toast.
						OtakuGames.LoginCallback loginCallback = OtakuGames.getInstence().getLoginCallback();
						if(null != loginCallback){
							loginCallback.onError(error);
						}
						
					}

				});
	}

	private BindAccountParams getBindAccountParams() {
		BindAccountParams params = new BindAccountParams();
		String json =FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
		// Gson returns null for missing or empty text. The fallback to an empty map then makes
		// userId and token null in the params rather than throwing.
		map =new Gson().fromJson(json,new TypeToken<Map<String ,String>>(){}.getType());
		if (map == null) {
			map = new HashMap<String, String>();
		}
		params.setUserId(map.get("userId"));
		params.setUsername(getUserName());
		params.setPassword(getMD5Password());
		params.setAppid(OtakuGames.getInstence().getAppId());
		params.setToken(map.get("token"));
		return params;
	}

	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isNetwork()) {
				if (check()) {
					bind();
				}
			}

		}

	}
}
