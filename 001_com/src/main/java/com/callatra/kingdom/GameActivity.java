/*
 * Hosts the Unity game player and holds it back until runtime permissions allow a start. On create
 * it reads an optional channel from the "talkingdata" asset and initializes TalkingData with it.
 * On Android 6.0 and later, missing permissions lead to an explanation screen; a tap requests
 * them, and the result either starts the game or offers quit or the app settings page, and
 * returning from settings asks again. StartGame registers the activity with CallatraAndroidUtil,
 * and if InitGame succeeds it creates the UnityPlayer. From then on, lifecycle, focus,
 * configuration and input events are forwarded to the player. Messages posted to
 * GameMessageHandler through the reference stored in CallatraAndroidUtil can request one
 * permission, and the answer goes back through CallatraAndroidUtil.
 */
package com.callatra.kingdom;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixrorio.hsp.util.StringUtil;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GameActivity extends Activity {
	/**
	 * Tag for every log line written by this class, including the static Callback.
	 */
	private static final String TAG = "SK10478";
	
    /**
     * Stays null until StartUnity runs, so every lifecycle and input override checks it; events
     * during the permission screen or a dialog arrive with no player.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Set only on API 23 and above; while it is null, StartCheckPermission skips the system
     * request and starts the game directly.
     */
    protected String[] requiredPermissions = null;
    /**
     * Built in a field initializer, which runs on the main thread, so the handler and its messages
     * use the main looper.
     */
    private final GameMessageHandler gameHandler = new GameMessageHandler(this);
    
    /**
     * These request codes route results: onRequestPermissionsResult tells startup requests apart
     * from game-message requests, and onActivityResult recognises the return from the settings
     * screen.
     */
    static final int REQ_CODE_PERMISSION_REQUEST = 10;
    static final int REQ_CODE_PERMISSION_REQUEST_BY_GAME_MESSAGE = 11;
    static final int REQ_CODE_GO_TO_CONFIGURE_PERMISSION = 20;
    /**
     * Compared against Message.arg1, not Message.what, in GameMessageHandler.
     */
    static final int MESSAGE_REQUEST_SINGLE_PERMISSION = 1001;
    /**
     * Fallback used when getTalkingDataChannel returns an empty string.
     */
    static final String TALKINGDATA_CHANNEL = "Otaku";
    

    @Override protected void onCreate (Bundle savedInstanceState)
    {
    	// requestWindowFeature must run before any content is set, so it comes first, even before
    	// super.onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Lets CallatraAndroidUtil post messages to this activity. The weak reference keeps the
        // static field from holding the handler alive.
        CallatraAndroidUtil.gameMessageHandler= new WeakReference<Handler>(gameHandler);      
        
        // Empty when the asset cannot be opened or parsed, or when its channel is empty or "none";
        // the constant then takes over.
        String channel=getTalkingDataChannel();
        
        if(StringUtil.isEmpty(channel) ) {
            channel=TALKINGDATA_CHANNEL;
        }
        Log.d(TAG, "talking channel = " + channel );
        
        TalkingDataAppCpa.init(this.getApplicationContext(), "YOUR_TALKINGDATA_APP_ID", channel);
        
        // Runtime permissions exist only from API 23. Older versions grant them at install, so the
        // game starts at once.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // check permission by internal
            requiredPermissions =
                    new String[] { Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE };

            // Collects only the permissions not yet granted; if it stays empty, no explanation
            // screen is shown.
            ArrayList<String> deniedPermissions = new ArrayList<String>();

            if( requiredPermissions != null ) {
                // 퍼미션 체크
                for( String perm : requiredPermissions ) {
                    int ret = ContextCompat.checkSelfPermission(this,perm);
                    if( ret != PackageManager.PERMISSION_GRANTED ) {
                        deniedPermissions.add(perm);
                    }
                }
            }

            // 게임 시작
            if(deniedPermissions.isEmpty()){
                StartGame();
            } else {
                // The explanation layout stays up until the user taps either the main or the
                // scroll area. Both areas share one listener that starts the system request.
                setContentView(R.layout.permission_desc_full);
                OnClickListener permReqClickListener = new OnClickListener() {
                    public void onClick(View v) {
                        StartCheckPermission();
                    }
                };
                // 두 레이아웃 모두에 클릭 이벤트 리스너 등록
                LinearLayout loLayout = (LinearLayout) this.findViewById(R.id.main_screen);
                loLayout.setOnClickListener(permReqClickListener);
                loLayout = (LinearLayout) this.findViewById(R.id.scroll_screen);
                loLayout.setOnClickListener(permReqClickListener);
            }
        }
        else {      // --- OS 6.0 미만
            StartGame();
        }
    }


    /**
     * Also called after returning from the settings page, so the whole permission set is requested
     * again each time; the result comes back under REQ_CODE_PERMISSION_REQUEST.
     */
    void StartCheckPermission()
    {
        if( requiredPermissions != null )
            ActivityCompat.requestPermissions(this, requiredPermissions, REQ_CODE_PERMISSION_REQUEST);
        else
            StartGame();
    }

    // 유니티 측에서 메시지를 전달받아 퍼미션을 요청한다 
    void RequestSinglePermissionByGameMessage(String permission){
    	// A null or empty name answers false at once, without showing a system prompt.
    	if(permission != null && !permission.isEmpty() )
    		ActivityCompat.requestPermissions(this, new String[] { permission }, REQ_CODE_PERMISSION_REQUEST_BY_GAME_MESSAGE);
    	else
    		CallatraAndroidUtil.onRequestPermissionResultByGameMessage(false);
    }
    
    // 앱 시작시 퍼미션 요청에 대한 응답 처리
    void onRequestPermissionsResultOnStartup(String permissions[], int[] grantResults){
        // Builds the list of denied names by pairing each permission with its grant result at the
        // same index.
        ArrayList<String> deniedPermissions = new ArrayList<String>();
        
        for (int i =0;i<permissions.length;i++)
        {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED)
            {
                deniedPermissions.add(perm);
            }
        }
        
        // Only phone state and write storage decide the start, so a denied READ_EXTERNAL_STORAGE
        // alone still starts the game. An empty result, such as one from an interrupted request,
        // leaves both flags true and also starts the game.
        boolean hasReadPhoneState = !deniedPermissions.contains(Manifest.permission.READ_PHONE_STATE);
        boolean hasWriteExternalStoreage = !deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
     
        if( hasReadPhoneState && hasWriteExternalStoreage) {
            StartGame();
        }
        else {
            // 하나라도 퍼미션 안되면 종료 또는 설정 화면 이동을 선택하게 한다
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // The dialog cannot be cancelled, so the user must choose between quitting and opening
            // the settings.
            AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
            ab.setCancelable(false);
            ab.setMessage(R.string.quit_by_permission_deny);
            ab.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }
            });
            ab.setNegativeButton(R.string.permission_setup, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opens this app's details page. The return reaches onActivityResult with
                        // REQ_CODE_GO_TO_CONFIGURE_PERMISSION, which requests the permissions
                        // again.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + appPackageName));
                        startActivityForResult(intent, REQ_CODE_GO_TO_CONFIGURE_PERMISSION);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        // Falls back to the general application list if no activity handles the
                        // details page.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivityForResult(intent, REQ_CODE_GO_TO_CONFIGURE_PERMISSION);
                    }
                }
            });
            ab.create().show();
        }
    }

    // 게임 메세지로 요청한 퍼미션만 응답하게 된다.
    void onRequestPermissionsResultByGameMessage(String permissions[], int[] grantResults){
    	// 요청할 게 한개지만...
    	for (int i =0;i<permissions.length;i++)
        {
            String perm = permissions[i];
            // The first denial reports false and returns, so the game gets exactly one answer per
            // result. Empty arrays (an interrupted request) report false.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED)
            {
            	// 요청한 퍼미션이 허용 되지 않은 경우는 퍼미션 결과를 false로 응답한다.
            	CallatraAndroidUtil.onRequestPermissionResultByGameMessage(false);
                return;
            }
        }
		// Reached only when nothing was denied. It reports true if at least one result arrived and
		// false for an empty array.
		CallatraAndroidUtil.onRequestPermissionResultByGameMessage(grantResults.length > 0);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQ_CODE_PERMISSION_REQUEST:
            	onRequestPermissionsResultOnStartup(permissions, grantResults);
                break;
            case REQ_CODE_PERMISSION_REQUEST_BY_GAME_MESSAGE:
            	onRequestPermissionsResultByGameMessage(permissions, grantResults);
                break;
            default:
                // Other request codes are only logged; no answer is sent to the game.
                Log.e(TAG, "Unknown request code of permission result. " + Integer.toString(requestCode));
        }
    }
    
    
    @Override public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes reach the player only after it exists.
        if (mUnityPlayer != null)
            mUnityPlayer.windowFocusChanged(hasFocus);
    }
    

    @Override protected void onNewIntent (Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest launch intent rather
        // than the first one.
        setIntent(intent);
    }
    
    
    void StartGame(){
        CallatraAndroidUtil.SetActivity(this);
            // If InitGame returns false, a dialog that cannot be cancelled shows the launch error,
            // and its only button exits the process.
            if (CallatraAndroidUtil.InitGame(this)) {
                StartUnity();
            } else {
                AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                ab.setCancelable(false);
                ab.setMessage(getString(R.string.launch_error));
                ab.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                ab.create().show();
            }
    }
    
    
    void StartUnity(){
        // Create the Unity player only once.
        if(mUnityPlayer == null) {
            // The window pixel format is set before the player view becomes the content.
            getWindow().setFormat(PixelFormat.RGBX_8888);
            mUnityPlayer = new UnityPlayer(this);

            setContentView(mUnityPlayer);
            mUnityPlayer.requestFocus();

            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            // Clears the lock-screen flags, so the game window neither shows over the keyguard nor
            // dismisses it, nor turns the screen on.
            winParams.flags &= ~(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            win.setAttributes(winParams);
        }
    }

    
    // Quit Unity
    @Override protected void onDestroy ()
    {
        // The player quits before the activity's own teardown runs.
        if(mUnityPlayer != null) mUnityPlayer.quit();
        super.onDestroy();
    }
    
    
    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        if(mUnityPlayer != null) mUnityPlayer.pause();
    }
    
    
    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        if(mUnityPlayer != null) mUnityPlayer.resume();
    }
    
    
    // This ensures the layout will be correct.
    @Override public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(mUnityPlayer != null) mUnityPlayer.configurationChanged(newConfig);
    }
    
    
    // Forward multiple-key events to Unity.
    @Override public boolean dispatchKeyEvent (KeyEvent event)
    {
        // Only ACTION_MULTIPLE events are injected here. Ordinary key presses go on to onKeyDown
        // and onKeyUp.
        if(mUnityPlayer != null && event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
    
    
    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp (int keyCode, KeyEvent event)     { return mUnityPlayer == null ? true : mUnityPlayer.injectEvent(event); }
    /**
     * With no player yet, Back calls StartGame again instead of leaving, and every key is reported
     * as handled.
     */
    @Override public boolean onKeyDown (int keyCode, KeyEvent event) {
        if(mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        else if (keyCode==KeyEvent.KEYCODE_BACK) {
            StartGame();
        }
        return true;
    }
    
    /**
     * Without a player, touch events are consumed by returning true, so nothing else reacts to
     * them.
     */
    @Override public boolean onTouchEvent (MotionEvent event)          { return mUnityPlayer == null ? true : mUnityPlayer.injectEvent(event); }
    /*API12*/ @Override public boolean onGenericMotionEvent (MotionEvent event) { return mUnityPlayer == null ? true : mUnityPlayer.injectEvent(event); }
    
    
    /**
     * The settings return repeats the permission request whatever the resultCode is; other codes
     * go to the default handling.
     */
    @Override protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        switch( requestCode ) {
            case REQ_CODE_GO_TO_CONFIGURE_PERMISSION : {
                StartCheckPermission();
            }
            break;
            default: {
                super.onActivityResult( requestCode, resultCode, data );
            }
        }
    }
    
    
    /**
     * Reads the whole "talkingdata" asset as UTF-8 JSON and returns its "channel" value. It
     * returns an empty string if the asset cannot be opened, if the JSON does not parse, or if the
     * value is empty or "none".
     */
    private String getTalkingDataChannel() {
        String channel="";
        InputStream input = null;
        try {
            input = this.getAssets().open("talkingdata");
            int lenght = input.available();
            byte[] buffer = new byte[lenght];
            input.read(buffer);
            String json = new String(buffer, "utf-8");
            
            try {
                JSONParser parser = new JSONParser();
                JSONObject obj = (JSONObject) parser.parse(json);
                channel=( (String) obj.get("channel") );
                Log.d(TAG, "talking channel = " + channel );
                
                // The comparison ignores case, so "NONE" or "None" also means no channel.
                if( StringUtil.isEmpty(channel) || channel.equalsIgnoreCase("none") ) {
                    channel="";
                }
            }
            catch (ParseException e) {
                // On a parse error the raw text is logged and the channel stays empty.
                Log.d(TAG, json, e);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closing in finally releases the stream on both the success and the failure path.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return channel;
    }
    
    
    /**
     * Static, with only a weak reference to the activity, so a queued message does not keep a
     * destroyed activity alive; once the activity is gone, messages are dropped.
     */
    private static class GameMessageHandler extends Handler {
        private final WeakReference<GameActivity> mActivity;

        public GameMessageHandler(GameActivity activity) {
            mActivity = new WeakReference<GameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GameActivity activity = mActivity.get();
            // The permission name is expected in the message bundle under the key "permission".
            Bundle bnd = msg.getData();
            
            if (activity != null) {
                // Only arg1 equal to MESSAGE_REQUEST_SINGLE_PERMISSION is acted on; any other
                // value is ignored.
                switch(msg.arg1){
                case MESSAGE_REQUEST_SINGLE_PERMISSION:
                	activity.RequestSinglePermissionByGameMessage( bnd.getString("permission"));
                	break;
                }
            }
        }
    }
    
    
	/**
	 * Decodes a Base64 message with the DEFAULT flags and logs it as text in the platform default
	 * charset; nothing is returned or forwarded.
	 */
	public static void Callback(String message){
		Log.e(TAG, "Callback content start ");
		
		// Base64 로 전달된 메시지 디코딩
		byte[] decoded = android.util.Base64.decode( message, android.util.Base64.DEFAULT);
		String content = new String(decoded);
		Log.e(TAG, "Callback content = " + content);
	}

}
