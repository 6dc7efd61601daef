/*
 * Shows the change-password fragment. Pressing back closes this screen and starts
 * AccountMainActivity with the extra "flag" set to "callback".
 */
package com.sina.game.sdk.ui.activity;

import android.content.Intent;

import com.sina.game.sdk.ui.fragments.AccountChangePwdFregment;

/**
 * 
 * <p>功能:更改密码布局</p>
 */
public class AccountCPActivity extends AccountBeseActivity{
	private static final String TAG = AccountCPActivity.class.getSimpleName();

	@Override
	public void addFragment() {
		// The base version is empty; the call has no effect.
		super.addFragment();
		addFragment(new AccountChangePwdFregment(), TAG);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent mIntent = new Intent(AccountCPActivity.this,AccountMainActivity.class);
		mIntent.putExtra("flag", "callback");
		startActivity(mIntent);
		finish();
	}
}
