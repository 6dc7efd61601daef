package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the HSP platform's preference helper: the app's preferences named by its package. */
public class PreferenceUtil {
    public static SharedPreferences getPreferencesWithPackageNm(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void savePreference(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
