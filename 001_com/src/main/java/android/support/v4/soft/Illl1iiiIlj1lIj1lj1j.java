/*
 * Turns encoded strings into text using per-position key bytes, and routes a request code through
 * a switch whose only case builds format and call arguments from decoded strings and passes them
 * to D.iiIl; iIjjI1111jliIijll1Ii reaches that switch with a fixed code.
 */
package android.support.v4.soft;

import com.nhn.android.nativecode.logger.jiii1iiIiiIjilIlIIlijI11;

public class Illl1iiiIlj1lIj1lj1j {
	protected static boolean iIjjI1111jliIijll1Ii() {
		// Unboxing the result requires the switch to return a non-null Boolean for this code.
		return (Boolean) jjjliiijIjIjjjIjIlIl1lljj(581441);
	}

	// Decodes a string by mixing each character with a position-dependent key byte.
	public static String iIilill1i1Ij11ilii1(String str) {
		char[] chars = new char[str.length()];
		int keyMask = D.lij();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// The low byte uses key byte (i*8)%32: i=0 shifts 0 bits, i=1 shifts 8, i=4 shifts 0
			// again.
			chars[i] = (char) ((c ^ keyMask) & 0xff00 | (VV.Iii >> i * 8 % 32 ^ c & 0xff) & 0xff);
		}
		return new String(chars);
	}

	// Decodes a string by mixing each character with a position-dependent key byte.
	public static String Iljj1llijIi1jjjI1Ii1(String str) {
		char[] chars = new char[str.length()];
		int keyMask = D.lij();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			chars[i] = (char) ((c ^ keyMask) & 0xff00 | (VV.jIi >> i * 8 % 32 ^ c & 0xff) & 0xff);
		}
		return new String(chars);
	}

	public static int jiiIjjl11ilIlIiIj1i1Il(boolean z) {
		return 5423681;
	}

	public static Object jjjliiijIjIjjjIjIlIl1lljj(int i, Object... args) {
		// The case chosen depends on D.jj1() and VV.ljj as well as i; anything else returns null.
		switch (D.jj1() ^ VV.ljj ^ i) {
			case 939457684: {
				String s = Iljj1llijIi1jjjI1Ii1("");
				// 0x48^0x6d is 0x25, so this bit is set exactly when VV.ilI is even.
				Object[] formatArgs = {((VV.ilI ^ 0x48 ^ 0x6d) & 1) != 0
						? Iljj1llijIi1jjjI1Ii1("")
						: s, ""};
				Object[] callArgs = {(String) D.ii1i(D.iij(17), formatArgs), iIilill1i1Ij11ilii1("")};
				return D.iiIl(new jiii1iiIiiIjilIlIIlijI11().IlIIII1ilIjjl1Ii1IjIi1I(), callArgs);
			}
			default:
				return null;
		}
	}
}
