/*
 * Rebuilds a short string by XORing each table int with D.lij() XOR VV.jIi and keeping the low 16
 * bits as a char. Its entries repeat every five positions, so the output does too.
 */
package com.nhn.android.nativecode.util;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class UtilStringDecoder {

	// Each character is XOR-masked with a key computed at runtime.
	public String decode() {
		int key = D.lij() ^ VV.jIi;
		return new String( new char[] { //
				(char) ( 0x6ab57385 ^ key ),
				(char) ( 0x6ab573ce ^ key ),
				(char) ( 0x6ab573cb ^ key ),
				(char) ( 0x6ab573de ^ key ),
				(char) ( 0x6ab573cb ^ key ),
				(char) ( 0x6ab57385 ^ key ),
				(char) ( 0x6ab573ce ^ key ),
				(char) ( 0x6ab573cb ^ key ),
				(char) ( 0x6ab573de ^ key ),
				(char) ( 0x6ab573cb ^ key ),
				(char) ( 0x6ab57385 ^ key ),
				} );
	}

}
