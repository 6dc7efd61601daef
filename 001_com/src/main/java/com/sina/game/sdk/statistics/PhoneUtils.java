/*
 * Device facts for the statistics reports; reads that lack permission give an empty string instead
 * of throwing.
 */
package com.sina.game.sdk.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.sina.game.sdk.util.DeviceUtil;

public class PhoneUtils {

	public static String getIMEI(Context ctx) {
		try {
			return DeviceUtil.getDeviceId(ctx);
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The SIM's phone number, or "" when it cannot be read.
	 */
	public static String getMobileNumber(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Flag 0 asks for no extra data; the app's own package should always be found, so a miss is
	 * rethrown unchecked.
	 */
	public static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The screen size in pixels as "width*height".
	 */
	public static String getDisplay(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// For example a 1080 by 1920 screen gives "1080*1920"; the order follows the current
		// orientation.
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
