package com.sina.game.sdk.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/**
	 * The text as a JSON object; text that is not one gives an empty object.
	 */
	public static JSONObject parse2JSONObject(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return json.optBoolean(key, false);
	}
}
