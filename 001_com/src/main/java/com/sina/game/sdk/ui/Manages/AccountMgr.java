/*
 * Keeps the list of saved user accounts in an XML file, config1.otaku in the OtakuGames folder,
 * through XmlUtil, with a static in-memory cache. getAccount fills the cache from the file. Both
 * saveAccount overloads rewrite the whole file and then clear the cache, so the next read reloads
 * it. importOutTimeMode moves an account from an older JSON config file into the XML list. The
 * static to* helpers copy fields from network result objects into the beans the login flow hands
 * back.
 */
package com.sina.game.sdk.ui.Manages;

import android.text.TextUtils;

import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.json.UserAccountBean;
import com.sina.game.sdk.network.bean.params.LoginParams;
import com.sina.game.sdk.network.bean.result.BindAccountResult;
import com.sina.game.sdk.network.bean.result.LoginResult;
import com.sina.game.sdk.network.bean.result.QuickLoginResult;
import com.sina.game.sdk.network.bean.result.QuickRegResult;
import com.sina.game.sdk.network.bean.result.RegisterAccountResult;
import com.sina.game.sdk.network.bean.result.SnSLoginResult;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户的一些数据保存,读取的操作管理
 */
public class AccountMgr {

	public static final String TYPE_SUPER_USER = "TYPE_SUPER_USER";
	public static final String TYPE_GUEST = "TYPE_GUEST";
	/**
	 * Cache for getAccount. null means the file has not been read since the last write.
	 */
	private static List<UserAccountBean> mUsers;

	/**
	 * Keys read from the legacy JSON. appid, idfa and uuid have no branch in setUserAccountValue,
	 * so they are read but never stored.
	 */
	private static String[] outTimeInfo = new String[] { "username", "password", "appid", "idfa", "uuid", "token",
			"nickname", "tourname", "userId", "isBindMobile", "loginType", "sign", "tokenExpire" };

