/*
 * Drives the Otaku sign-in screen. The constructor initializes the Otaku SDK wrapper and then
 * starts its login. A failure or cancellation ends the process with an error result. A success
 * switches to the UI thread and exchanges the SDK token for a platform session. tokenLogin stores
 * the access token, reads the client credentials configured for "otaku", and builds a
 * tokenLogin.nhn request URL with each parameter URL-encoded. Errors go through
 * stopInLoginProcess, which records the result with the silos service before passing it to
 * LoginUtil.
 */
package com.obdano.hsp.auth.otakulogin.view;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.obdano.hsp.otaku.HSPOtaku;
import com.toastgamenew.hsp.auth.login.LoginUtil;
import com.toastgamenew.hsp.auth.login.LoginUtilCB;
import com.toastgamenew.hsp.auth.login.view.ToastLoginView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OtakuLoginView extends ToastLoginView {
	private static final String TAG = "OtakuLoginView";

	public OtakuLoginView(HSPUiUri p_hspUiUri) {
		super(p_hspUiUri);
		Log.d(TAG, "OtakuLoginView");
		
		// Login is started only inside the init success callback, so the SDK is never asked to log
		// in before init has succeeded.
		HSPOtaku.getInstance().init(new HSPOtaku.HSPOtakuInitCB() {
			@Override
			public void onHSPOtakuInitSuccess() {
				Log.d(TAG, "onHSPOtakuInitSuccess");
				
				HSPOtaku.getInstance().login(new HSPOtaku.HSPOtakuLoginCB() {
					
					@Override
					public void onHSPOtakuLoginSuccess(final String accessToken, final String uid, final String nickName, final String tourName) {
						Log.d(TAG, "onHSPOtakuLoginSuccess");
						
						// Posts tokenLogin to the UI thread, so the token exchange starts there
						// whichever thread the SDK callback runs on.
						UiThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tokenLogin(accessToken, uid, nickName, tourName);
							}
						});
					}
					
					@Override
					public void onHSPOtakuLoginCanceled() {
						Log.d(TAG, "onHSPOtakuLoginCanceled");
						// A cancellation uses code 16389 "user canceled", while init and login
						// failures both use 16385 with the same detail code.
						stopInLoginProcess(HSPResult.getResult("LOGINSERVICE", 16389, "user canceled"));
					}
					
					@Override
					public void onHSPOtakuLoginFailed(String msg) {
						Log.d(TAG, "onHSPOtakuLoginFailed");
						stopInLoginProcess(HSPResult.getResult("LOGINSERVICE", 16385, -2130653182, msg));
					}
				});
			}
			
			@Override
			public void onHSPOtakuInitFailed() {
				Log.d(TAG, "onHSPOtakuInitFailed");
				stopInLoginProcess(HSPResult.getResult("LOGINSERVICE", 16385, -2130653182, "onHSPOtakuInitFailed"));
			}
		});
	}
	
	/**
	 * Sets the result on HSPSilosService before LoginUtil.handleResult processes it, then calls
	 * requestDestroy.
	 */
	private void stopInLoginProcess(HSPResult p_result) {
		HSPSilosService.setLoginResult(p_result);
		LoginUtil.handleResult(p_result);
		requestDestroy();
	}

	private static void requestDestroy() {
	}	
	
	private void tokenLogin(final String accessToken,final String uid, final String nickName, final String tourNick ){
		Log.d(TAG, "tokenLogin : ");
		// The raw SDK token is saved in package preferences under silos.login.otaku.accesstoken
		// before the exchange request is made.
		PreferenceUtil.savePreference(PreferenceUtil.getPreferencesWithPackageNm(ResourceUtil.getContext()), "silos.login.otaku.accesstoken", accessToken);
		
		// The SDK app id is sent as snsClientId and its secret as snsClientSecret, while the
		// configured client id goes in clientId.
		LncIdpInfo p_lncIdpInfo = LncInfoManager.getIdpInfo("otaku");
		String clientId = p_lncIdpInfo.getClientId();
		String clientSecret = p_lncIdpInfo.getSecret();
		String appId = p_lncIdpInfo.getId();
		String tokenUrl = LncInfoManager.getLoginUrlMap().get("toastLoginUrl");

		// The toastLoginUrl value is used as a plain prefix, so "tokenLogin.nhn" is appended to it
		// directly. Null or empty values become empty parameters such as "&tourname=", and a
		// nickname "a b" is sent as "a+b".
		tokenUrl = tokenUrl + "tokenLogin.nhn" + "?agreeYn=N&returnType=JSON&snsCd=" + "otaku" + "&clientId=" + getUrlEncoding(clientId) + "&snsClientId=" + getUrlEncoding(appId) + "&snsClientSecret=" + getUrlEncoding(clientSecret) + "&snsToken=" + getUrlEncoding(accessToken)
				+"&snsUserId="+ getUrlEncoding(uid)+"&nickname="+ getUrlEncoding(nickName)+"&tourname="+getUrlEncoding(tourNick);
		Log.d(TAG, "token url created");
		// OtakuCB receives the outcome of the token exchange.
		LoginUtil.loginByOAuthWithTokenUrl(tokenUrl, new OtakuCB());
	}
	
	/**
	 * Returns "" for input that StringUtil.isEmpty rejects; otherwise returns the UTF-8 form
	 * encoding, e.g. "a&b" becomes "a%26b". If encoding throws, the unencoded input is returned.
	 */
	private String getUrlEncoding(String src) {
		String encodeStr = "";

		if(StringUtil.isEmpty(src)) {
			return encodeStr;
		}
		
		encodeStr = src;

		try {
			encodeStr = URLEncoder.encode(encodeStr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return encodeStr;
	}
	
	/**
	 * Callback for the token exchange: onOAuthLoginListener only logs, and onIdpLogout calls
	 * requestDestroy.
	 */
	public class OtakuCB extends LoginUtilCB {
		private static final String TAG = "OtakuCB";
	
		@Override
		protected void onOAuthLoginListener(HSPResult result) {
			Log.d(TAG, "onOAuthLoginListener");
		}
	
		@Override
		protected void onIdpLogout() {
			Log.d(TAG, "onIdpLogout");
			OtakuLoginView.requestDestroy();
		}
	
	}
}
