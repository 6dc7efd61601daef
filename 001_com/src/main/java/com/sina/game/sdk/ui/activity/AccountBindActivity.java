/*
 * Shows the account-binding fragment. Pressing back closes this screen and starts
 * AccountMainActivity with the extra "flag" set to "callback".
 */
package com.sina.game.sdk.ui.activity;

import android.content.Intent;

import com.sina.game.sdk.ui.fragments.AccountBindFregment;

/**
 * 
 * <p>功能:绑定帐号布局</p>
 */
public class AccountBindActivity extends AccountBeseActivity{
	private static final String TAG = AccountBindActivity.class.getSimpleName();
	@Override
	public void addFragment() {
		addFragment(new AccountBindFregment(), TAG);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent mIntent = new Intent(AccountBindActivity.this,AccountMainActivity.class);
		mIntent.putExtra("flag", "callback");
		startActivity(mIntent);
		finish();
	}
}
