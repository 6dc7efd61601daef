/*
 * Rebuilds a string at runtime by XORing each int in a fixed table with a key from D.IIj() XOR
 * VV.l1i and narrowing the result to a char. StorageStringDecoderB uses the same key source with a
 * shorter table. No state is kept between calls.
 */
package com.nhn.android.nativecode.logger.storage;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class StorageStringDecoderA {

	// Each character is XOR-masked with a key computed at runtime.
	public String decode() {
		// After the char cast only the low 16 bits of the key matter, so any change there changes
		// every character.
		int key = D.IIj() ^ VV.l1i;
		// Characters come out in table order, one per entry; repeated entries give repeated
		// characters.
		return new String( new char[] { //
				(char) ( 0xf59f9f2 ^ key ),
				(char) ( 0xf59f9f9 ^ key ),
				(char) ( 0xf59f9ee ^ key ),
				(char) ( 0xf59f9f9 ^ key ),
				(char) ( 0xf59f9b7 ^ key ),
				(char) ( 0xf59f9f4 ^ key ),
				(char) ( 0xf59f9f9 ^ key ),
				(char) ( 0xf59f9f6 ^ key ),
				(char) ( 0xf59f9ff ^ key ),
				(char) ( 0xf59f9b7 ^ key ),
				(char) ( 0xf59f9db ^ key ),
				(char) ( 0xf59f9f4 ^ key ),
				(char) ( 0xf59f9f9 ^ key ),
				(char) ( 0xf59f9eb ^ key ),
				(char) ( 0xf59f9eb ^ key ),
				(char) ( 0xf59f9d6 ^ key ),
				(char) ( 0xf59f9f7 ^ key ),
				(char) ( 0xf59f9ec ^ key ),
				(char) ( 0xf59f9de ^ key ),
				(char) ( 0xf59f9f7 ^ key ),
				(char) ( 0xf59f9ed ^ key ),
				(char) ( 0xf59f9f6 ^ key ),
				(char) ( 0xf59f9fc ^ key ),
				(char) ( 0xf59f9dd ^ key ),
				(char) ( 0xf59f9e0 ^ key ),
				(char) ( 0xf59f9fb ^ key ),
				(char) ( 0xf59f9fd ^ key ),
				(char) ( 0xf59f9e8 ^ key ),
				(char) ( 0xf59f9ec ^ key ),
				(char) ( 0xf59f9f1 ^ key ),
				(char) ( 0xf59f9f7 ^ key ),
				(char) ( 0xf59f9f6 ^ key ),
				(char) ( 0xf59f9e4 ^ key ),
				(char) ( 0xf59f9e8 ^ key ),
				(char) ( 0xf59f9ea ^ key ),
				(char) ( 0xf59f9f1 ^ key ),
				(char) ( 0xf59f9f6 ^ key ),
				(char) ( 0xf59f9ec ^ key ),
				(char) ( 0xf59f9cb ^ key ),
				(char) ( 0xf59f9ec ^ key ),
				(char) ( 0xf59f9f9 ^ key ),
				(char) ( 0xf59f9fb ^ key ),
				(char) ( 0xf59f9f3 ^ key ),
				(char) ( 0xf59f9cc ^ key ),
				(char) ( 0xf59f9ea ^ key ),
				(char) ( 0xf59f9f9 ^ key ),
				(char) ( 0xf59f9fb ^ key ),
				(char) ( 0xf59f9fd ^ key ),
				(char) ( 0xf59f9e4 ^ key ),
				(char) ( 0xf59f9b0 ^ key ),
				(char) ( 0xf59f9b1 ^ key ),
				(char) ( 0xf59f9ce ^ key ),
				(char) ( 0xf59f9e4 ^ key ),
				(char) ( 0xf59f9d4 ^ key ),
				(char) ( 0xf59f9e4 ^ key ),
				(char) ( 0xf59f9c8 ^ key ),
				} );
	  }

}
