/*
 * Singleton that holds the SDK's shared state: the current Activity, app id, channel id, game
 * config, login flag and user, and the callback of each pending operation. Init reads the app id
 * from manifest meta-data unless one was already set. It then loads the channel from an assets
 * properties file and a JSON game config from assets, installs crash reporting and records a
 * browser activity. When both the platform and the target SDK are above 22, it asks for storage
 * and phone permissions before reporting success. Login, pay and updateAPK store their callback
 * and parameters in fields that the getters expose, then start an SDK Activity. Login and
 * updateAPK refuse to start until init has succeeded.
 */
package com.sina.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.game.sdk.json.CpPayParamsBean;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.json.RegisterSignBean;
import com.sina.game.sdk.sns.QQLogin;
import com.sina.game.sdk.sns.WeiboLogin;
import com.sina.game.sdk.sns.WeixinLogin;
import com.sina.game.sdk.statistics.CrashHandler;
import com.sina.game.sdk.statistics.StatClickAgent;
import com.sina.game.sdk.statistics.StringUtils;
import com.sina.game.sdk.ui.activity.AccountMainActivity;
import com.sina.game.sdk.ui.activity.PayActivity;
import com.sina.game.sdk.ui.activity.PermissionsActivity;
import com.sina.game.sdk.ui.activity.UpdateAPKActivity;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.PermissionsChecker;
import com.sina.game.sdk.util.ResManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtakuGames {
	private static final String TAG = OtakuGames.class.getSimpleName();

	/**
	 * Manifest meta-data key read by initAppId.
	 */
	private static final String OTAKU_APPID = "OTAKU_APPID";
	private static final String OTAKU_CID = "OTAKU_CID";
	/**
	 * Key in otakugames/config.properties whose value becomes cid.
	 */
	private static final String CHANNEL = "channel";
	/**
	 * Filled by getBrowserApp with the first activity that resolves a browsable http intent; stays
	 * empty if none resolves.
	 */
	public static String BROWSER_PACKAGE_NAME = "";
	public static String BROWSER_CLASS_NAME = "";

	/**
	 * Requested only on the API 23+ path, when both the device and the target SDK are above 22.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * 当前运行Activity
	 */
	private Activity ctx;
	/**
	 * 当前登录用户实体
	 */
	private LoginBean loginUser = null;
	/**
	 * 支付实体bean
	 */
	private CpPayParamsBean cpPayParams = new CpPayParamsBean();

	/**
	 * Parsed from the gcf.bin asset; getLang and getSDKVersion read its top-level "lang" and
	 * "sdkversion" keys, and getGameConfigMap reads the entry keyed by appId. Null until init
	 * loads it.
	 */
	Map<String, Object> gameMap = null;

	private Orientation orientation;
	private static OtakuGames instance;
	// 渠道ID
	private String cid;
	// 游戏ID
	private String appId;

	public boolean isFastLogin;

	/**
	 * Set true only on the init success paths; login and updateAPK check it before starting their
	 * Activities.
	 */
	private boolean isInitSuccess = false;

	private PermissionsChecker mPermissionsChecker;

	private OtakuGames() {}

	public static OtakuGames getInstence() {
		if (instance == null) {
			synchronized (OtakuGames.class) {
				if (instance == null) {
					instance = new OtakuGames();
				}
			}
		}
		return instance;
	}

	public void init(final Activity activity, Orientation direction, final InitCallback initCallback) {
		// All three arguments are required; the exception is thrown before any field changes.
		if (activity == null || direction == null || initCallback == null) {
			throw new NullPointerException("Context or initCallback or OtakuGames.Orientation is null");
		}

		this.ctx = activity;
		this.orientation = direction;
		// Keeps an appId already set through setAppId; only a blank one is filled from meta-data.
		this.initAppId(activity);

		// A blank appId shows a toast on the UI thread and reports code 101. No config is loaded
		// and isInitSuccess is not reset, so a value from an earlier successful init stays true.
		if (StringUtils.isBlank(appId)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "appId 不能为空。", Toast.LENGTH_SHORT).show();
				}
			});
			initCallback.onInitFailed(101, "appId 不能为空。");
		}else{
			// ResManager must be ready before openDailog looks up its button strings.
			ResManager.init(activity);

			// 保存渠道
			this.initCid(activity);
			//获取游戏配置信息
			this.initGameConfig(activity);

			// Runs after initCid because the crash handler is given both the app id and the
			// channel id.
			initCrash(activity);

			getBrowserApp(activity);

			int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
			Log.d(TAG, "sdk = " + Build.VERSION.SDK_INT);
			Log.d(TAG, "target sdk version = " + targetSdkVersion);

			// Example: a device on API 28 running an app that targets 22 takes the else branch and
			// succeeds without any permission check.
			if (Build.VERSION.SDK_INT > 22 && targetSdkVersion > 22) {
				Log.d(TAG, "request permission.");

				requestPermission(activity, initCallback);
			} else {
				Log.d(TAG, "not request permission.");

				isInitSuccess = true;
				//进入游戏统计
				StatClickAgent.postGameEnterLog(activity, "", getCid(), getAppId());
				initCallback.onInitSuccess();
			}
		}
	}

	private void requestPermission(final Activity activity, final InitCallback initCallback) {
		mPermissionsChecker = new PermissionsChecker(activity);
		// The listener is stored statically before PermissionsActivity starts with request code 0,
		// and the result comes back only through that listener.
		if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
			PermissionsActivity.setPermissionListener(new IRequestPermission() {
				@Override
				public void onRequestPermission(boolean success) {
					if (success) {
						Log.d(TAG, "requestPermission success");

						isInitSuccess = true;
						//进入游戏统计
						StatClickAgent.postGameEnterLog(activity, "", getCid(), getAppId());
						initCallback.onInitSuccess();
					} else {
						Log.d(TAG, "requestPermission false");

						// A denied permission reports code 100 and clears isInitSuccess.
						isInitSuccess = false;
						initCallback.onInitFailed(100, "缺少必要的权限");
					}
				}
			});
			PermissionsActivity.startActivityForResult(activity, 0, PERMISSIONS);
		} else {
			isInitSuccess = true;
			//进入游戏统计
			StatClickAgent.postGameEnterLog(activity, "", getCid(), getAppId());
			initCallback.onInitSuccess();
		}
	}

	private void getBrowserApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);

		Uri uri = Uri.parse("http://");
		intent.setDataAndType(uri, null);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		// With no match, the browser fields keep their previous values.
		if (list.size() > 0) {
			ActivityInfo activityInfo = list.get(0).activityInfo;
			BROWSER_PACKAGE_NAME = activityInfo.packageName;
			BROWSER_CLASS_NAME = activityInfo.name;
		}
	}

	/**
	 * Order matters: the handler is set up with the application context, given both ids, and only
	 * then posts the crash files stored earlier.
	 */
	void initCrash(final Activity act) {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(act.getApplicationContext());
		crashHandler.setAppid(getAppId());
		crashHandler.setCid(getCid());
		crashHandler.postCrashFiles();
	}

	public Orientation getOrientation() {
		return orientation;
	}

	/**
	 * Default that only logs, so getPayCallback returns a non-null callback before pay is first
	 * called.
	 */
	private PayCallback payCallback = new PayCallback() {
		@Override
		public void onError(String error) {
			Log.i(OtakuGames.class.getSimpleName(), "onError");
		}
		@Override
		public void onComplete(CpPayParamsBean cpPayParamsBean) {
			Log.i(OtakuGames.class.getSimpleName(), "onComplete");
		}

		@Override
		public void onCancel() {
			Log.i(OtakuGames.class.getSimpleName(), "onCancel");
		}
	};

	private RegisterSignBean SignParams = new RegisterSignBean();

	public void pay(String poCpOrderId, String poGameGoodsId, String poGoodsNum, String goodsPrice, String goodsAmount, String serverId, String extra, String goodsDesc, String goodsName, PayCallback payCallback) {
		// A new bean on each call replaces the cpPayParams field, so the parameters of an earlier
		// pay are dropped.
		CpPayParamsBean cpPayParams = new CpPayParamsBean();
		cpPayParams.setCpOrderId(poCpOrderId);
		cpPayParams.setGameGoodsId(poGameGoodsId);
		cpPayParams.setGameId(OtakuGames.getInstence().getAppId());
		cpPayParams.setGoodsAmount(goodsAmount);
		cpPayParams.setGoodsNum(poGoodsNum);
		cpPayParams.setGoodsPrice(goodsPrice);
		cpPayParams.setGoodsDesc(goodsDesc);
		cpPayParams.setGoodsName(goodsName);

		SignParams = new RegisterSignBean();
		// The sign bean's app key is the app id.
		SignParams.setAppKey(OtakuGames.getInstence().getAppId());
		SignParams.setExtra(extra);
		SignParams.setServerId(serverId);
		this.cpPayParams = cpPayParams;
		this.payCallback = payCallback;
		Log.i(TAG, "paystart...");
		String lang = getLang();

		// For lang "tw" (any case), the params and callback are still stored, but no Activity
		// starts and the callback is never called. getLang falls back to "cn".
		if(!lang.equalsIgnoreCase("tw")){
			Intent payActivity = new Intent(ctx, PayActivity.class);
			ctx.startActivity(payActivity);
		}
	}

	private UpdateCallback updateCallback;

	public void updateAPK(Activity act, UpdateCallback updateCallback) {
		// Before a successful init, the caller gets error code "3" at once and no Activity starts.
		if (!isInitSuccess) {
			Log.d(TAG, "init is not success.");
			updateCallback.onError("3", "初始化失败");
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("appId", getAppId());
			bundle.putString("cid", getCid());
			bundle.putString("packageName", act.getPackageName());
			// May be null when the package lookup fails.
			bundle.putString("versionCode", getVersionCode(act));

			this.updateCallback = updateCallback;
			Intent targetIntent = new Intent(act, UpdateAPKActivity.class);
			targetIntent.putExtras(bundle);
			act.startActivity(targetIntent);
		}
	}

	private LogoutCallback logoutCallback;

	public void logout(Activity act, LogoutCallback logoutCallback) {
		// Stored even when no one is logged in; in that case nothing calls it back.
		this.logoutCallback = logoutCallback;
		if (this.isLogin()) {
			// The saved config is read as a JSON string map, and its "loginType" picks which
			// social sign-in helper to sign out of. Any other value signs out of none.
			String config = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
			if (!TextUtils.isEmpty(config)) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {}.getType();
				Map<String, String> loginBean = gson.fromJson(config, type);
				if (loginBean != null) {
					String loginType = loginBean == null ? "" : loginBean.get("loginType");
					if (loginType.equals("qq")) {
						QQLogin.getInstance(act).logout();
					} else if (loginType.equals("weixin")) {
						WeixinLogin.getInstance(act).logout();
					} else if (loginType.equals("weibo")) {
						WeiboLogin.getInstance(act).logout();
					}
				}
			}

			// Runs whatever the login type was. It deletes the saved config, clears the flag
			// (which makes isLogin false) and reports code 0 with an empty message. loginUser is
			// kept.
			FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
			login = false;
			logoutCallback.onLogout(0, "");
		}
	}

	public LoginCallback getLoginCallback() {
		return loginCallback;
	}

	public PayCallback getPayCallback() {
		return payCallback;
	}

	public UpdateCallback getUpdateCallback() {
		return updateCallback;
	}

	public LogoutCallback getLogoutCallback() {
		return logoutCallback;
	}

	public CpPayParamsBean getCpPayParamsBean() {
		return cpPayParams;
	}

	public RegisterSignBean getRegisterSignBean() {
		return SignParams;
	}

	/**
	 * Default that only logs, so getLoginCallback is non-null before login is first called.
	 */
	private LoginCallback loginCallback = new LoginCallback() {
		@Override
		public void onError(String error) {
			Log.i(OtakuGames.class.getSimpleName(), "onError");
		}

		@Override
		public void onComplete(LoginBean loginBean) {
			Log.i(OtakuGames.class.getSimpleName(), "onComplete");
		}

		@Override
		public void onComplete(QuickLoginBean quickLoginBean) {
			Log.i(OtakuGames.class.getSimpleName(), "onComplete");
		}

		@Override
		public void onCancel() {
			Log.i(OtakuGames.class.getSimpleName(), "onCancel");
		}
	};

	public void login(LoginCallback loginCallback) {
		if (loginCallback == null) {
			throw new NullPointerException("login in LoginCallback is null!");
		}
		// Stored before the init check, so a failed call still replaces the previous callback.
		this.loginCallback = loginCallback;
		if (isInitSuccess) {
				Intent loginIntent = new Intent(ctx, AccountMainActivity.class);
				ctx.startActivity(loginIntent);
		} else {
			loginCallback.onError("未调用初始化或者初始化失败。");
		}
	}

	private void initAppId(Activity activity) {
		ApplicationInfo ai = getApplicationInfo(activity);

		Bundle metaData = ai.metaData;
		if (StringUtils.isBlank(appId)) {
			if (metaData != null) {
				// String.valueOf keeps numeric meta-data usable: a value the platform returns as
				// the Integer 12345 becomes "12345".
				Object object = metaData.get(OTAKU_APPID);
				this.appId = object == null ? null : String.valueOf(object);
			}
		}
	}

	private void initCid(Activity activity) {
		Map<String, String> configMap = getConfigFromAssets(activity);
		// Null when the key is absent or the asset could not be read.
		cid = configMap.get(CHANNEL);
	}

	public String getCid() {
		return cid;
	}

	public String getAppId() {
		return appId;
	}

	private void initGameConfig(Activity activity) {
		gameMap = getGameConfig(activity);
	}

	public Map<String, String> getGameConfigMap() {
		if(gameMap != null){
			// Unchecked cast of the entry for the current appId; null when there is none.
			return (Map<String, String>)gameMap.get(appId);
		}
		return null;
	}

	public String getLang(){
		String lang = "cn" ;
		if(gameMap != null){
			// A missing or empty "lang" falls back to "cn", as it does when gameMap is null.
			lang = (String)gameMap.get("lang");
			if(lang == null || TextUtils.isEmpty(lang)){
				lang = "cn";
			}
		}
		return lang ;
	}

	public String getSDKVersion(){
		// Returned when there is no config or the "sdkversion" value is blank.
		String ver = "1.0.0";
		if(gameMap != null){
			String version = (String)gameMap.get("sdkversion");
			if (!StringUtils.isBlank(version)) {
				ver = version;
			}
		}
		return ver ;
	}

	/**
	 * Each line is read as key=value, split at "="; a line without a value is skipped. On an IOException the entries read so far are
	 * returned, possibly none.
	 */
	private Map<String, String> getConfigFromAssets(Activity activity) {
		Map<String, String> result = new HashMap<String, String>();

		InputStream is = null;
		BufferedReader reader = null;
		String line;
		try {
			is = activity.getAssets().open("otakugames/config.properties");
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				// Splits on every "=", so the line "a=b=c" stores key "a" with value "b".
				String[] values = line.split("=");
				if (values.length > 1) {
					result.put(values[0], values[1]);
				}
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private Map<String, Object> getGameConfig(Activity activity){

		InputStream is = null;
		BufferedReader reader = null;

		// Returned unchanged, as an empty map, if opening or reading the asset throws an
		// IOException.
		Map<String,Object> map = new HashMap<String,Object>() ;

		try {
			is = activity.getAssets().open("otakugames/gcf.bin");
			// Sizes the buffer from available() and fills it with one read, then decodes it as
			// UTF-8 JSON into a map.
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			String configStr = new String(buffer, "utf-8");

			Gson gson = new Gson();
			Type type = new TypeToken<Map<String, Object>>() {}.getType();
			map = gson.fromJson(configStr, type);

			Log.d(TAG, "map = " + map.toString());

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	private ApplicationInfo getApplicationInfo(Activity activity) {
		ApplicationInfo ai = null;
		try {
			ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package lookup fails.
		return ai;
	}

	private String getVersionCode(Activity act) {
		String versionCode = null;

		PackageManager pmManager = act.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pmManager.getPackageInfo(act.getPackageName(), 0);
			// The int version code becomes a string, e.g. 7 becomes "7".
			versionCode = packageInfo.versionCode + "";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Activity getActivity() {
		return ctx;
	}

	public void setActivity(Activity act) {
		this.ctx = act;
	}

	/**
	 * 弹出提示对话框，确认后打开url
	 */
	public void openDailog(String title, String content, final String url) {
		// Builds the dialog on the stored Activity. Confirm opens the url with ACTION_VIEW, and
		// cancel only dismisses.
		SweetAlertDialog successDialog = new SweetAlertDialog(getInstence().getActivity(), SweetAlertDialog.NORMAL_TYPE)
				.setTitleText(title)
				.setContentText(content)
				.setConfirmText(ResManager.getString("qlxc_confirm"))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						getInstence().getActivity().startActivity(intent);
					}
				})
				.setCancelText(ResManager.getString("qlxc_cancel"))
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				})
				.showCancelButton(true);
		successDialog.show();
	}

	/**
	 * 获取登录用户信息
	 */
	public LoginBean getLoginUser() {
		return loginUser;
	}

	/**
	 * 设置登录用户的bean
	 */
	public void setLoginUser(LoginBean loginUser) {
		this.loginUser = loginUser;
	}

	/**
	 * 账号登录成功接口回调函数
	 */
	public void userLoginSuccess() {
		// Reports the stored user through the LoginBean overload of the stored callback; with no
		// user set, reports a cancel instead.
		if (null != loginUser) {
			// 通过登录回调回传登录用户
			loginCallback.onComplete(loginUser);
		} else {
			loginCallback.onCancel();
		}
	}

	public interface LoginCallback {

		public void onError(String error);

		public void onComplete(LoginBean loginBean);

		public void onComplete(QuickLoginBean quickLoginBean);

		public void onCancel();
	}

	public interface PayCallback {

		public void onError(String error);

		public void onComplete(CpPayParamsBean cpPayParamsBean);

		public void onCancel();
	}

	public interface LogoutCallback {

		public void onLogout(int code, String error);
	}

	public interface UpdateCallback {
		void onError(String code, String error);
	}

	public interface InitCallback {
		void onInitSuccess();
		void onInitFailed(int code, String error);
	}


	public boolean isLogin() {
		// True only when setLogined(true) has been called and a user has been set; logout clears
		// the flag.
		return login && loginUser != null;
	}

	public void setLogined(boolean login) {
		this.login = login;
	}

	private boolean login = false;

	/**
	 * The permission flow uses it to learn whether the requested permissions were granted.
	 */
	public interface IRequestPermission {
		void onRequestPermission(boolean isRequest);
	}

	/**
	 * OGSDK picks the value from its landscape flag, and init stores it for getOrientation.
	 */
	public enum Orientation {
		/**
		 * 横屏
		 **/
		Horizontal,
		/**
		 * 竖屏
		 **/
		Vertical
	}

}
