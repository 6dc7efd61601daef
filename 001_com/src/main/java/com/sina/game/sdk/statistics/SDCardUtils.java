package com.sina.game.sdk.statistics;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

	/**
	 * The directory where role steps wait for upload, created when missing.
	 */
	public static File getStepPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "OtakuGames/step");
		dir.mkdirs();
		return dir;
	}
}
