/*
 * Rebuilds a string at runtime from a fixed table of masked ints. Each entry is XORed with one key
 * and narrowed to a char. The key comes from D.llj() XOR VV.jIl, so the text depends on what those
 * return at the time of the call; a different key turns the same table into different characters.
 * Nothing is cached, and each call rebuilds the string.
 */
package com.milevo.appguard;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class AppGuardStringDecoder {

	// Each character is XOR-masked with a key computed at runtime.
	public String decode() {
		// The char cast keeps only the low 16 bits of each XOR, so only the key's low 16 bits
		// affect the output.
		int key = D.llj() ^ VV.jIl;
		// One char is produced per entry, in order, so the length of the string equals the length
		// of the table. Equal entries always give equal characters under the same key.
		return new String( new char[] { //
				(char) ( 0x44ac6d99 ^ key ),
				(char) ( 0x44ac6d96 ^ key ),
				(char) ( 0x44ac6d9c ^ key ),
				(char) ( 0x44ac6d8a ^ key ),
				(char) ( 0x44ac6d97 ^ key ),
				(char) ( 0x44ac6d91 ^ key ),
				(char) ( 0x44ac6d9c ^ key ),
				(char) ( 0x44ac6dd7 ^ key ),
				(char) ( 0x44ac6d8b ^ key ),
				(char) ( 0x44ac6d8d ^ key ),
				(char) ( 0x44ac6d88 ^ key ),
				(char) ( 0x44ac6d88 ^ key ),
				(char) ( 0x44ac6d97 ^ key ),
				(char) ( 0x44ac6d8a ^ key ),
				(char) ( 0x44ac6d8c ^ key ),
				(char) ( 0x44ac6dd7 ^ key ),
				(char) ( 0x44ac6d8e ^ key ),
				(char) ( 0x44ac6dcc ^ key ),
				(char) ( 0x44ac6dd7 ^ key ),
				(char) ( 0x44ac6d8b ^ key ),
				(char) ( 0x44ac6d97 ^ key ),
				(char) ( 0x44ac6d9e ^ key ),
				(char) ( 0x44ac6d8c ^ key ),
				(char) ( 0x44ac6dd7 ^ key ),
				(char) ( 0x44ac6dbc ^ key ),
				(char) ( 0x44ac6d84 ^ key ),
				(char) ( 0x44ac6d93 ^ key ),
				(char) ( 0x44ac6d84 ^ key ),
				(char) ( 0x44ac6dd0 ^ key ),
				(char) ( 0x44ac6db1 ^ key ),
				(char) ( 0x44ac6db4 ^ key ),
				(char) ( 0x44ac6d92 ^ key ),
				(char) ( 0x44ac6d99 ^ key ),
				(char) ( 0x44ac6d8e ^ key ),
				(char) ( 0x44ac6d99 ^ key ),
				(char) ( 0x44ac6dd7 ^ key ),
				(char) ( 0x44ac6d94 ^ key ),
				(char) ( 0x44ac6d99 ^ key ),
				(char) ( 0x44ac6d96 ^ key ),
				(char) ( 0x44ac6d9f ^ key ),
				(char) ( 0x44ac6dd7 ^ key ),
				(char) ( 0x44ac6dab ^ key ),
				(char) ( 0x44ac6d8c ^ key ),
				(char) ( 0x44ac6d8a ^ key ),
				(char) ( 0x44ac6d91 ^ key ),
				(char) ( 0x44ac6d96 ^ key ),
				(char) ( 0x44ac6d9f ^ key ),
				(char) ( 0x44ac6dc3 ^ key ),
				(char) ( 0x44ac6db1 ^ key ),
				(char) ( 0x44ac6dd1 ^ key ),
				(char) ( 0x44ac6db4 ^ key ),
				(char) ( 0x44ac6d92 ^ key ),
				(char) ( 0x44ac6d99 ^ key ),
				(char) ( 0x44ac6d8e ^ key ),
				(char) ( 0x44ac6d99 ^ key ),
				(char) ( 0x44ac6dd7 ^ key ),
				(char) ( 0x44ac6d94 ^ key ),
				(char) ( 0x44ac6d99 ^ key ),
				(char) ( 0x44ac6d96 ^ key ),
				(char) ( 0x44ac6d9f ^ key ),
				(char) ( 0x44ac6dd7 ^ key ),
				(char) ( 0x44ac6dab ^ key ),
				(char) ( 0x44ac6d8c ^ key ),
				(char) ( 0x44ac6d8a ^ key ),
				(char) ( 0x44ac6d91 ^ key ),
				(char) ( 0x44ac6d96 ^ key ),
				(char) ( 0x44ac6d9f ^ key ),
				(char) ( 0x44ac6dc3 ^ key ),
				(char) ( 0x44ac6d84 ^ key ),
				(char) ( 0x44ac6db1 ^ key ),
				(char) ( 0x44ac6db4 ^ key ),
				(char) ( 0x44ac6db1 ^ key ),
				(char) ( 0x44ac6d84 ^ key ),
				(char) ( 0x44ac6dab ^ key ),
				} );
	}
}
