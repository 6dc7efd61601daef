package com.nhn.android.nativecode.logger.storage;

import android.support.v4.soft.D;
import android.support.v4.soft.VV;

public class StorageStringDecoderB {

	// Each character is XOR-masked with a key computed at runtime.
	public String decode() {
		// Same key formula as in the 56-character decoder, so both stay tied to the same pair of
		// values.
		int key = D.IIj() ^ VV.l1i;
		// Four characters. Only the low 16 bits of each XOR survive the cast.
		return new String( new char[] { //
				(char) ( 0xf59f9b6 ^ key ),
				(char) ( 0xf59f9e2 ^ key ),
				(char) ( 0xf59f9f1 ^ key ),
				(char) ( 0xf59f9e8 ^ key ),
				} );
	}

}
