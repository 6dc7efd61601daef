/*
 * Registers the Otaku identity provider with the login framework. initialize turns off welcome
 * auto-login and maps the UI key "auth.login.otaku" to OtakuLoginView, with the navigation bar,
 * history and top bar hidden. It then puts this service into ToastLoginService's shared provider
 * map under the OTAKU provider name. logout only logs and defers to the base class.
 */
package com.obdano.hsp.auth.otakulogin;

import android.content.Context;

import com.ixrorio.hsp.HSPOAuthProvider;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.util.Log;
import com.obdano.hsp.auth.otakulogin.view.OtakuLoginView;
import com.toastgamenew.hsp.auth.login.IdpLoginServiceAbstract;
import com.toastgamenew.hsp.auth.login.ToastLoginService;

public final class OtakuLoginService extends IdpLoginServiceAbstract {
	private static final String TAG = "OtakuLoginService";
	
	@Override
	protected void initialize(Context p_context) {
		Log.d(TAG, "initialize");
		// 계정 전환 후 자동 로그인 되지 않게 설정
		HSPLoginService.setWelcomeLogin(false);
		
		// register Ui xml
		HSPUiFactory.registerUiUri("auth.login.otaku", OtakuLoginView.class.getName(), "_gnbShow=false&_history=false&_topbarShow=false");
		// registerIdpLoginService
		ToastLoginService.mIdpLoginMap.put(HSPOAuthProvider.OTAKU.getName(), this);
	}

	@Override
	public HSPResult logout() {
		Log.d(TAG, "logout");
		return super.logout();
	}
}
