/*
 * Counts the app's started activities. It treats the count going from 0 to 1 as coming to the
 * front and from 1 to 0 as going to the background. On those edges, for a logged-in user who is
 * name-verified and under 18, it starts or stops the RequestCounter play timer. register must run
 * before unRegister, because unRegister uses the stored Application.
 */
package com.sina.game.sdk.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.util.Log;

/**
 * Application 生命周期监听 Activity生命从0到1,或者1到0近似认为程序从前后台切换
 * 
 * {@link Application#registerActivityLifecycleCallbacks}
 */
public class AppLifeHelper {

	private static final String TAG = AppLifeHelper.class.getName();

	private Application app;

	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

		// This is the number of activities between onActivityStarted and onActivityStopped. A new
		// activity starts before the old one stops, so switching screens keeps it above zero.
		private int activityStartCount = 0;

		@Override
		public void onActivityStopped(Activity activity) {
			Log.d(TAG, "onActivityStopped : " + activity.getLocalClassName());

			activityStartCount--;
			Log.d(TAG, "onActivityStopped : activity count = " + activityStartCount);
			// Only the 1 to 0 edge counts as background, so stopping one of several started
			// activities does nothing.
			if (activityStartCount == 0) {
				onBackground();
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			Log.d(TAG, "onActivityStarted : " + activity.getLocalClassName());
			activityStartCount++;
			Log.d(TAG, "onActivityStopped : activity count = " + activityStartCount);
			// Only the first start from zero counts as the front: going from 0 to 1 calls onFront,
			// going from 1 to 2 does not.
			if (activityStartCount == 1) {
				onFront(activity);
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			Log.d(TAG, "onActivitySaveInstanceState : " + activity.getLocalClassName());
		}

		@Override
		public void onActivityResumed(Activity activity) {
			Log.d(TAG, "onActivityResumed : " + activity.getLocalClassName());
			// Keeps OtakuGames pointed at the latest resumed activity, which RequestCounter uses
			// for its HTTP posts and warning dialog.
			OtakuGames.getInstence().setActivity(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Log.d(TAG, "onActivityPaused : " + activity.getLocalClassName());
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			Log.d(TAG, "onActivityDestroyed : " + activity.getLocalClassName());
			// A destroy while no activity is started, other than one recreated for a configuration
			// change, is taken as the app exiting. Callbacks are unregistered, the counter is
			// destroyed and the process ends.
			if (activityStartCount == 0 && !activity.isChangingConfigurations()) {
				Log.d(TAG, "onActivityDestroyed : unRegister ");
				unRegister();

				RequestCounter.getInstance().destroy();
				System.exit(0);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
			Log.d(TAG, "onActivityCreated : " + activity.getLocalClassName());
		}

	};

	public void register(Application app) {
		Log.d(TAG, "onActivity register.");
		this.app = app;
		app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	public void unRegister() {
		app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	/**
	 * Ending the timer also uploads the session's play time, but only for a logged-in,
	 * name-verified user under 18.
	 */
	private void onBackground() {
		Log.d(TAG, "onActivity Background ");
		if (!OtakuGames.getInstence().isLogin()) {
			Log.d(TAG, "isLogin = " + OtakuGames.getInstence().isLogin());
		} else {
			LoginBean user = OtakuGames.getInstence().getLoginUser();
			//已实名认证的用户 且 未成年
			if (user.isAuthName() && user.isLess18()) {
				RequestCounter.getInstance().end();
			}
		}
	}

	/**
	 * Mirrors onBackground: the same user check starts the timer and records now as the session
	 * start. The activity argument is unused.
	 */
	private void onFront(Activity activity) {
		Log.d(TAG, "onActivity Front ");
		if (OtakuGames.getInstence().isLogin()) {
			LoginBean user = OtakuGames.getInstence().getLoginUser();
			if (user.isAuthName() && user.isLess18()) {
				RequestCounter.getInstance().begin();
			}
		}
	}
}
