/*
 * Fills the shared account container with the again-login fragment when the base class calls the
 * addFragment() hook.
 */
package com.sina.game.sdk.ui.activity;

import com.sina.game.sdk.ui.fragments.AccountAgainLoginFragment;

/**
 * 
 * <p>功能:登录布局</p>
 */
public class AccountAgainLoginActivity extends AccountBeseActivity{
	private static final String TAG = AccountAgainLoginActivity.class.getSimpleName();
	@Override
	public void addFragment() {
		addFragment(new AccountAgainLoginFragment(), TAG);
	}
}
