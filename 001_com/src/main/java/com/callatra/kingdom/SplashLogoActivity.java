/*
 * Shows a full-screen white layout with a logo background, then after three seconds opens
 * GameActivity and closes itself. The delayed launch runs on a handler owned by this activity, so
 * onDestroy can cancel it.
 */
package com.callatra.kingdom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

public class SplashLogoActivity extends Activity {
	/**
	 * Created during construction on the main thread, so the delayed Runnable also runs there.
	 */
	private final Handler handler = new Handler();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout splashLayout = new LinearLayout(this);
		splashLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		splashLayout.setOrientation(LinearLayout.HORIZONTAL);
		splashLayout.setBackgroundColor(Color.WHITE);

		LinearLayout logoLayout = new LinearLayout(this);
		logoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		logoLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The drawable is the inner layout's background, so it is stretched to fill the whole
		// screen.
		logoLayout.setBackgroundResource(com.jaltano.game.sdk.R.drawable.splash);
		splashLayout.addView(logoLayout);

		setContentView(splashLayout);

        // After 3000 ms this opens GameActivity, unless the splash was closed first. Finishing the
        // splash keeps Back from returning to it, and the fade transition replaces the default
        // animation.
        handler.postDelayed(new Runnable(){
            public void run() {
                startActivity(new Intent(SplashLogoActivity.this, GameActivity.class));

                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 3000);

	}

	@Override protected void onDestroy() {
		// A null token removes every pending callback, so if the splash is destroyed before three
		// seconds, GameActivity is never started.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
