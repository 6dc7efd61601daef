/*
 * Keeps SDK config files under one root folder and stores text in them as Base64. The static block
 * picks the root once, on first use of the class: the app's files directory when OtakuGames
 * already holds an activity, otherwise the external storage directory. The activity must therefore
 * be set before any call here for files to stay in private storage. Writers create the subfolder,
 * replace any old file and return null on failure, and readerStringFromSD reverses
 * write2SDFromString.
 */
package com.sina.game.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.sina.game.sdk.OtakuGames;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/***
 * SD卡读写操作
 * 
 * 
 */
public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();
	/**
	 * Ends with "/" and is joined directly with a folder name; when no branch below sets it, it
	 * stays null and every built path starts with the text "null".
	 */
	private static String SDCardRoot;
	public static final String DIR = "OtakuGames";
	public static final String FILENAME = "config.otaku";
	//修改移动端账号信息
	public static final String USER_ACCOUNT_XML="config1.otaku";

	static {
		// With the SDK's activity known, the files stay in the app's private storage.
		Activity act = OtakuGames.getInstence().getActivity();
		if (act != null) {
			File filesDir =act.getApplicationContext().getFilesDir();
			SDCardRoot = filesDir.getAbsolutePath() + "/";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			}
		}
		Log.i(TAG, "SDCardRoot" + SDCardRoot);
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public static File createFileInSDCard(String fileName, String dir)
			throws IOException {
		// The old file is deleted so the new one starts empty; createNewFile throws IOException
		// when the folder is absent, which is why the writers call createSDDir first.
		File file = getFileInSDCard(fileName, dir);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * 获取本地文件
	 * 
	 * @param fileName
	 * @param dir
	 * @return
	 */
	public static File getFileInSDCard(String fileName, String dir) {
		return new File(SDCardRoot + dir + File.separator + fileName);
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dir
	 * @return
	 */
	public static File createSDDir(String dir) {
		File dirFile = new File(SDCardRoot + dir + File.separator);
		// mkdirs returns false both on failure and when the folder already exists, and the result
		// is only logged.
		Log.i(TAG, "creat dir:" + dirFile.mkdirs());
		return dirFile;
	}

	/**
	 * 读取本地文件是否存在
	 * 
	 * @param fileName
	 * @param path
	 * @return
	 */
	public static boolean isFileExist(String fileName, String path) {
		File file = new File(SDCardRoot + path + File.separator + fileName);
		return file.exists();
	}

	/**
	 * 将InputStream流中的数据写到SD卡中
	 * 
	 * @param path
	 *            存放的目录
	 * @param fileName
	 *            文件名
	 * @param input
	 *            流
	 * @return file:文件, null when the write failed
	 */
	public static File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			file = createFileInSDCard(fileName, path);
			output = new FileOutputStream(file);
			// Copies in 4 KB chunks until read returns -1; input is not closed here, so the caller
			// keeps ownership of it.
			byte buffer[] = new byte[4 * 1024];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure at any step returns null, even when a partly written file is left on disk.
			file = null;
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 将String转换的数据写到SD卡中
	 * 
	 * @param path
	 * @param fileName
	 * @param fileContent
	 * @return the file, null when the write failed
	 */
	public static File write2SDFromString(String path, String fileName,
			String fileContent) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			file = createFileInSDCard(fileName, path);
			output = new FileOutputStream(file);
			// Uses the default charset and Base64.DEFAULT, which wraps lines and adds a trailing
			// newline; for example "ab" is stored as "YWI=" followed by a newline.
			String baseResult = Base64.encodeToString(fileContent.getBytes(),
					Base64.DEFAULT);
			output.write(baseResult.getBytes());
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 读取本地文件中的内容
	 * 
	 * @param path
	 * @param fileName
	 * @return
	 */
	public static String readerStringFromSD(String path, String fileName) {
		InputStream input = null;
		BufferedReader buff = null;
		String fileContent = "";
		ByteArrayOutputStream output = null;
		try {
			if (isFileExist(fileName, path)) {
				File file = getFileInSDCard(fileName, path);
				input = new FileInputStream(file);
				buff = new BufferedReader(new InputStreamReader(input));
				String line;
				while ((line = buff.readLine()) != null) {
					// readLine drops the inserted line breaks, so the joined text is the bare
					// Base64 string.
					fileContent += line;
				}
				byte[] contentBuffer;
				// Malformed Base64 makes decode throw IllegalArgumentException, output is never
				// created, and the method returns null, as it does for a missing file.
				contentBuffer = Base64.decode(fileContent, Base64.DEFAULT);
				output = new ByteArrayOutputStream();
				output.write(contentBuffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (buff != null)
					buff.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Decoded bytes become a String in the default charset, matching the encoding used when
		// writing.
		return output != null ? output.toString() : null;
	}

	/**
	 * 删除本地文件
	 * 
	 * @param path
	 * @param fileName
	 */
	public static void deleteSDConfig(String path, String fileName) {
		if (isFileExist(fileName, path)) {
			File file = getFileInSDCard(fileName, path);
			file.delete();
		}
	}

}
