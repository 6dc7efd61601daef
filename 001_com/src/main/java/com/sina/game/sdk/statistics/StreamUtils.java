/*
 * Provides stream helpers for the step and log files. They read whole streams into byte arrays,
 * write and read strings in the platform's default charset, and close streams through helpers that
 * accept null and print rather than throw an IOException. toByte and copy leave the passed stream
 * open for the caller to close.
 */
package com.sina.game.sdk.statistics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static byte[] toByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		// Reads one byte per call until the end of the stream (-1); the whole content ends up in
		// memory.
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte data[] = bytestream.toByteArray();
		bytestream.close();
		return data;
	}

	public static void copy(InputStream bis, OutputStream baos)
			throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		while ((count = bis.read(buffer)) >= 0)
			baos.write(buffer, 0, count);
	}

	public static void write(OutputStream os, String data) {
		try {
			os.write(data.getBytes());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void write(String outStreamPath, String data) {
		try {
			// FileOutputStream truncates an existing file, so this replaces earlier contents.
			// Because the write's IOException is caught inside write(os, data), close still runs.
			FileOutputStream fos=new FileOutputStream(outStreamPath);
			write(fos, data);
			close(fos);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 读取步骤信息
	 * @param file
	 * @return
	 */
	public static String read(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] bytes = toByte(in);
			// Decodes with the platform default charset; the method returns null if the file
			// cannot be opened or read.
			return new String(bytes);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			close(in);
		}
		return null;

	}

	public static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void close(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	public static void close(BufferedReader in){
		if (in != null) {
			try {
				in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
}
