/*
 * Demo activity that drives the SDK singleton from buttons: onClick sends each button id to init,
 * login, pay, update check, logout, screen orientation or opening a browser page. The login
 * callback keeps the returned uid, token and nickname in fields, and sets isfastlogin to tell a
 * LoginBean result from a QuickLoginBean result. The pay callback posts each result to the UI
 * thread before writing it to the EditText. The update callback starts a login after its error
 * toast. init must run from onCreate before any callback writes to et.
 */
package com.sina.game.sdk.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.milevo.SK10478.R;
import com.sina.game.sdk.OGSDK;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.CpPayParamsBean;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.MD5Util;

import java.util.List;

public class MainActivity2 extends Activity {
	private OGSDK SDK;

	private EditText et;
	private OtakuGames.Orientation orientation = OtakuGames.Orientation.Horizontal;

	/**
	 * Computed once when the activity is constructed, so every pay click on the same instance
	 * sends the same order id.
	 */
	private String orderId = String.valueOf(System.currentTimeMillis());

	private String gameGoodsId = "1";

	private String goodsNum = "1";

	private String goodsPrice = "0.01";

	private String goodsAmount = "0.01";

	private String ServerId = "1";

	private String appKey = "100001";

	private String appSecret;

	private String sign = "123456789";

	private String extra = "充值980水晶_test";

	private String goodsDesc = "首次额外赠送同等数量水晶_test";

	private String goodsName = "测试商品_Test";

	private String uid;

	private boolean isfastlogin;

	protected String token;

	protected String username;

	/**
	 * Stores the session of the last login. isfastlogin is false after a regular LoginBean and
	 * true after a QuickLoginBean.
	 */
	private OtakuGames.LoginCallback loginCallback = new OtakuGames.LoginCallback() {

		@Override
		public void onError(String msg) {
			et.setText("error:" + msg);
		}

		@Override
		public void onComplete(LoginBean loginBean) {
			System.out.println("LoginBean::" + loginBean.toString());
			// uid, token and username are overwritten on each successful login and are not cleared
			// on error or cancel.
			uid = loginBean.getUserId();
			et.setText("success:" + loginBean.toString());
			token = loginBean.getToken();
			username = loginBean.getNickname();
			isfastlogin = false;
		}

		@Override
		public void onComplete(QuickLoginBean loginBean) {
			System.out.println("QuickLoginBean::" + loginBean.toString());
			uid = loginBean.getUserId();
			et.setText("success:" + loginBean.toString());
			token = loginBean.getToken();
			username = loginBean.getNickname();
			isfastlogin = true;
		}

		@Override
		public void onCancel() {
			et.setText("onCancel");
		}
	};

