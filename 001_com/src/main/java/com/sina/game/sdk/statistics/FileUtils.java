/*
 * Small file helpers for the statistics code.
 */
package com.sina.game.sdk.statistics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Appends the UTF-8 text to filePath + fileName, creating the file.
	 */
	public static void appendFile(String content, String filePath, String fileName) {
		FileOutputStream out = null;
		try {
			// Missing parent directories are created; IO errors are printed and swallowed, so
			// callers cannot tell a write failed.
			new File(filePath).mkdirs();
			out = new FileOutputStream(new File(filePath, fileName), true);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(out);
		}
	}

	public static void deleteFiles(String path) {
		new File(path).delete();
	}
}
