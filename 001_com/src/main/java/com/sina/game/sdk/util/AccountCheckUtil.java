package com.sina.game.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks of the account forms. A failed check shows its message in the error view and returns
 * false.
 */
public class AccountCheckUtil {
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * User name and password must be filled in; a repeat field, when given, must match the
	 * password.
	 */
	public static boolean checkLogin(Context ctx, EditText username, EditText password, EditText again,
			TextView errorView) {
		if (TextUtils.isEmpty(text(username))) {
			return fail(errorView, "qlxc_username_empty");
		}
		if (TextUtils.isEmpty(text(password))) {
			return fail(errorView, "qlxc_password_empty");
		}
		if (again != null && !text(password).equals(text(again))) {
			return fail(errorView, "qlxc_password_not_same");
		}
		return true;
	}

	/**
	 * The phone number must be 11 digits starting with 1; a code field, when given, must be
	 * filled in.
	 */
	public static boolean checkPhoneRegister(Context ctx, EditText phone, EditText verifyCode, TextView errorView) {
		if (!PHONE.matcher(text(phone)).matches()) {
			return fail(errorView, "qlxc_phone_error");
		}
		if (verifyCode != null && TextUtils.isEmpty(text(verifyCode))) {
			return fail(errorView, "qlxc_verify_code_empty");
		}
		return true;
	}

	public static boolean checkEmailRegister(Context ctx, EditText email, TextView errorView) {
		if (!EMAIL.matcher(text(email)).matches()) {
			return fail(errorView, "qlxc_email_error");
		}
		return true;
	}

	/**
	 * The saved account (the SDK's config file) as a map, or null when none is saved.
	 */
	public static Map<String, String> getUserInfo() {
		String config = FileUtil.readerStringFromSD(FileUtil.DIR, FileUtil.FILENAME);
		return new Gson().fromJson(config, new TypeToken<Map<String, String>>() {}.getType());
	}

	private static String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	private static boolean fail(TextView errorView, String message) {
		errorView.setText(ResManager.string(message));
		errorView.setVisibility(View.VISIBLE);
		return false;
	}
}
