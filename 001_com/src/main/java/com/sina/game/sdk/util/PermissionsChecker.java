/*
 * Checks runtime permissions against the application context kept at construction.
 * lacksPermissions returns true at the first permission reported denied, and an empty list returns
 * false.
 */
package com.sina.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {
	private final Context context;

	public PermissionsChecker(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * True when any of the permissions is not granted.
	 */
	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
