/*
 * Reports connectivity from the active network's NetworkInfo. A missing ConnectivityManager, no
 * active network, or a network that is not connected all give false.
 */
package com.sina.game.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * True when the device has a connected active network.
	 */
	public static boolean isNetAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
