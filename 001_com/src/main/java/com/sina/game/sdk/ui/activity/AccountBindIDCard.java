/*
 * Real-name check screen. It validates an ID-card number and a Chinese name, posts both with the
 * current user's id, token and the app id, and stores the result on the shared LoginBean. After a
 * successful check it asks the server whether the account is bound. Depending on the reply, it
 * either reports login success or shows a dialog on the game activity urging the user to bind a
 * phone. Cancel ends the login flow through the login callback.
 */
package com.sina.game.sdk.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.app.RequestCounter;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.IDCardParams;
import com.sina.game.sdk.network.bean.result.IDCardResult;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.ResManager;

import java.util.regex.Pattern;

public class AccountBindIDCard extends Activity implements View.OnClickListener{
	private static final String TAG = AccountBindIDCard.class.getSimpleName();
	
	private EditText editIdCardNumber;
	private EditText editIdCardName;
	private TextView errorText;
	private Button IdCardOkBtn;
	private Button IdCardCancelBtn;
	/**
	 * Static, and refreshed from OtakuGames each time initview runs; finishActivity reads the user
	 * id from it.
	 */
	private static LoginBean loginUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResManager.layout("qlxc_account_bind_idcard"));
		initview();
	}
	
	@Override
	public void onBackPressed() {
		// Back is swallowed, so the screen can only be left through the OK or Cancel button.
		return;
	}
	
	private void initview(){
		editIdCardNumber = (EditText)findViewById(ResManager.id("account_bind_idcard_number"));
		editIdCardName = (EditText)findViewById(ResManager.id("account_bind_idcard_name"));
		errorText = (TextView)findViewById(ResManager.id("qlxc_bind_idcard_error_tv"));
		IdCardOkBtn = (Button)findViewById(ResManager.id("account_bind_idcard_ok_btn"));
		IdCardCancelBtn = (Button)findViewById(ResManager.id("account_bind_idcard_cancel_btn"));
		IdCardOkBtn.setOnClickListener(this);
		IdCardCancelBtn.setOnClickListener(this);
		loginUser = OtakuGames.getInstence().getLoginUser();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		
        if (ResManager.id("account_bind_idcard_ok_btn") == vid) {
        	String idNumber = editIdCardNumber.getText().toString();
        	String idName = editIdCardName.getText().toString();
        	
        	// The number is checked before the name, so with both wrong only the ID-card message
        	// is shown.
        	if(!isIDCarcd(idNumber)){
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("身份证格式有误.");
        	}else if(!isName(idName)){
				errorText.setVisibility(View.VISIBLE);
				errorText.setText("姓名格式有误.");
        	}else{
				errorText.setVisibility(View.GONE);
				errorText.setText("");
				bindIdCard(idName, idNumber);
        	}
			
        } else if (ResManager.id("account_bind_idcard_cancel_btn") == vid) {
        	finish();
        	// The screen is finished before onCancel is sent to the login callback.
        	OtakuGames.getInstence().getLoginCallback().onCancel();
        }
	}
	
	/**
	 * 
	 * 实名认证
	 * 
	 */
	private void bindIdCard(final String idName,
			final String idNumber) {
		HttpMgr mgr = HttpMgr.getInstance();
				mgr.post(this, HttpUrl.account_bind_idcard_url2,
						 IDCardResult.class, getIdCarderParams(idName, idNumber),
						new HttpMgr.Listener<IDCardResult>() {
							@Override
							public void onResponse(IDCardResult result) {
								Log.d(TAG, "bindIdCard...ErrorCode..." + result.getErrorCode());
								int errorCode = result.getErrorCode();
								// Code 1 is success. Codes 601 to 603 do nothing here: no message
								// appears and the screen stays open. Any other code shows the
								// server's message.
								switch (errorCode) {
								case 1: // 身份证号认证成功，回传成功状态
									LoginBean user = OtakuGames.getInstence().getLoginUser();
									user.setAuthName(true);
									String less18 = result.getLess18();
									// The comparison ignores case, so "TRUE" also marks a minor;
									// null or any other text counts as an adult.
									if(less18 != null && "true".equalsIgnoreCase(less18)){//未成年
										user.setLess18(true);
										user.setGameTime(result.getGameTime());//游戏时间
										user.setLoginTime(result.getLoginTime());//登录时间
										// Only minors get their game and login times copied and
										// start RequestCounter.
										RequestCounter.getInstance().begin();
									}else{
										user.setLess18(false);
									}
									// This is called straight from the network callback rather
									// than through runOnUiThread.
									finishActivity();
									break;
								case 601:
								case 602:
								case 603:
									break;
								default:
									final String errorMsg = result.getErrorMessage();
									// The label changes are posted to the UI thread because the
									// listener may be called on another thread.
									runOnUiThread(new Runnable() {
										public void run() {
											errorText.setVisibility(View.VISIBLE);
											errorText.setText("实名认证失败: " + errorMsg);
										}
									});
								}
							}

							@Override
							public void onError(String error) {
								runOnUiThread(new Runnable() {
									public void run() {
										errorText.setVisibility(View.VISIBLE);
										errorText.setText("实名认证失败。");
									}
								});
							}
						});
	}
	
	/**
	 * 实名认证参数
	 */
	private IDCardParams getIdCarderParams(String idName, String idNumber){
		// The user id and token come from the LoginBean OtakuGames holds at call time, not from
		// the static copy.
		IDCardParams idcard = new IDCardParams();
		idcard.setUserId(OtakuGames.getInstence().getLoginUser().getUserId());
		idcard.setToken(OtakuGames.getInstence().getLoginUser().getToken());
		idcard.setIdName(idName);
		idcard.setIdNumber(idNumber);
		idcard.setAppId(OtakuGames.getInstence().getAppId());
		return idcard;
	}
	
    /**
     * 判断名字是否合法
     * @return 正确格式:true || 错误格式:false
     */
    public  static boolean isName(String name) {
    	// Matches two to four characters in the CJK range U+4E00 to U+9FA5; Pattern.matches needs
    	// the whole string to match, so spaces or Latin letters fail.
    	String regex="[\u4e00-\u9fa5]{2,4}";
    	return Pattern.matches(regex, name);
    }
    
    /**
     * 正则表达式判断用户身份证号码是否合法
     * @param idCard 用户身份证号码
     * @return 正确格式:true || 错误格式:false
     */
    public  static boolean isIDCarcd(String idCard) {
    	// Expects 18 characters. The first digit is 1 to 9, followed by five more digits. The year
    	// starts with 18, 19, 2 or 3, then a month from 01 to 12 and a day from 01 to 31 (00 is
    	// rejected). Three digits follow, and the last character is a digit or X in either case.
    	String regex="^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
    	return Pattern.matches(regex, idCard);
    }
    
    /** 结束绑定身份证Activity **/
    private void finishActivity(){
	    // The request goes through the game activity, and finish() is called right after posting
	    // without waiting, so the reply is handled after this screen has closed.
	    HttpMgr.getInstance().post(OtakuGames.getInstence().getActivity(),  HttpUrl.verifybind, "uid", loginUser.getUserId(),  new Response.Listener<String>() {
	    	@Override
	    	public void onResponse(String response) {
	    		// Only the exact body "1" counts as already bound; any other body opens the
	    		// phone-binding prompt.
	    		if("1".equals(response)){
	    			OtakuGames.getInstence().userLoginSuccess();
	    		}else{
	    			openDailog() ;
	    		}
	    	}
	    });
    	finish();
    }
    
    /**
     * 弹出框提示绑定手机
     */
    private void openDailog() {
        Log.d(TAG, "show Sweet Alert dialog");
        // The dialog is attached to the game activity because this activity has already finished
        // by the time it appears.
        SweetAlertDialog dialog = new SweetAlertDialog(OtakuGames.getInstence().getActivity(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("账号安全")
                .setContentText("为了您的账号安全，请您前往绑定手机！")
                .setConfirmText("确认").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                    	OtakuGames.getInstence().getActivity().startActivity(
            					new Intent(OtakuGames.getInstence().getActivity(), AccountBindPhoneActivity.class));
                        // dismiss does not fire the cancel listener, so choosing to bind does not
                        // report login success here.
                        sDialog.dismiss();
                    }
                }).setCancelText("取消").setCancelClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // cancel fires the listener below, so declining to bind still
                                // completes the login.
                                sDialog.cancel();
                            }
                        }).showCancelButton(true);
        
        // This also runs when the dialog is cancelled with the back key.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			public void onCancel(DialogInterface dialog) { 
				OtakuGames.getInstence().userLoginSuccess();
			} 
		}); 
        dialog.show();
    }
}
