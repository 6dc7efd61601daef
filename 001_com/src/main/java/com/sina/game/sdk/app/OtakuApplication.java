/*
 * Application subclass whose onCreate attaches an AppLifeHelper to track foreground and background
 * changes.
 */
package com.sina.game.sdk.app;

import android.app.Application;

/**
 * Sdk 的 Application，注册 Activity 生命周期的监听
 */
public class OtakuApplication extends Application {

	private AppLifeHelper lifeHelpter = null;

	@Override
	public void onCreate() {
		super.onCreate();

		lifeHelpter = new AppLifeHelper();
		lifeHelpter.register(this);
	}

}
