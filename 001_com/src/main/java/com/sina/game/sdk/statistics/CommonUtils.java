package com.sina.game.sdk.statistics;

import com.sina.game.sdk.util.MD5Util;

public class CommonUtils {

	/**
	 * The name a log file is stored under: the MD5 of its plain name.
	 */
	public static String encodeFileName(String name) {
		return MD5Util.encrypt(name);
	}
}
