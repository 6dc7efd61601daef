/*
 * Holds a user's login data, including the token, name-verification and under-18 flags, and
 * accumulated play time. It passes this data between components as a Parcelable. The two flags
 * decide whether AppLifeHelper starts the play timer. gameTime is the total that RequestCounter
 * adds session minutes to and overwrites from server replies.
 */
package com.sina.game.sdk.json;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginBean implements Parcelable {

	/**
	 * login 接口返回的对象
	 */
	private String errorCode;// 错误代码
	private String errorMessage;
	private String isBindMobile;// 是否绑定手机，如果绑定手机 返回 true 否则false
	private String token; // 平台生成的token
	private String tokenExpire; // token有效期
	private String userId;
	private String nickname;// 昵称
	private String tourname;
	private String sign;
	private String isSandbox;
	/**
	 * Both flags default to false, so a bean where they were never set never starts the play
	 * timer.
	 */
	private boolean isAuthName = false;
	private boolean less18 = false;
	/**
	 * Whole minutes as used by RequestCounter.countTime, which adds rounded session minutes to it;
	 * defaults to 0.
	 */
	private int gameTime = 0;
	/**
	 * 登陆时间 {@link System#currentTimeMillis()}
	 */
	private long loginTime = 0;

	/**
	 * Returns the raw String field; it is not parsed as a boolean.
	 */
	public String isSandbox() {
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

	public boolean isAuthName() {
		return isAuthName;
	}

	public void setAuthName(boolean isAuthName) {
		this.isAuthName = isAuthName;
	}

	public boolean isLess18() {
		return less18;
	}

	public void setLess18(boolean less18) {
		this.less18 = less18;
	}

	public int getGameTime() {
		return gameTime;
	}

	public void setGameTime(int gameTime) {
		this.gameTime = gameTime;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	@Override
	public String toString() {
		return "LoginBean [errorCode=" + errorCode + ", errorMessage=" + errorMessage + ", userId=" + userId
				+ ", isBindMobile=" + isBindMobile + ", token=" + token + ", tokenExpire=" + tokenExpire + ", nickname="
				+ nickname + ", tourname=" + tourname + ", sign=" + sign + ", isSandbox=" + isSandbox + ", isAuthName="
				+ isAuthName + ", gameTime=" + gameTime + ", less18 = " + less18 + ", loginTime = " + loginTime + "]";
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel format: ten strings, a two-element boolean array, an int,
		// then a long. createFromParcel must read in exactly this order, so a new field has to go
		// at the same position in both methods.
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
		// The two flags travel as one array, and the reader must supply an array of length 2 to
		// match.
		boolean[] val = new boolean[2];
		val[0] = isAuthName;
		val[1] = less18;
		dest.writeBooleanArray(val);
		dest.writeInt(gameTime);
		dest.writeLong(loginTime);
	}

	public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
		@Override
		public LoginBean createFromParcel(Parcel source) {
			// Fields are assigned directly, skipping the setters, in the same order writeToParcel
			// wrote them. A mismatch would shift values into the wrong fields.
			LoginBean bean = new LoginBean();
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

			boolean[] val = new boolean[2];
			source.readBooleanArray(val);
			bean.isAuthName = val[0];
			bean.less18 = val[1];

			bean.gameTime = source.readInt();
			bean.loginTime = source.readLong();
			return bean;
		}

		@Override
		public LoginBean[] newArray(int size) {
			// Returns an array of nulls of the requested size, as Creator requires.
			return new LoginBean[size];
		}
	};
}
