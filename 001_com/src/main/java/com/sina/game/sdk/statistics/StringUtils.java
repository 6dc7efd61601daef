package com.sina.game.sdk.statistics;

public class StringUtils {

	/**
	 * True for null, "" and text of only whitespace.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Drops one trailing c, if the buffer ends with it.
	 */
	public static void trimTail(StringBuffer sb, char c) {
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == c) {
			sb.setLength(sb.length() - 1);
		}
	}
}
