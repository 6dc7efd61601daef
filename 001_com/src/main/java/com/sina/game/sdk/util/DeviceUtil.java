/*
 * Reads device identifiers (Android ID, IMEI, Wi-Fi MAC, SIM serial), and getDeviceUUID joins the
 * non-empty ones and hashes them into a name-based UUID, so the same inputs always give the same
 * id. On API 29 and above, IMEI and SIM serial come back empty unless an IMEI was already stored
 * in the gamehall_imei preferences.
 */
package com.sina.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUtil {
	// mac 地址
	// imei
	// simsn
	// uuid
	private static final String ANDROID_ID = "9774d56d682e549c";
	public static String getDeviceMac(Context ctx) {
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	public static String getDeviceId(Context ctx) {
		String IMEI="";
    	// API 29 (Q) 起不再读取 IMEI
		TelephonyManager tm;
		SharedPreferences shared = ctx.getSharedPreferences("gamehall_imei", Context.MODE_PRIVATE);
		String imeistring = shared.getString("imei","");
		// A stored non-empty "imei" takes precedence over the telephony value; this method only
		// reads that preference and never writes it.
		if (shared.contains("imei") && !TextUtils.isEmpty(imeistring)) {
			IMEI =imeistring;
		}else {
			if (Build.VERSION.SDK_INT <Build.VERSION_CODES.Q) {
				tm= (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				IMEI = tm.getDeviceId();
			}
		}
		return IMEI;
	}
	public static String getDeviceAndroidId(Context ctx) {
		 return Settings.Secure.getString(ctx.getContentResolver(),
                 Settings.Secure.ANDROID_ID);
	}
	public static String getDeviceSimSerialNumber(Context ctx) {
		String SimSerialNumber = "";
		TelephonyManager tm;
		if (Build.VERSION.SDK_INT <Build.VERSION_CODES.Q) {
			tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			SimSerialNumber = tm.getSimSerialNumber();
		}else {
			SimSerialNumber = "";
		}
		return SimSerialNumber;
	}
	/**
	 * 获取设备的 UUID
	 * @param ctx
	 * @return
	 */
	public static String getDeviceUUID(Context ctx) {
		String uuid = "";
		String android = getDeviceAndroidId(ctx);
		// Order matters. For example, Android ID "abc", no IMEI, MAC "m" and no SIM give "abcm",
		// which is hashed; reordering the sources changes the UUID.
		if (!TextUtils.isEmpty(android) && !ANDROID_ID.equals(android)) {
			uuid += android;
		}
	
		String imei = getDeviceId(ctx);
		if (!TextUtils.isEmpty(imei)) {
			uuid += imei;
		}
		String smac = getDeviceMac(ctx);
		if (!TextUtils.isEmpty(smac)) {
			uuid += smac;
		}
		String ssim = getDeviceSimSerialNumber(ctx);
		if (!TextUtils.isEmpty(ssim)) {
			uuid += ssim;
		}
		// When every source is empty, the empty string is returned without hashing.
		if (!TextUtils.isEmpty(uuid)) {
			try {
				uuid = UUID.nameUUIDFromBytes(uuid.getBytes("UTF-8")).toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return uuid;
	}
	
}
