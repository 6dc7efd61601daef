package com.sina.game.sdk.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the app's package, so the SDK needs no R class.
 * init(Context) keeps the application context for the calls without a Context.
 */
public class ResManager {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private static int getId(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int layout(String name) {
		return getId(context, name, "layout");
	}

	public static int layout(Context ctx, String name) {
		return getId(ctx, name, "layout");
	}

	public static int id(String name) {
		return getId(context, name, "id");
	}

	public static int string(String name) {
		return getId(context, name, "string");
	}

	public static int drawable(String name) {
		return getId(context, name, "drawable");
	}

	public static String getString(String name) {
		return context.getString(string(name));
	}

	public static int getColor(String name) {
		return context.getResources().getColor(getId(context, name, "color"));
	}
}
