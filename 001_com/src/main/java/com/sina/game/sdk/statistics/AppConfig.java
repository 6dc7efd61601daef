package com.sina.game.sdk.statistics;

/**
 * Settings of the log protocol: the mainland event names and the cmd of the log upload.
 */
public class AppConfig {
	public static boolean isChina = true;
	public static String Log = "log";
}
