/*
 * Holds the result of a one-tap login and passes it between components as a Parcelable. The result
 * is an error code and message, user id, nickname, token with its expiry, sign and two flags, all
 * as Strings. Unlike LoginBean it has no verification, age or play-time fields, so its parcel is
 * only the ten strings. equals is overridden to accept a Map as well as another object.
 */
package com.sina.game.sdk.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Map;

/**
 * 一键登录 返回的对象
 */
public class QuickLoginBean implements Parcelable {

	private String errorCode;// 错误代码
	private String errorMessage;// 错误消息
	private String nickname;// 昵称
	private String tourname;
	private String isBindMobile;// 是否绑定手机，如果绑定手机 返回 true 否则false
	private String isSandbox;

	private String sign;
	private String token; // 平台生成的token
	private String tokenExpire; // token有效期
	private String userId;

	/**
	 * Returns the raw String, not a boolean.
	 */
	public String isIsSandbox() {
		return isSandbox;
	}

	public void setSandbox(String isSandbox) {
		this.isSandbox = isSandbox;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsBindMobile() {
		return isBindMobile;
	}

	public void setIsBindMobile(String isBindMobile) {
		this.isBindMobile = isBindMobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenExpire() {
		return tokenExpire;
	}

	public void setTokenExpire(String tokenExpire) {
		this.tokenExpire = tokenExpire;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTourname() {
		return tourname;
	}

	public void setTourname(String tourname) {
		this.tourname = tourname;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public boolean equals(Object o) {
		// A Map counts as equal when both its "userId" and "uuid" entries are non-empty; none of
		// this bean's fields are compared. For example, {userId="7", uuid="a"} gives true, while a
		// missing or empty uuid gives false.
		if (o instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) o;
			// The cast is unchecked, so a value that is not a String under "userId" or "uuid"
			// throws ClassCastException here.
			String uid = map.get("userId");
			String uuid = map.get("uuid");
			return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(uuid);
		}
		// Any other argument falls back to Object identity.
		return super.equals(o);
	}

	@Override
	public String toString() {
		return "QuickLoginBean [errorCode=" + errorCode + ", errorMessage=" + errorMessage + ", userId=" + userId
				+ ", isBindMobile=" + isBindMobile + ", token=" + token + ", tokenExpire=" + tokenExpire + ", nickname="
				+ nickname + ", tourname=" + tourname + ", sign=" + sign + ", isSandbox=" + isSandbox + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Uses the same ten-string order as the first ten fields of LoginBean; createFromParcel
		// must read them back in exactly this order.
		dest.writeString(errorCode);
		dest.writeString(errorMessage);
		dest.writeString(isBindMobile);
		dest.writeString(token);
		dest.writeString(tokenExpire);
		dest.writeString(userId);
		dest.writeString(nickname);
		dest.writeString(tourname);
		dest.writeString(sign);
		dest.writeString(isSandbox);
	}

	public static final Creator<QuickLoginBean> CREATOR = new Creator<QuickLoginBean>() {
		@Override
		public QuickLoginBean createFromParcel(Parcel source) {
			// Fields are set directly, in writeToParcel's order; a mismatch would put values into
			// the wrong fields.
			QuickLoginBean bean = new QuickLoginBean();
			bean.errorCode = source.readString();
			bean.errorMessage = source.readString();
			bean.isBindMobile = source.readString();
			bean.token = source.readString();
			bean.tokenExpire = source.readString();
			bean.userId = source.readString();
			bean.nickname = source.readString();
			bean.tourname = source.readString();
			bean.sign = source.readString();
			bean.isSandbox = source.readString();

			return bean;
		}

		@Override
		public QuickLoginBean[] newArray(int size) {
			return new QuickLoginBean[size];
		}
	};
}
