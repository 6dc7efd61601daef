/*
 * Handles the storage and upload side of the statistics flow. addDeviceLog turns device and
 * package details into one record through StatClickAgent.onEvent, while writeStep2SD and
 * readStepFromSD store and list the step JSON files. getGzipBytes compresses a log file into a
 * sibling ".gz" file and returns its bytes. The file-based post sends those bytes and deletes both
 * files once the server acknowledges them. The map-based post sends parameters and deletes the
 * given step file when the server returns errorCode "0".
 */
package com.sina.game.sdk.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.sina.game.sdk.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public class StatClickUtils {
	private static final String TAG = "StatClickUtils";

	public static void addDeviceLog(Activity activity, String filePath,
			String fileName, String channel, boolean isEnter,String appid) {
		LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
		// The leading '|' joins this record onto a preceding record written without a line break;
		// the order of the puts below fixes the column order in the file.
		paramMap.put("type", "|device");
		paramMap.put("imei", PhoneUtils.getIMEI(activity));
		paramMap.put("phoneNumber", PhoneUtils.getMobileNumber(activity));
		paramMap.put("manufacturer", Build.MANUFACTURER);
		paramMap.put("model", Build.MODEL);
		paramMap.put("version", Build.VERSION.RELEASE);
		PackageInfo packageInfo = PhoneUtils.getPackageInfo(activity);
		paramMap.put("versionCode", String.valueOf(packageInfo.versionCode));
		paramMap.put("versionName", packageInfo.versionName);
		paramMap.put("channel", channel);
		paramMap.put("appId", appid);
		paramMap.put("package", activity.getPackageName());
		paramMap.put("currentTime", getCurrentTime());
		paramMap.put("display", PhoneUtils.getDisplay(activity));
		StatClickAgent.onEvent(activity, paramMap, filePath, fileName, isEnter);
	}

	/**
	 * 写数据到 sd
	 * @param context
	 * @param filePath
	 * @param map
	 */
	public static void writeStep2SD(Context context, String filePath,
								    Map<String, String> map) {
		// A null or empty map writes nothing, so no file is created in the step directory.
		if (map == null || map.isEmpty())
			return;
		String json = new JSONObject(map).toString();
		StreamUtils.write(filePath, json);
	}

	/**
	 * 读取sd卡信息
	 * @param context
	 * @param dir
	 * @return
	 */
	 public static List<File> readStepFromSD(Context context,String dir) {
		 // The files come from SDCardUtils.getStepPath(); when that directory has no files or
		 // cannot be listed, the method returns null rather than an empty list.
		 File stepDir = SDCardUtils.getStepPath();
		 File[] listFiles = stepDir.listFiles();
		 if (listFiles != null && listFiles.length >=1) {
			 List<File> list = new ArrayList<File>();
			 for (int i = 0; i < listFiles.length; i++) {
				 File file = listFiles[i];
				 list.add(file);
			 }
			 return list;
		 }
		 return null;
	 }
	/*
	 * 读取日志文件并用 Deflate 压缩，返回压缩后的字节
	 */
	public static byte[] getGzipBytes(Context context, String filePath,
			String fileName) {
		BufferedReader br = null;
		BufferedOutputStream out = null;
		FileInputStream in = null;
		int data;
		String encode = "UTF-8";
		try {
			// The compressed copy sits beside the log as fileName + ".gz". filePath must end with
			// a separator, because the reader below opens filePath + fileName.
			String gzipUrl = getGzipPath(filePath, fileName);
			File logFile = new File(filePath, fileName);
			if (logFile == null || !logFile.exists()) {
				return null;
			}
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					filePath + fileName), encode));
			out = new BufferedOutputStream(new DeflaterOutputStream(
					new FileOutputStream(gzipUrl)));
			// One writer for the whole text, so a pair of surrogates becomes one character.
			Writer writer = new OutputStreamWriter(out, encode);
			while ((data = br.read()) != -1) {
				writer.write(data);
			}
			// The flush is needed because the writer holds encoded bytes that closing out alone
			// would not see. Closing out also finishes the deflater stream, and that must happen
			// before the file is read back just below.
			writer.flush();
			StreamUtils.close(br);
			StreamUtils.close(out);
			File gzipLogFile = new File(gzipUrl);
			in = new FileInputStream(gzipLogFile);
			return StreamUtils.toByte(in);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(in);
			StreamUtils.close(out);
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				br = null;
			}
		}
		return null;
	}

	public static void post(Context cxt, final String url, final String filePath,
			final String fileName,int encrypt) {
		Log.d(TAG, "url = " + url + ", file = " + filePath
				+ ", fileName = " + fileName);
       final byte[] dataByte= getGzipBytes(cxt, filePath, fileName);
	   // When the log file is missing or cannot be read, dataByte is null and nothing is sent.
	   if(dataByte!=null){
		// With encrypt 0 the compressed bytes are sent as they are; any other value sends them
		// after EncryptUtil.encode. Callers pass the same value to getLogUrl, so the URL's encrypt
		// parameter matches the body.
		if(encrypt==0){
			HttpURLConn.post(url, dataByte,new ResponseListener() {
				@Override
				public void onFail(Exception ex) {
					ex.printStackTrace();
				}

				@Override
				public void onComplete(String response) {
					if (StringUtils.isBlank(response)) {
						return;
					}
					// An upload counts as acknowledged when the reply is exactly "success" or is
					// JSON whose "success" is true. Only then are the log and its .gz copy
					// deleted; otherwise both stay on disk.
					if(response.equals("success")){
						FileUtils.deleteFiles(filePath + fileName);
						FileUtils.deleteFiles(getGzipPath(filePath, fileName));
						Log.i(TAG, response + "，log upload success.");
					}else{
						JSONObject json = JSONUtils.parse2JSONObject(response);
						boolean success = JSONUtils.getBoolean(json, "success");
						if (success) {
							FileUtils.deleteFiles(filePath + fileName);
							FileUtils.deleteFiles(getGzipPath(filePath, fileName));
							Log.i(TAG, response + "，log upload success.");
						} else {
							Log.e(TAG, response);
						}
					}
				}
			});
		}else{
			try {
				byte[] dataBody = EncryptUtil.encode(EncryptUtil.getDESKey(),dataByte);
				HttpURLConn.post(url, dataBody,new ResponseListener() {

					@Override
					public void onFail(Exception e) {
						e.printStackTrace();
					}
					@Override
					public void onComplete(String response) {
						if (StringUtils.isBlank(response)) {
							return;
						}
						Log.d(TAG, "response = " + response);
						if(response.equals("success")){
							FileUtils.deleteFiles(filePath + fileName);
							FileUtils.deleteFiles(getGzipPath(filePath, fileName));
							Log.i(TAG, response + "，log upload success.");
						}else{
							JSONObject json = JSONUtils.parse2JSONObject(response);
							boolean success = JSONUtils.getBoolean(json, "success");
							if (success) {
								FileUtils.deleteFiles(filePath + fileName);
								FileUtils.deleteFiles(getGzipPath(filePath, fileName));
								Log.i(TAG, response + "，log upload success.");
							} else {
								Log.e(TAG, response);
							}
							
						}
					}
				});
			} catch (Exception e) {
				// If encoding throws, nothing is posted and both files remain.
				e.printStackTrace();
			}
			
		}
		}
	}
	
	/**
	 * 提交角色步骤信息
	 * @param context
	 * @param url
	 * @param data
	 */
	public static void post(Context context, final String url,final Map<String,Object> data){
		post(context,url,data,null);
	}
	/**
	 * The step file is deleted only when the response is JSON with errorCode "0", and with a null
	 * file (the three-argument overload) nothing is deleted. Blank responses and failures leave
	 * the file for a later postRoleStep to resend.
	 */
	public static void post(Context context, final String url,final Map<String,Object> data,final File file){
		HttpURLConn.post(url, data,new ResponseListener() {
			@Override
			public void onFail(Exception ex) {
				Log.e(TAG, "post role step error:" + ex.getMessage());
			}
			
			@Override
			public void onComplete(String response) {
				if (StringUtils.isBlank(response)) {
					return;
				}
				JSONObject objJson = JSONUtils.parse2JSONObject(response);
				String code = objJson.optString("errorCode");
				if("0".equals(code)){
					if(file!=null){
						file.delete();
					}
					Log.i(TAG, "post role step  update success ");
				}else{
					Log.e(TAG, "post role step error:" + objJson.optString("errorMessage"));
					}
			}
		});
	}

	/**
	 * 得到压缩后文件路径
	 * 
	 * @param filePath
	 * @param fileName
	 * @return String
	 */
	private static String getGzipPath(String filePath, String fileName) {
		StringBuffer sb = new StringBuffer();
		// Example: "/files/" and "enter" give "/files/enter.gz".
		sb.append(filePath).append(fileName).append(".gz");
		return sb.toString();
	}

	public static String getLogUrl(Context cxt,int encrypt) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://login.loghost.example/getclientlog").append("?cmd="+AppConfig.Log).append("&encrypt=").append(encrypt)
				.append("&dev=").append(PhoneUtils.getIMEI(cxt));
		return sb.toString();
	}

	protected static String getErrorUrl(int encrypt) {
		StringBuffer sb = new StringBuffer();
		sb.append("http://login.loghost.example/getclientlog").append("?cmd=elog")
				.append("&encrypt=").append(encrypt);
		return sb.toString();
	}

	public static String getCurrentTime() {
		Date date = Calendar.getInstance().getTime();
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// this runs on several upload threads; it formats in the device's local time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(date);
	}
}
