/*
 * Groups integer status codes by area as constants in nested classes: registration, login per
 * channel, Alipay payment, the WeiYouXi flow, network progress, exceptions and backend interface
 * types. Every field is a compile-time constant, so code that uses one has the value copied in and
 * must be recompiled after a change.
 */
package com.sina.game.sdk.util;

public class StatusUtil {

	public final class Regiter {
		// 注册成功
		public final static int regiter_succeed = 60;
		// 注册失败
		public final static int regiter_fail = 61;
	}

	/**
	 * Login results are split by channel, with Sina in the 40s and WeiYouXi in the 50s, so their
	 * codes stay distinct.
	 */
	public final class Login {
		// 本地登陆信息
		public final class WeiYouXi {
			// 我游戏，登陆成功
			public final static int login_succeed = 50;
			// 我游戏，登陆取消
			public final static int login_cancel = 51;
			// 我游戏，登陆失败
			public final static int login_err = 53;
		}

		public final class Sina {
			// 新浪，登陆成功
			public final static int login_succeed = 40;
			// 新浪，登陆取消
			public final static int login_cancel = 41;
			// 新浪，登陆失败
			public final static int login_err = 42;
		}
	}

	public final static class Pay {
		public final static class Ailpay {
			// 支付宝，支付演示（后台生成数据）
			public final static int pay_sdk = 30;
			// 支付宝，支付演示（后台支付宝legatee 进行 post交互）
			public final static int pay_wap = 31;
			// 支付宝，支付演示（服务器反馈状态）
			public final static int pay_web_status = 32;
			// 支付宝，支付演示（支付宝返回状态）
			public final static int pay_ailpay_status = 33;
			// 支付宝，后台与用户交互（需要提示用户成功or失败，or其他）
			public final static int pay_user_status = 34;
		}
	}

	/**
	 * Distinct from Login.WeiYouXi: its login codes (72 to 80) differ from that class's 50, 51 and
	 * 53.
	 */
	public class WeiYouXi {
		// 我游戏相关支付状态
		public final static int pay_status = 73;
		// 我游戏相关支付成功
		public final static int pay_success = 76;
		// 我游戏相关支付失败
		public final static int pay_fail = 77;
		// 我游戏相关支付取消
		public final static int pay_cancel = 81;
		// 我游戏相关登录验证完成，可以点击登陆
		public final static int login_identifying = 72;
		// 我游戏相关已登录
		public final static int login_success = 74;
		// 我游戏相关登录参数失败
		public final static int login_fail = 75;
		// 我游戏相关登录参数逾期
		public final static int login_change = 80;
		// 我游戏相关登录参数验证成功
		public final static int login_identifying_success = 78;
		// 我游戏相关登录参数验证失败
		public final static int login_identifying_fail = 79;

	}

	public final class ErrorCode {
		public final static int errorCode_succeed = 0;
	}

	/***
	 * 网络获取数据的状态
	 */
	public class Network {
		// 开始
		public final static int start = 22;
		// 结束
		public final static int end = 23;
		// 成功
		public final static int succeed = 20;
		// 失败
		public final static int fail = 21;
	}

	/***
	 * 异常的回调
	 */
	public class Exception {
		/**
		 * Inside StatusUtil the bare name Exception means this nested class, not
		 * java.lang.Exception.
		 */
		public final static int network_err = 10;
		public final static int io_err = 11;
	}

	/**
	 * 后台接口
	 */
	public final class URLStye {

		/**
		 * These values restart at 1, so 10 and 11 equal Exception.network_err and io_err, and a
		 * switch mixing both groups cannot tell them apart.
		 */
		public final static int pay_orderID = 1;

		public final static int pay_orderID_status = 2;

		public final static int auto_regiter = 3;

		public final static int user_regiter = 4;

		public final static int user_login = 5;

		public final static int weibo_login = 6;

		public final static int weibo_phone_bind = 7;

		public final static int weibo_web_bind = 8;

		public final static int weibo_phone_bind_status = 9;

		public final static int pay_select_totalFee = 10;

		public final static int pay_wap_ailpay = 11;

		public final static int pay_close = 12;

	}
}
