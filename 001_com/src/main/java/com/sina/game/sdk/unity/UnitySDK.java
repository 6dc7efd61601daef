/*
 * Bridges calls from Unity game scripts to the OtakuGames singleton and reports results back to
 * Unity through UnityPlayer.UnitySendMessage. Init, login, update and pay are posted to the main
 * looper before they reach the SDK. The login, update and pay outcomes are wrapped by toJson into
 * a small JSON object and sent to a fixed game object and method, with code 0 for success, 1 for
 * failure and 3 for cancel. getChannelId is the exception: it replies at once, on the calling
 * thread, with the raw channel string.
 */
package com.sina.game.sdk.unity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.CpPayParamsBean;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.ResManager;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class UnitySDK
{
  private static final String TAG = UnitySDK.class.getSimpleName();
  private static final String INIT = "init";
  private static final String LOGIN = "login";
  private static final String PAY = "pay";
  private static final String UPDATE = "update";
  /**
   * Fetched once in the constructor and shared by init, login and pay.
   */
  private OtakuGames SDK;
  private static final String UnityForAndroid = "LoginUIManager";
  private static final String Unity_Class_Upadate = "UpdateManager";
  private static final String Unity_Class_Channel = "UIRoot";
  private static final String Unity_Method_Update = "UpdateCallback";
  private static final String Unity_Method_Channel = "GetChannelIdCallback";
  private static final String Unity_Method = "SDKLoginCallback";
  private static final String PayForPlatformManager = "PayForPlatformManager";
  private static final String Unity_Method_Pay = "PayCallBack";
  private static final int SUCCESS = 0;
  private static final int FAILED = 1;
  private static final int CANCEL = 3;

  public UnitySDK()
  {
    this.SDK = OtakuGames.getInstence();
  }

  public void init(final Activity activity, final boolean orientation, final OtakuGames.InitCallback initCallback)
  {
    Log.i(TAG, "init");
    // Posting to the main looper runs SDK init on the UI thread whatever thread Unity calls from,
    // so this method returns before init has run; the outcome arrives only through initCallback.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        // true selects Horizontal and false selects Vertical.
        if (orientation) {
          System.out.println("init------------------");
          UnitySDK.this.SDK.init(activity, OtakuGames.Orientation.Horizontal, initCallback);
        } else {
          System.out.println("init+++++++++++++++++++");
          UnitySDK.this.SDK.init(activity, OtakuGames.Orientation.Vertical, initCallback);
        }
      }
    });
  }

  /**
   * Every outcome goes to LoginUIManager.SDKLoginCallback, and the code in the JSON tells Unity
   * which case happened.
   */
  private OtakuGames.LoginCallback loginCallback = new OtakuGames.LoginCallback()
  {
    public void onError(String message) {
      Log.i(UnitySDK.TAG, "LoginCallback.onError");
      UnityPlayer.UnitySendMessage("LoginUIManager", "SDKLoginCallback", UnitySDK.this.toJson(FAILED, message));
    }

    public void onComplete(LoginBean loginBean) {
      Log.i(UnitySDK.TAG, "LoginCallback.onComplete  return LoginBean");
      // The shared singleton's isFastLogin records which login path completed last: false here,
      // true for QuickLoginBean. It is set before the message is sent.
      OtakuGames.getInstence().isFastLogin = false;
      // Only the error code string "0" counts as success; any other value sends the whole
      // serialized bean in the error field instead of the message field.
      if (loginBean.getErrorCode().equals("0")) {
        UnityPlayer.UnitySendMessage("LoginUIManager", "SDKLoginCallback", UnitySDK.this.toJson(SUCCESS, new Gson().toJson(loginBean)));
      } else {
        UnityPlayer.UnitySendMessage("LoginUIManager", "SDKLoginCallback", UnitySDK.this.toJson(FAILED, new Gson().toJson(loginBean)));
      }
    }

    public void onComplete(QuickLoginBean quickLoginBean) {
      Log.i(UnitySDK.TAG, "LoginCallback.onComplete return QuickLoginBean");
      OtakuGames.getInstence().isFastLogin = true;
      if (quickLoginBean.getErrorCode().equals("0"))
        UnityPlayer.UnitySendMessage("LoginUIManager", "SDKLoginCallback", UnitySDK.this.toJson(SUCCESS, new Gson().toJson(quickLoginBean)));
      else
        UnityPlayer.UnitySendMessage("LoginUIManager", "SDKLoginCallback", UnitySDK.this.toJson(FAILED, new Gson().toJson(quickLoginBean)));
    }

    public void onCancel()
    {
      Log.i(UnitySDK.TAG, "LoginCallback.onCancel");
      // The null message is ignored, because toJson fills a fixed cancel text for code 3.
      UnityPlayer.UnitySendMessage("LoginUIManager", "SDKLoginCallback", UnitySDK.this.toJson(CANCEL, null));
    }
  };

  /**
   * Shows a long toast only for code "5", and not when the activity is finishing.
   * TextUtils.equals accepts a null code.
   */
  private static void Taost(final String code, final Activity act)
  {
    if (TextUtils.equals(code, "5")) {
      if (!act.isFinishing())
        act.runOnUiThread(new Runnable() {
          public void run() {
            Toast.makeText(act, ResManager.string("qlxc_pay_restart_game"), Toast.LENGTH_LONG).show();
          }
        });
    }
  }

  public void login()
  {
    Log.i(TAG, "login");
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        UnitySDK.this.SDK.login(UnitySDK.this.loginCallback);
      }
    });
  }

  public void getChannelId(Activity context)
  {
    String channel = OtakuGames.getInstence().getCid();
    System.out.println("channel--------------" + channel);
    // The channel id is sent as a plain string, not wrapped by toJson.
    UnityPlayer.UnitySendMessage("UIRoot", "GetChannelIdCallback", channel);
    System.out.println("channel++++++++++++++" + channel);
  }

  public void updateVersion(final Activity activity)
  {
    Log.i(TAG, "update");
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        // Only an error handler is supplied; its code first goes to Taost, so code "5" also shows
        // the restart toast, and then the message is sent to UpdateManager.UpdateCallback as a
        // failure.
        OtakuGames.getInstence().updateAPK(activity, new OtakuGames.UpdateCallback() {
          public void onError(String code, String message) {
            UnitySDK.Taost(code, activity);
            UnityPlayer.UnitySendMessage("UpdateManager", "UpdateCallback", UnitySDK.this.toJson(FAILED, message)); } } );
      }
    });
  }
  private OtakuGames.PayCallback payCallback = new OtakuGames.PayCallback()
  {
    public void onError(String code) {
      Log.e("sinapay", "unity onError start");
      // The code is Gson-encoded before wrapping, so a code 2 arrives inside the error field as
      // the quoted JSON string "2".
      UnityPlayer.UnitySendMessage("PayForPlatformManager", "PayCallBack", UnitySDK.this.toJson(FAILED, new Gson().toJson(code)));
      Log.e("sinapay", "unity onError end");
    }

    public void onComplete(final CpPayParamsBean params)
    {
      Log.e("sinapay", "unity onComplete start");
      Log.e("sinapay", "toJson(SUCCESS,  new Gson().toJson(params))" + UnitySDK.this.toJson(SUCCESS, new Gson().toJson(params)));
      // Unlike onError and onCancel, which send on whichever thread calls them, success is posted
      // to the main looper before the message goes to Unity.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
          UnityPlayer.UnitySendMessage("PayForPlatformManager", "PayCallBack", UnitySDK.this.toJson(SUCCESS, new Gson().toJson(params)));
        } } );
      Log.e("sinapay", "unity onComplete end");
    }

    public void onCancel() {
      Log.e("sinapay", "unity onCancel start");
      // The "cancel" text is dropped by toJson, so pay cancellations carry the same fixed
      // login-cancel text as login does.
      UnityPlayer.UnitySendMessage("PayForPlatformManager", "PayCallBack", UnitySDK.this.toJson(CANCEL, "cancel"));
      Log.e("sinapay", "unity onCancel end");
    }
  };

  /**
   * All nine values are strings passed to the SDK unchanged and in the same order; the result
   * comes back only through payCallback.
   */
  public void pay(final String orderId, final String gameGoodsId, final String goodsNum, final String goodsPrice, final String goodsAmount, final String serverId, final String extra, final String goodsDesc, final String goodsName) {
    Log.i(TAG, "pay");
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        Log.i(UnitySDK.TAG, orderId + ";" + gameGoodsId + ";" + goodsNum + ";" + goodsPrice + ";" + goodsAmount + ";" + serverId + ";" + extra + ";" + goodsDesc + ";" + goodsName);
        UnitySDK.this.SDK.pay(orderId, gameGoodsId, goodsNum, goodsPrice, goodsAmount, serverId, extra, goodsDesc, goodsName, UnitySDK.this.payCallback);
      }
    });
  }

  public void startIm(Activity activity)
  {
  }

  public void getOfflineMessageCount(Activity act)
  {
  }

  /**
   * Reads config.otaku from the OtakuGames directory via FileUtil and parses it as a flat
   * string-to-string map.
   */
  private Map<String, String> getAccountInfo(){
    String accountFile = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
    return getMap(accountFile);
  }

  private Map<String, String> getMap(String accountFile) {
    Gson gson = new Gson();
    // The anonymous TypeToken subclass keeps the Map<String,String> type at runtime for Gson; a
    // null or empty input gives a null map.
    return gson.fromJson(accountFile, new TypeToken<Map<String,String>>(){}.getType());
  }

  /**
   * Example: toJson(0, "x") yields {"code":0,"message":"x"}; Gson leaves out the null fields by
   * default.
   */
  private String toJson(int code, String message)
  {
    UnityForAndroidResult result = new UnityForAndroidResult();
    result.code = code;
    switch (code) {
    case SUCCESS:
      result.message = message;
      break;
    case FAILED:
      result.error = message;
      break;
    case CANCEL:
      result.cancel = "return value: login cancel !";
      break;
    // Codes other than 0, 1 and 3 leave every text field null and serialize only the code.
    default:
      break;
    }

    return new Gson().toJson(result);
  }

  /**
   * Gson serializes these fields by their names, so Unity-side parsing depends on code, message,
   * error and cancel staying as they are.
   */
  class UnityForAndroidResult
  {
    public int code;
    public String message;
    public String error;
    public String cancel;
  }

  public static abstract interface OnOfflineMessageListener
  {
    public abstract void onOfflineMessage(String paramString);
  }

  public static abstract interface OnPayListener
  {
    public abstract void onPay(String paramString);
  }

  public static abstract interface OnLoginListener
  {
    public abstract void onLogin(String paramString);
  }
}
