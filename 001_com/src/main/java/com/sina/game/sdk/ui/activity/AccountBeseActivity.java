/*
 * Base activity for the account screens. It sets the requested orientation, inflates one container
 * layout and registers itself with ActivitysMgr. It then runs init, which takes the support
 * FragmentManager, calls the addFragment() hook that subclasses override, and computes a window
 * size from the orientation held by the OtakuGames singleton. Subclasses supply their content only
 * through that hook.
 */
package com.sina.game.sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.util.ActivitysMgr;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.ResManager;

/**
 * 
 * <p>功能:所有界面的基类</p>
 */
public class AccountBeseActivity extends FragmentActivity{
	private static final String TAG = AccountBeseActivity.class.getSimpleName();
	/**
	 * Assigned in init before the addFragment() hook runs; addFragment(Fragment, String) depends
	 * on it, so calling that method earlier would throw a NullPointerException.
	 */
	private FragmentManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		Log.d(TAG, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
		// The orientation request is skipped only when the platform level is exactly 26, and it is
		// issued before super.onCreate.
		if(Build.VERSION.SDK_INT != 26){
			setOrientation();
		}
		super.onCreate(savedInstanceState);
		setContentView(ResManager.layout(this, "qlxc_account_activity"));
		ActivitysMgr.getInstance().addActivity(AccountBeseActivity.this);
		setFinishOnTouchOutside(false);
		init();
		setFinishOnTouchOutside(false);
	}
	
	public void exit(){
		ActivitysMgr.getInstance().exit();
	}

	/** 
	* 初始化 
	*/  
	public void init(){
		manager = getSupportFragmentManager();
		addFragment();
		setWindowSize();
	}
	
	/**
	 * Horizontal uses 0.6 of the display width and 0.9 of its height; any other orientation uses
	 * 0.9 and 0.55.
	 */
	private void setWindowSize(){
		OtakuGames.Orientation orientation = OtakuGames.getInstence().getOrientation();
		if(orientation == OtakuGames.Orientation.Horizontal){
			setWindowSize(0.6, 0.9);
		}else{
			setWindowSize(0.9, 0.55);
		}
	}
	
	/**
	 * Multiplies the display size by the fractions and truncates to int: a 1920 by 1080 display
	 * with 0.6 and 0.9 gives 1152 and 972.
	 */
	private void setWindowSize(double width, double height) {  
		Display display = getWindowManager().getDefaultDisplay();
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();  
        lp.width = (int)(display.getWidth() * width); //宽度  
        lp.height = (int)(display.getHeight() * height); //高度  
    } 
	 
	/**
	 * Horizontal asks for sensor-driven landscape, which allows either landscape side; every other
	 * orientation is locked to portrait.
	 */
	private void setOrientation(){
		Log.i(TAG, "setOrientation");
		OtakuGames.Orientation orientation = OtakuGames.getInstence().getOrientation();
		if(orientation == OtakuGames.Orientation.Horizontal){
			Log.i(TAG, "Horizontal ------> start");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			Log.i(TAG, "Horizontal ------> end");
		}else{
			Log.i(TAG, "Prortrait ------> start");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Log.i(TAG, "Prortrait ------> end");
		}
	}
	
	/**
	 * 添加一个界面布局
	 * @param fragment 需要添加的界面布局
	 * @param tag 界面标签
	 */
	public void addFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction = manager.beginTransaction();
		// replace removes whatever fragment the container already holds, so only the newest
		// fragment is shown.
		transaction.replace(ResManager.id("qlxc_account_activity"), fragment);
		transaction.commit();
		Log.e(TAG,"addFragment end");
	}

	/**
	 * An empty hook that init calls once. Subclasses override it, and their super calls land here
	 * and do nothing.
	 */
	public void addFragment() {
	}
	
	public void hideSoftInputFromWindow(int i) {
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
