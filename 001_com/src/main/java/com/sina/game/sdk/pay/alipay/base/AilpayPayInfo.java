/*
 * Holds the order fields for an Alipay payment and moves them across Android process boundaries as
 * a Parcelable. writeToParcel lets the PayInfo superclass write its fields first, then appends
 * this class's fields. The private Parcel constructor reads them back in the same order. The
 * CREATOR field is what Android uses to rebuild an instance from a Parcel.
 */
package com.sina.game.sdk.pay.alipay.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付宝支付信息
 */
public class AilpayPayInfo extends PayInfo {
	
	private String callbackUrl, orderId,
			key,uid,subject; 
	
	private double totalFee;
	private String description;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public double getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(double totalFee) {
		this.totalFee = totalFee;
	}
	public String getDesc() {
		return description;
	}
	public void setDesc(String desc) {
		this.description = desc;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getCallbackUrl() {
		return callbackUrl;
	}
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A null field is written as an empty string, so after a round trip through a Parcel any
		// field that was null comes back as "".
		dest.writeString(callbackUrl==null?"":callbackUrl);
		dest.writeString(orderId==null?"":orderId);
		dest.writeString(key==null?"":key);
		dest.writeString(subject==null?"":subject);
		dest.writeString(uid==null?"":uid);
		dest.writeDouble(totalFee);
		dest.writeString(description==null?"":description);
	}

	@Override
	public String toString() {
		return "AilpayPayInfo [drderInfo=" + orderId + ", key=" + key+ ", uid=" + uid
				+ ", subject=" + subject + ", totalFee=" + totalFee
				+ ", desc=" + description + ", url=" + callbackUrl + "]";
	}

	public AilpayPayInfo() {
		super();
	}
	
	/**
	 * super(parcel) consumes the PayInfo fields first, matching writeToParcel calling super before
	 * its own writes; without that the reads would be shifted.
	 */
	private AilpayPayInfo(Parcel parcel){
		super(parcel);
		// Reads must follow the write order exactly: url, order id, key, subject, uid, fee, then
		// description.
		this.callbackUrl = parcel.readString();
		this.orderId = parcel.readString();
		this.key = parcel.readString();
		this.subject = parcel.readString();
		this.uid = parcel.readString();
		this.totalFee = parcel.readDouble();
		this.description = parcel.readString();
	}
	
	/**
	 * Android looks up this public static CREATOR field by name to unparcel the class and to build
	 * typed arrays of it.
	 */
	public static final Parcelable.Creator<AilpayPayInfo> CREATOR = new Parcelable.Creator<AilpayPayInfo>() {
		
		@Override
		public AilpayPayInfo[] newArray(int size) {
			return new AilpayPayInfo[size];
		}
		
		@Override
		public AilpayPayInfo createFromParcel(Parcel source) {
			return new AilpayPayInfo(source);
		}
	};
}
