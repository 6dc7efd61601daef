/*
 * Abstract Parcelable base for payment info; it writes nothing to a parcel and restores nothing
 * from one.
 */
package com.sina.game.sdk.pay.alipay.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付信息基类
 */
public abstract class PayInfo implements Parcelable {

	public PayInfo() {
	}

	protected PayInfo(Parcel parcel) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