	/**
	 * Each branch goes through runOnUiThread before touching et, so these callbacks may run off
	 * the main thread.
	 */
	private OtakuGames.PayCallback payCallback = new OtakuGames.PayCallback() {

		@Override
		public void onError(final String msg) {
			Log.e(TAG, "pay error: " + msg);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					et.setText("error:" + msg);
				}
			});
		}

		@Override
		public void onComplete(final CpPayParamsBean params) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					et.setText("success:" + params.toString());
				}
			});

		}

		@Override
		public void onCancel() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					et.setText("onCancel");
				}
			});
		}
	};

	private OtakuGames.UpdateCallback updateCallback = new OtakuGames.UpdateCallback() {
		@Override
		public void onError(String code, String error) {
			// The toast is shown on any error reported by the update check, and a login starts
			// right after, so the update button also leads into login.
			Toast.makeText(MainActivity2.this, "暂时无更新", Toast.LENGTH_LONG).show();
			SDK.login(loginCallback);
		}

	};

	/**
	 * Declared after the callbacks that use it. This works because they read it only when they
	 * run, and by then field initialisation is done.
	 */
	private String TAG = "Main Activity";

	/**
	 * shows text messages in the edit box
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled, and its obj must be a String or the cast throws. Every
			// other code is ignored.
			switch (msg.what) {
			case 0:
				String response = (String) (msg.obj);
				// update status
				et.setText(response);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		// SDK must be assigned before any click, because every branch of onClick except
		// orientation and browser dereferences it.
		SDK = OGSDK.getInstence();
		init();
	}

	private void init() {
		et = (EditText) findViewById(R.id.demo_et);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than landscape, including undefined, shows the second toast.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Toast.makeText(this, "横屏模式", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "竖屏模式", Toast.LENGTH_LONG).show();
		}

	}

	public void onClick(View v) {
		int id = v.getId();
		if (R.id.demo_init == id) {
			// The second argument is passed as false. A failed init is ignored, so nothing shows
			// when it fails.
			SDK.init(this, false, new OtakuGames.InitCallback() {

				@Override
				public void onInitSuccess() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity2.this, "sdk init success", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onInitFailed(int code, String error) {
				}

			});
		} else if (R.id.demo_login == id) {

			SDK.login(loginCallback);
		} else if (R.id.demo_pay == id) {
			SDK.pay(orderId, gameGoodsId, goodsNum, goodsPrice, goodsAmount, ServerId, extra, goodsDesc, goodsName,
					payCallback);
		} else if (R.id.demo_install == id) {
			SDK.updateAPK(this, updateCallback);
		} else if (R.id.demo_horizontal == id) {
			orientation = OtakuGames.Orientation.Horizontal;
			// Orientation is set on the OtakuGames singleton rather than through SDK, and the
			// field keeps the last choice.
			OtakuGames.getInstence().setOrientation(orientation);
		} else if (R.id.demo_vertical == id) {
			orientation = OtakuGames.Orientation.Vertical;
			OtakuGames.getInstence().setOrientation(orientation);
		} else if (R.id.demo_chat == id) {
			SDK.logout(this, new OtakuGames.LogoutCallback() {
				@Override
				public void onLogout(int code, String error) {

				}
			});
		} else if (R.id.demo_dailog == id) {
			String browserPackage = OtakuGames.BROWSER_PACKAGE_NAME;
			// Putting "".equals first means a null package name gets past the first test without
			// throwing, and the null check still catches it.
			if ("".equals(browserPackage) || browserPackage == null) {
				Toast.makeText(this, "请确认手机装有浏览器！", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://login.gameportal.example/upwd");
				intent.setData(content_url);
				// An explicit component is set, so the URL opens only in the browser class named
				// by the SDK constants and no chooser is shown.
				intent.setClassName(browserPackage, OtakuGames.BROWSER_CLASS_NAME);
				startActivity(intent);
			}
		}
	}

	/**
	 * Resolves activities that can VIEW an http URI with the BROWSABLE category. It returns the
	 * ActivityInfo of the first match, or null when there are none. The first two matches are
	 * printed for inspection.
	 */
	public static ActivityInfo getBrowserApp(Context context) {
		ActivityInfo ainfo = null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		Uri uri = Uri.parse("http://");
		intent.setDataAndType(uri, null);
		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (resolveinfoList.size() > 0) {
			ainfo = resolveinfoList.get(0).activityInfo;
			String packageName = resolveinfoList.get(0).activityInfo.packageName;
			String name = resolveinfoList.get(0).activityInfo.name;
			System.out.println("packageName:" + packageName + ";" + "className:" + name);
			if (resolveinfoList.size() > 1) {
				String packageNames = resolveinfoList.get(1).activityInfo.packageName;
				String names = resolveinfoList.get(1).activityInfo.name;
				System.out.println("packageNames:" + packageNames + ";" + "classNames:" + names);
			}
		}

		return ainfo;
	}

	public void openDailog() {
		new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Are you sure?")
				.setContentText("Won't be able to recover this file!").setConfirmText("Yes,delete it!")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).show();
	}

	public void openDailog3() {
		new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("警告")
				.setContentText("抵制不良游戏，拒绝盗版游戏。\n注意自我保护，谨防受骗上当。\n适度游戏益脑，沉迷游戏伤身。\n合理安排时间，享受健康生活。")
				.setConfirmText("继续登陆").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).show();
	}

	public void openDailog2() {
		new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Are you sure?")
				.setContentText("Won't be able to recover this file!").setConfirmText("确认")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).setCancelText("取消").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).showCancelButton(true).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The parameters are concatenated in a different order than they are declared. For order_uid
	 * "42", amount "0.01", order_id "7", srvkey "1", appkey "100001" and secret "s", the hashed
	 * string is "7|100001|1|42|0.01|s".
	 */
	public String getSign(String order_uid, String amount, String order_id, String srvkey, String appkey,
			String secret) {
		StringBuffer sb = new StringBuffer();
		sb.append(order_id).append("|").append(appkey).append("|").append(srvkey).append("|").append(order_uid)
				.append("|").append(amount).append("|").append(secret);
		return MD5Util.encrypt(sb.toString());
	}
}
