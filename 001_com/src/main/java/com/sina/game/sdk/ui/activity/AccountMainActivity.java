/*
 * Entry screen for the account flow. Before showing anything it needs the external-storage write
 * permission. If the permission is missing, a non-cancelable dialog ends the login. Otherwise it
 * reads a JSON config from external storage. A stored loginType equal to QuickLoginBean's simple
 * name opens the again-login fragment, and every other case opens the normal login fragment. It
 * also sends activity results on to the QQ, Weibo and WeChat login helpers, and reports cancel on
 * back.
 */
package com.sina.game.sdk.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.sns.QQLogin;
import com.sina.game.sdk.sns.WeiboLogin;
import com.sina.game.sdk.sns.WeixinLogin;
import com.sina.game.sdk.ui.fragments.AccountAgainLoginFragment;
import com.sina.game.sdk.ui.fragments.AccountFregmentLogin;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.ResManager;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 
 * <p>功能:帐号主布局</p>
 */
public class AccountMainActivity extends AccountBeseActivity{
	private static final String TAG = AccountMainActivity.class.getSimpleName();
	@Override
	public void addFragment() {
		super.addFragment();
		intitFragment();
	}
	
    /**
     * 用户配置信息加载
     */
    public void intitFragment() {
    	// The permission is only checked, not requested; when it is missing, no fragment is added.
    	int writePer = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    	if(writePer != PermissionChecker.PERMISSION_GRANTED){
    		showMissingPermissionDialog(this);
    	} else {
    		Map<String,String> map = getUserInfo();
    		String loginType = "";
    		if(map == null){
    			loginType = "";
    		} else {
    			loginType = map.get("loginType");
    		}
    		
    		// For {"loginType":"QuickLoginBean"} the again-login fragment is used. A missing file,
    		// empty text, "{}" or a map without loginType falls through to the normal login
    		// fragment.
    		if(map != null && loginType != null && loginType.equals(QuickLoginBean.class.getSimpleName())){
    			addFragment(new AccountAgainLoginFragment(), TAG);
    		}else{
    			addFragment(new AccountFregmentLogin(), TAG);
    		}
    	}
    }
    
	/**
     * 获得登录信息
     */
    private Map<String,String> getUserInfo(){
    	Map<String,String> map = null;
    	Gson gs = new Gson();
    	// Reads the file config.otaku under the "OtakuGames" directory on external storage.
    	String result = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
    	if(!TextUtils.isEmpty(result)){
    		Type type = new TypeToken<Map<String,String>>(){}.getType();
    		map = gs.fromJson(result, type);
    		// A null or empty parse result is turned into null, so callers only have to check for
    		// null.
    		if(map == null || map.isEmpty()){
    			map = null;
    		}
    	}
    	return map;
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// super finishes the screen first, and the cancel is then reported only when a login
    	// callback is set.
    	OtakuGames.LoginCallback cb = OtakuGames.getInstence().getLoginCallback();
    	if(cb != null){
    		cb.onCancel();
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to all three social-login helpers in turn; each receives the same
		// request code, result code and data.
		QQLogin.getInstance(this).onActivityResult(requestCode, resultCode, data);
		WeiboLogin.getInstance(this).onActivityResult(requestCode, resultCode, data);
		WeixinLogin.getInstance(this).onActivityResult(requestCode, resultCode, data);
	}
    
	/**
     * 显示提示权限丢失的对话框
     * @param context 需要展示的窗口
     */
    private void showMissingPermissionDialog(Context context) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(ResManager.string("qlxc_permission_title"));
    	builder.setMessage(ResManager.string("qlxc_permission_tips2"));
    	builder.setNegativeButton(ResManager.string("qlxc_confirm"), new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.cancel();
    			OtakuGames.LoginCallback cb = OtakuGames.getInstence().getLoginCallback();
    			if (cb != null) {
    				cb.onCancel();
    			}
    			finish();
    		}
    	});
    	// The dialog cannot be dismissed by back or an outside touch, so its single button is the
    	// only way out; that button cancels the login and closes this screen.
    	builder.setCancelable(false);
    	builder.show();
    }
}
