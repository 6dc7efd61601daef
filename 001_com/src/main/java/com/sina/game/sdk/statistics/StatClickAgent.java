/*
 * Records analytics events as '|'-joined lines in files under the app's private files directory
 * and uploads them. The enter, login and pay methods each start a thread only when the network is
 * available. The thread deletes that event's file, appends the event fields and a device record
 * from StatClickUtils.addDeviceLog, then hands the file to StatClickUtils.post. Role progress
 * takes a separate path: each step is saved as a JSON file, and every file in the step directory
 * is posted as parameters. Every append goes through the synchronized onEvent overload.
 */
package com.sina.game.sdk.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sina.game.sdk.util.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatClickAgent {
	private static final String TAG = StatClickAgent.class.getSimpleName();

	public static final String LOG_NAME = CommonUtils.encodeFileName("log");
	public static final String ERROR_NAME = CommonUtils.encodeFileName("error");
	/**
	 * Both entries hold the same text, so getLoginModel yields "loginsuccess" whether or not
	 * AppConfig.isChina is set.
	 */
	public static final String[] Login_model = {"loginsuccess","loginsuccess"};
	/**
	 * Index 0 is used when AppConfig.isChina is true and index 1 otherwise; the chosen text serves
	 * both as the record type and as the file name.
	 */
	public static final String[] init_model = {"enter","init"};
	public static final String[] pay_model = {"paysuccess"};

	private static String getLoginModel(){
		return AppConfig.isChina?Login_model[0]:Login_model[1];
	}
	private static String getInitModel(){
		return AppConfig.isChina?init_model[0]:init_model[1];
	}
	private static  String getPayModel(){
		return pay_model[0];
	}

	/**
	 * The device record is written first and ends with a line break; the error event is then
	 * appended without one, so whatever is written next to the same file continues that line.
	 */
	public static void onError(Activity activity,
			LinkedHashMap<String, String> paramMap, String channel,String appid) {
		StatClickUtils.addDeviceLog(activity, getLogPath(activity), ERROR_NAME, channel, true,appid);
		onEvent(activity, paramMap, getLogPath(activity), ERROR_NAME, false);
	}

	public static void onEvent(Activity activity,
			LinkedHashMap<String, String> paramMap, String channel,String appid) {
		StatClickUtils.addDeviceLog(activity, getLogPath(activity), LOG_NAME, channel, true,appid);
		onEvent(activity, paramMap, getLogPath(activity), LOG_NAME, true);
	}

	/**
	 * Being static synchronized, this locks on the StatClickAgent class, so only one append to the
	 * log files runs at a time across the upload threads and callers.
	 */
	public synchronized static void onEvent(Activity activity,
			LinkedHashMap<String, String> paramMap, String filePath,
			String fileName, boolean isEnter) {
		appendEvent(paramMap, filePath, fileName,
				isEnter);
	}

	/**
	 * Only the values are written, in insertion order, each followed by '|', and trimTail is given
	 * '|' to drop the last one. For example, {type="enter", uid="42"} becomes "enter|42", with
	 * "\r\n" added when isEnter is true. A record written without the break is continued by the
	 * next append, which is why follow-on fields such as "|device" start with '|'.
	 */
	private static void appendEvent(LinkedHashMap<String, String> paramMap,
			String filePath, String fileName, boolean isEnter) {

		StringBuffer sb = new StringBuffer();

		Iterator<Map.Entry<String, String>> iter = paramMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String value = entry.getValue();
			sb.append(value).append("|");

		}
		StringUtils.trimTail(sb, '|');
		if (isEnter) {
			sb.append("\r\n");
		}
		FileUtils.appendFile( sb.toString(),filePath, fileName);

	}

	/**
	 * 开始游戏进入游戏的log
	 */
	public static void postGameEnterLog(final Activity activity,final String uid,final String channel,final String appid) {
      if(NetworkUtil.isNetAvailable(activity)) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Deleting first means the file holds only this record, so a record left behind by
				// an earlier unacknowledged upload is dropped rather than resent.
				String logPath = getLogPath(activity);
				String tempName = getInitModel();
				new File(logPath,tempName).delete();
				//Type|
                LinkedHashMap<String, String> enterMap = new LinkedHashMap<String, String>();
                enterMap.put("type", getInitModel());
                enterMap.put("uid", uid);
                // This record has no line break, so the device fields continue the same line:
                // "enter|uid|device|imei|...|display\r\n".
                onEvent(activity, enterMap, logPath, tempName, false);
				StatClickUtils.addDeviceLog(activity, logPath, tempName, channel, true,appid);
                StatClickUtils.post(activity,
                        StatClickUtils.getLogUrl(activity,1), logPath,tempName,1);
				
			}
		});
		thread.start();
     }
	}
	public static void onLoginSuccess(final Activity activity,final String uid,final String channel,final String appid) {
		if(NetworkUtil.isNetAvailable(activity)) {
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					String logPath = getLogPath(activity);
					String tempName = getLoginModel();
					new File(logPath,tempName).delete();
					//Type|
					LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
					paramMap.put("type", getLoginModel());
					paramMap.put("uid", uid);
					onEvent(activity, paramMap, logPath, tempName, false);
					StatClickUtils.addDeviceLog(activity, logPath, tempName, channel, true,appid);
					StatClickUtils.post(activity,
							StatClickUtils.getLogUrl(activity,1), logPath,tempName,1);
					
				}
			});
			thread.start();
		}
	}

	/**
	 * 提交当前游戏进度
	 * @param activity
	 * @param uid
	 * @param channel
	 * @param appid
	 * @param step
	 * @param level
	 * @param serverid
	 */
	public static void postRoleStep(final Activity activity,final String uid,final String channel,final String appid,final String step,final String level,final String serverid) {
		if (NetworkUtil.isNetAvailable(activity)) {
			// Saving before the thread starts keeps the step on disk if the upload fails. Every
			// file in the step directory, including ones left by earlier failures, is posted and
			// is deleted only when the server answers errorCode "0".
			saveStep2SD(activity, uid,channel,appid,step,level,serverid);
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<File> uploadFile = StatClickUtils.readStepFromSD(
							activity, SDCardUtils.getStepPath().getAbsolutePath());
					for (File f : uploadFile) {
						String json = StreamUtils.read(f);
						if(!TextUtils.isEmpty(json)) {
							StatClickUtils.post(activity,"http://accounts.devhost.example/recordlevel",getStepParams(json),f);
						}
					}
				}
			}).start();
		}
	}
	//需要保存json格式方便下次读取上次进度
	public static Map<String, Object> getStepParams(String json){
		// Turns a flat JSON object back into parameters, reading each value as a string. On a
		// JSONException, the map keeps the pairs read before the failure and is still returned.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray names=obj.names();
			for (int i = 0; i < names.length(); i++) {
				 String name=names.getString(i);
				 String value = obj.getString(name);
				map.put(name, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	private static void saveStep2SD(Activity activity, String uid, String channel,
			String appid, String step, String level, String serverid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("channelId", channel);
		map.put("gameId", appid);
		map.put("step", step);
		map.put("level", level);
		map.put("serverId", serverid);
		// The file is named by the current time in milliseconds, so two steps saved in the same
		// millisecond share a name and the second write replaces the first.
		StatClickUtils.writeStep2SD(activity, SDCardUtils.getStepPath()+File.separator+System.currentTimeMillis(), map);
	}

	/**
	 * 当开始购买流程时
	 * @param activity
	 * @param uid
	 * @param channel
	 * @param orderId
	 * @param price
	 * @param cureeency
	 * @param appid
	*/
	public static void postGamePayLog(final Activity activity,final String uid,final String channel,final String orderId,final String price,final String cureeency,final String appid) {
		if(NetworkUtil.isNetAvailable(activity)) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String logPath = getLogPath(activity);
				String tempName = getPayModel();
				new File(logPath,tempName).delete();
				//Type|
                LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
                paramMap.put("type", getPayModel());
                paramMap.put("uid", uid);
                onEvent(activity, paramMap, logPath, tempName, false);
				// The pay line is built in three appends: type and uid, then the device fields
				// without a break, then "|"+orderId, price and currency with the break. The result
				// is "paysuccess|uid|device|...|display|orderId|price|currency\r\n".
				StatClickUtils.addDeviceLog(activity, logPath, tempName, channel, false,appid);

				paramMap.clear();
				paramMap.put("orderId", "|"+orderId);
				paramMap.put("price", price);
				paramMap.put("cureeency", cureeency);
                onEvent(activity, paramMap, logPath, tempName, true);
                //提交日志
                StatClickUtils.post(activity,
						StatClickUtils.getLogUrl(activity,1), logPath,tempName,1);
				
			}
		});
		thread.start();
	 }
	}

	/**
	 * 得到日志存放的路径
	 * 
	 * @param context
	 *            Activity
	 * @return String文件存放路径
	 */
	public static String getLogPath(Context context) {
		// This is getFilesDir() plus a trailing separator; callers build file paths as filePath +
		// fileName, which depends on that separator.
		StringBuffer sb = new StringBuffer();
		sb.append(context.getFilesDir()).append(File.separator);
		return sb.toString();
	}

}
