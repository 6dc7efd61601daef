/*
 * Tracks activities in one lazily created shared instance. Each addActivity appends to a list, and
 * exit() finishes every listed activity that is not already finishing, then empties the list so a
 * later exit starts fresh.
 */
package com.sina.game.sdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's open screens so exit() can close them all.
 */
public class ActivitysMgr {
	private static ActivitysMgr instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivitysMgr getInstance() {
		if (instance == null) {
			instance = new ActivitysMgr();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
