package com.callatra.kingdom;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixrorio.hsp.HSPCore;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

/**
 * The game's bridge between GameActivity and the Unity side. The game's scripts call the static
 * methods; answers go back through UnityPlayer.UnitySendMessage.
 */
public class CallatraAndroidUtil {
    static final String UNITY_OBJECT = "UIRoot";
    static final String PERMISSION_RESULT_METHOD = "OnRequestPermissionResult";

    /** Set by GameActivity; messages with arg1 1001 ask it for one permission. */
    public static WeakReference<Handler> gameMessageHandler;
    private static Activity activity;

    public static void SetActivity(Activity gameActivity) {
        activity = gameActivity;
    }

    /** Starts what the Java side needs before Unity runs: the HSP core for this activity. */
    public static boolean InitGame(Activity gameActivity) {
        return HSPCore.createInstance(gameActivity);
    }

    /** Called by the game's scripts: asks GameActivity for one runtime permission. */
    public static void RequestSinglePermission(String permission) {
        Handler handler = gameMessageHandler == null ? null : gameMessageHandler.get();
        if (handler == null) {
            onRequestPermissionResultByGameMessage(false);
            return;
        }
        Message msg = handler.obtainMessage();
        msg.arg1 = GameActivity.MESSAGE_REQUEST_SINGLE_PERMISSION;
        Bundle bnd = new Bundle();
        bnd.putString("permission", permission);
        msg.setData(bnd);
        handler.sendMessage(msg);
    }

    public static void onRequestPermissionResultByGameMessage(boolean granted) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, PERMISSION_RESULT_METHOD, String.valueOf(granted));
    }
}
