/*
 * Holds the string keys under which account, token, login and device values are stored, so every
 * reader and writer spells each key the same way. It has only public static final String constants
 * and no state or behavior.
 */
package com.sina.game.sdk.util;

/** 
* @ClassName: AccountConstant 
* @Description: TODO(SDK配置文件信息静态属性) 
*/
public class AccountConstant {
	

	/**
	 * 平台用户名 
	 */
	public static final String USER_NAME = "username";
	
	/**
	 * 平台用户id
	 */
	public static final String USERID = "userId";

	/**
	 *平台用户Token
	 */
	public static final String TOKEN = "token";

	/**
	 * Token 到期时间 
	 */
	public static final String TOKENEXPIRE = "tokenExpire";

	/**
	 * 平台用户是否绑定过手机 
	 */
	public static final String ISBINDMOBILE = "isBindMobile";
	
	/**
	 * 是否沙盒状态
	 */
	public static final String ISSANDBOX = "isSandbox";
	
	
	public static final String TOURNAME = "tourname";

	/**
	 * 应用App 表示
	 */
	public static final String APP_ID = "appid";
	
	/**
	 * 广告商提供的唯一识别标志
	 */
	public static final String IDFA = "idfa";
	
	/**
	 * 游戏自有账号uuid
	 */
	public static final String UUID = "uuid";
	
	/**
	 * 用户登录类型
	 */
	public static final String LOGINTYPE = "loginType";
	
	public static final String SIGN = "sign";
	
	public static final String PASSWORD = "password";
	
	/**
	 * 第三方用户昵称 
	 */
	public static final String NICKNAME = "nickname";

}
