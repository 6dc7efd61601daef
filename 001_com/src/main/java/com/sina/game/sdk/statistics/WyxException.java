/*
 * A checked exception for login and registration failures that carries a string error code
 * alongside its message. errorCode starts as UNKONWEN_ERORR ("-1"), and neither constructor
 * changes it. getErrorCode therefore returns "-1" unless a subclass or code in the same package
 * assigns the protected field.
 */
package com.sina.game.sdk.statistics;

/**
 * 
 * 该类描述的是用户登录异常信息
 * 
 * @title WyxException
 * 
 */
public class WyxException extends Exception {
	private static final long serialVersionUID = 1L;

	// 定义错误常量
	public static final String UNKONWEN_ERORR = "-1"; // 未知错误

	public static final String CONNECTED_ERORR = "-1001";// 连接超时

	public static final String PARSE_ERORR = "-1002";// 解析错误

	public static final String PRE_LOGIN_ERROR = "-40001";

	public static final String REAL_LOGIN_ERROR = "-40002";

	public static final String SECURITY_CODE_GENERATE_ERROR = "-40003";

	public static final String SECURITY_CODE_INPUT_ERROR = "-40004";

	public static final String CHECK_LOGIN_TOKEN_ERROR = "-40005";

	public static final String PHONE_REGISTER_ERROR = "-40006";

	public static final String PHONE_REGISTER_ERROR_BINDING_WEIBO = "-40007";

	public static final String EMAIL_REGISTER_ERROR = "-40008";
	
	public static final String PHONE_REGISTER_VERIFY_ERROR = "-40009";

	// 错误代码
	protected String errorCode = UNKONWEN_ERORR;

	public WyxException(String message) {
		super(message);
	}

	public WyxException(String message, Exception cause) {
		super(message, cause);
	}

	public String getErrorCode() {
		return errorCode;
	}
}
