/*
 * Static helpers that read the running app's package name, label, version name and PackageInfo
 * from the PackageManager. getLabel builds on the private getApplicationInfo and getVersionName on
 * getPackageInfo, and both lookups use the context's own package name. A NameNotFoundException is
 * printed and turned into null, so callers of the nullable getters must handle null.
 */
package com.nhn.android.nativecode.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Application information.
 */
public final class ApplicationInfo {

    /**
     * Private constructor keeps the class from being instantiated, since every member is static.
     */
    private ApplicationInfo() {
    }

    @Nullable
    private static android.content.pm.ApplicationInfo getApplicationInfo(@NonNull final Context context) {
        final String packageName = getPackageName(context);

        android.content.pm.ApplicationInfo applicationInfo = null;

        try {
            // Flags of 0 ask for no extra metadata.
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return applicationInfo;
    }

    @Nullable
    public static String getLabel(@NonNull final Context context) {
        String label = null;

        final android.content.pm.ApplicationInfo applicationInfo = getApplicationInfo(context);

        if (applicationInfo != null) {
            // getApplicationLabel returns a CharSequence, cast here to String.
            label = (String) context.getPackageManager().getApplicationLabel(applicationInfo);
        }

        return label;
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Nullable
    public static PackageInfo getPackageInfo(@NonNull final Context context) {
        final String packageName = getPackageName(context);

        PackageInfo packageInfo = null;

        try {
            // GET_SIGNATURES makes the result include signing signatures; the SuppressLint above
            // silences the lint check on that flag.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    public static String getPackageName(@NonNull final Context context) {
        return context.getPackageName();
    }

    @Nullable
    public static String getVersionName(@NonNull final Context context) {
        String versionName = null;
        final PackageInfo packageInfo = getPackageInfo(context);

        if (packageInfo != null) {
            // The field itself is null when the manifest sets no versionName.
            versionName = packageInfo.versionName;
        }

        return versionName;
    }

    public static void noOp(final boolean check) {
    }
}
