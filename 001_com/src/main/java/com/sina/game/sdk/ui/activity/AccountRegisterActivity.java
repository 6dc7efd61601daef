/*
 * Shows the registration fragment. Pressing back closes this screen and starts AccountMainActivity
 * with the extra "flag" set to "callback".
 */
package com.sina.game.sdk.ui.activity;

import android.content.Intent;

import com.sina.game.sdk.ui.fragments.AccountFregmentRegister;

/**
 * 
 * <p>功能:注册布局</p>
 */
public class AccountRegisterActivity extends AccountBeseActivity{
	private static final String TAG = AccountRegisterActivity.class.getSimpleName();
	
	@Override
	public void addFragment() {
		// The base hook is empty, so this call does nothing before the register fragment is added.
		super.addFragment();
		addFragment(new AccountFregmentRegister(), TAG);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent mIntent = new Intent(AccountRegisterActivity.this,AccountMainActivity.class);
		mIntent.putExtra("flag", "callback");
		startActivity(mIntent);
		finish();
	}
}