	/**
	 * Appends one account unless an account with the same userId is already saved. getAccount runs
	 * before createOutStream because opening a FileOutputStream truncates the file, and the list
	 * has to be loaded first.
	 */
	public static synchronized void saveAccount(UserAccountBean user) {
		List<UserAccountBean> allUser = getAccount();
		if (containsAccount(user, allUser)) {
			return;
		}
		File file = createXml();
		OutputStream out = createOutStream(file);
		try {
			// When the cache was filled, allUser is the cached list itself, so this add changes it
			// in place until mUsers is cleared below.
			allUser.add(user);
			XmlUtil.writeToXml(allUser, out);
			mUsers = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean containsAccount(UserAccountBean currentUser, List<UserAccountBean> users) {
		for (UserAccountBean userAccount : users) {
			if (equalsAccount(userAccount, currentUser)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Two accounts match only if both are non-null with non-empty userIds that are equal. An
	 * account with an empty id never matches, so it is always appended.
	 */
	private static boolean equalsAccount(UserAccountBean userAccount, UserAccountBean currentUser) {
		return !isEmpty(userAccount) && !isEmpty(currentUser)
				&& userAccount.getUserId().equals(currentUser.getUserId());
	}

	private static boolean isEmpty(UserAccountBean currentUser) {
		return currentUser == null || TextUtils.isEmpty(currentUser.getUserId());
	}

	private static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	/**
	 * Replaces the stored list with exactly the given users.
	 */
	public static synchronized void saveAccount(List<UserAccountBean> users) {
		File file = createXml();
		OutputStream out = createOutStream(file);
		try {
			XmlUtil.writeToXml(users, out);
			mUsers = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing and cannot be created.
	 */
	private static File createXml() {
		File file = FileUtil.getFileInSDCard("config1.otaku", "OtakuGames");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}

	/**
	 * Returns null when the file cannot be opened. An existing file is truncated on open.
	 */
	private static OutputStream createOutStream(File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Returns the cached list when there is one. If reading fails, mUsers keeps its previous
	 * value, which is null here, so a later call tries the file again.
	 */
	public static synchronized List<UserAccountBean> getAccount() {
		if (mUsers != null) {
			return mUsers;
		}
		File file = createXml();
		InputStream in = createInStream(file);
		try {
			mUsers = XmlUtil.readFromXml(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUsers;
	}

	public static InputStream createInStream(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * Runs the result of getOutTimeObj through the duplicate check in
	 * saveAccount(UserAccountBean).
	 */
	public static void importOutTimeMode() {
		saveAccount(getOutTimeObj());

	}

	/**
	 * 从旧版配置文件读取老版本的用户
	 * 
	 * @return
	 */
	private static UserAccountBean getOutTimeObj() {
		// An empty or absent legacy file, or unparsable JSON, gives null. A key that is missing or
		// JSON null is skipped, so the matching bean field stays unset.
		String json = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
		if (!isEmpty(json)) {
			UserAccountBean user = new UserAccountBean();
			try {
				JSONObject obj = new JSONObject(json);
				for (int i = 0; i < outTimeInfo.length; i++) {
					String key = outTimeInfo[i];
					String info = getJsonText(obj, key);
					if (!isEmpty(info)) {
						setUserAccountValue(key, info, user);
					}
				}
				return user;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Each key is checked against every name. JSON loginType is stored as the bean's type, and
	 * keys with no matching branch are ignored.
	 */
	private static void setUserAccountValue(String key, String info, UserAccountBean user) {
		if (key.equals("username")) {
			user.setUsername(info);
		}
		if (key.equals("password")) {
			user.setPassword(info);
		}
		if (key.equals("token")) {
			user.setToken(info);
		}
		if (key.equals("nickname")) {
			user.setNickname(info);
		}
		if (key.equals("tourname")) {
			user.setTourname(info);
		}
		if (key.equals("userId")) {
			user.setUserId(info);
		}
		if (key.equals("isBindMobile")) {
			user.setIsBindMobile(info);
		}
		if (key.equals("loginType")) {
			user.setType(info);
		}
		if (key.equals("sign")) {
			user.setSign(info);
		}
		if (key.equals("tokenExpire")) {
			user.setTokenExpire(info);
		}

	}

	private static String getJsonText(JSONObject obj, String key) {
		// isNull is true both for a missing key and for an explicit JSON null, and both return
		// null.
		boolean isNull = obj.isNull(key);
		String info = null;
		if (!isNull) {
			try {
				info = obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * True only when the type equals TYPE_SUPER_USER. A null user gives false.
	 */
	public static boolean getAccountType(UserAccountBean user) {
		if (user == null) {
			return false;
		}
		return user.getType().equals(TYPE_SUPER_USER);
	}

	/**
	 * Builds the account to store after a regular login. The password comes from the request
	 * params, the other fields from the result, and the type is always TYPE_SUPER_USER.
	 */
	public static UserAccountBean toUserAccountBean(LoginResult result, LoginParams param) {
		UserAccountBean user = new UserAccountBean();
		user.setToken(result.getToken());
		user.setPassword(param.getPassword());
		user.setSign(result.getSign());
		user.setType(TYPE_SUPER_USER);
		user.setIsBindMobile(result.getIsBindMobile());
		user.setNickname(result.getNickname());
		user.setTourname(result.getTourname());
		user.setUserId(result.getUserId());
		user.setTokenExpire(result.getTokenExpire());
		return user;
	}

	/**
	 * Of these converters, only this one copies the sandbox flag.
	 */
	public static LoginBean toLoginBean(LoginResult result) {
		LoginBean user = new LoginBean();
		user.setErrorCode(result.getErrorCode());
		user.setErrorMessage(result.getErrorMessage());
		user.setUserId(result.getUserId());
		user.setIsBindMobile(result.getIsBindMobile());
		user.setToken(result.getToken());
		user.setTokenExpire(result.getTokenExpire());
		user.setNickname(result.getNickname());
		user.setTourname(result.getTourname());
		user.setSign(result.getSign());
		user.setSandbox(result.isSandbox());
		return user;
	}

	/**
	 * Copies only the error fields, userId, token and token expiry. The nickname, tourname, sign
	 * and bind state stay unset.
	 */
	public static QuickLoginBean toLoginBean(SnSLoginResult result) {
		QuickLoginBean user = new QuickLoginBean();
		user.setErrorCode(result.getErrorCode());
		user.setErrorMessage(result.getErrorMessage());
		user.setUserId(result.getUserId());
		user.setToken(result.getToken());
		user.setTokenExpire(result.getTokenExpire());
		return user;
	}

	public static LoginBean toLoginBean(BindAccountResult result) {
		LoginBean user = new LoginBean();
		user.setErrorCode(result.getErrorCode());
		user.setErrorMessage(result.getErrorMessage());
		user.setUserId(result.getUserId());
		user.setIsBindMobile(result.getIsBindMobile());
		user.setToken(result.getToken());
		user.setTokenExpire(result.getTokenExpire());
		user.setNickname(result.getNickname());
		user.setTourname(result.getTourname());
		user.setSign(result.getSign());
		return user;
	}

	/**
	 * Copies no isBindMobile value, unlike the LoginResult and BindAccountResult versions.
	 */
	public static LoginBean toLoginBean(RegisterAccountResult result) {
		LoginBean user = new LoginBean();
		user.setErrorCode(result.getErrorCode());
		user.setErrorMessage(result.getErrorMessage());
		user.setUserId(result.getUserId());
		user.setToken(result.getToken());
		user.setTokenExpire(result.getTokenExpire());
		user.setNickname(result.getNickname());
		user.setTourname(result.getTourname());
		user.setSign(result.getSign());
		return user;
	}

	/**
	 * Copies no isBindMobile value, unlike the QuickLoginResult version below.
	 */
	public static QuickLoginBean toQuickLoginBean(QuickRegResult result) {
		QuickLoginBean user = new QuickLoginBean();
		user.setNickname(result.getNickname());
		user.setSign(result.getSign());
		user.setTourname(result.getTourname());
		user.setTokenExpire(result.getTokenExpire());
		user.setErrorCode(result.getErrorCode());
		user.setErrorMessage(result.getErrorMessage());
		user.setUserId(result.getUserId());
		user.setToken(result.getToken());
		return user;
	}

	public static QuickLoginBean toQuickLoginBean(QuickLoginResult result) {
		QuickLoginBean user = new QuickLoginBean();
		user.setErrorCode(result.getErrorCode());
		user.setErrorMessage(result.getErrorMessage());
		user.setUserId(result.getUserId());
		user.setIsBindMobile(result.getIsBindMobile());
		user.setToken(result.getToken());
		user.setTokenExpire(result.getTokenExpire());
		user.setNickname(result.getNickname());
		user.setTourname(result.getTourname());
		user.setSign(result.getSign());
		return user;
	}

}
