/*
 * One row of the account picker, holding only the user name.
 */
package com.sina.game.sdk.ui.adapter.bean;

/**
 * 帐号选择列表的一项
 */
public class AccountsSelectBean {

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
