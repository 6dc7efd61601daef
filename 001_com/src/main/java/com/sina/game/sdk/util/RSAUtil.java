/*
 * Offers encodePassword, which turns text into Base64 of its default-charset bytes using
 * Base64.DEFAULT, so the result carries line breaks.
 */
package com.sina.game.sdk.util;

import android.util.Base64;

import java.security.Key;
import java.security.PrivateKey;

public class RSAUtil {
	public static PrivateKey getPrivateKey(String privateKey) throws Exception {
		return null;
	}

	public static String getKeyString(Key key) throws Exception {
		return null;
	}

	public static String encodePassword(String content) {
		return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
	}

	public static String decodePassword(String password) {
		return null;
	}

}
