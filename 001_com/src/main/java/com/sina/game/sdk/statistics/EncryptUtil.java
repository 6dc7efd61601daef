/*
 * Encrypts bytes with DES, using a key built from a fixed string.
 */
package com.sina.game.sdk.statistics;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The DES encoding (ECB, PKCS5 padding) of log uploads sent with encrypt=1.
 */
public class EncryptUtil {
	private static final String DES_KEY = "otklog01";

	public static byte[] getDESKey() {
		return DES_KEY.getBytes();
	}

	public static byte[] encode(byte[] key, byte[] data) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first eight key bytes and throws for a shorter key.
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(data);
	}
}
