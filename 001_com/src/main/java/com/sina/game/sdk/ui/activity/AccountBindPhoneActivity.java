/*
 * Shows the phone-binding fragment in the shared account container through the addFragment() hook.
 */
package com.sina.game.sdk.ui.activity;

import com.sina.game.sdk.ui.fragments.AccountBindPhoneFregment;

public class AccountBindPhoneActivity extends AccountBeseActivity{

	private static final String TAG = AccountBindPhoneActivity.class.getSimpleName();
	
	@Override
	public void addFragment() {
		super.addFragment();
		addFragment(new AccountBindPhoneFregment(), TAG);
	}
}
