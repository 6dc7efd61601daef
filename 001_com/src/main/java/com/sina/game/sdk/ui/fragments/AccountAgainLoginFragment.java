/*
 * Lets the user log back in with the account saved as JSON in a config file on external storage.
 * getNickName and isValidAccount parse that file into the shared map field, and the login, bind
 * and picker handlers all read from it, so onCreateView must run before any click. One listener
 * dispatches every click by view id. The login button picks password or quick login from the
 * stored loginType. The box opens a picker popup listing the current account and an other-account
 * row, and the bind button either deletes the saved account or opens binding. Successful logins
 * write the returned fields back to the config file.
 */
package com.sina.game.sdk.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.json.LoginBean;
import com.sina.game.sdk.json.QuickLoginBean;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.LoginParams;
import com.sina.game.sdk.network.bean.params.QuickLoginParams;
import com.sina.game.sdk.network.bean.result.LoginResult;
import com.sina.game.sdk.network.bean.result.QuickLoginResult;
import com.sina.game.sdk.ui.Manages.AccountMgr;
import com.sina.game.sdk.ui.activity.AccountBindActivity;
import com.sina.game.sdk.ui.activity.AccountMainActivity;
import com.sina.game.sdk.ui.adapter.AccountsSelectAdapter;
import com.sina.game.sdk.ui.adapter.bean.AccountsSelectBean;
import com.sina.game.sdk.ui.view.SweetAlertDialog;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountAgainLoginFragment extends AccountFragmentBese {

	/**
	 * 账号登录Fragment
	 */
	private static final String TAG = AccountAgainLoginFragment.class.getSimpleName();

	/**
	 * Holds the parsed config. getNickName replaces it on every call and reads it at once, so the
	 * file must hold a JSON object by then.
	 */
	private Map<String, String> map;
	/**
	 * Holds the account box size, read again in onWindowFocusChanged and showWindow because a view
	 * reports zero width and height before layout.
	 */
	private int popupWindowWith;
	private int popupWindowHeigth;
	/**
	 * The open picker popup, or null when none is showing. cacelWindow dismisses it and clears the
	 * field.
	 */
	PopupWindow popupWindow;
	TextView userName;
	View box;
	/**
	 * A single instance is shared by the buttons, the box and every picker row.
	 */
	mOnClickListener onClickListener = new mOnClickListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		// 获取layout
		View view = inflater.inflate(ResManager.layout("qlxc_account_again_login_fragment"), container, false);
		// 获取组件资源id
		View btn_login = view.findViewById(ResManager.id("account_again_login_btn"));
		// 添加监听器
		btn_login.setOnClickListener(onClickListener);

		userName = (TextView) view.findViewById(ResManager.id("account_again_login_fragment_username"));
		// getNickName also fills the map field, which isValidAccount below reuses without reading
		// the file again.
		userName.setText(getNickName());
		box = view.findViewById(ResManager.id("account_again_login_box"));
		box.setOnClickListener(onClickListener);

		Button bindBtn = (Button) view.findViewById(ResManager.id("account_again_bind_btn"));
		// Returns true when a username is stored or when the map is empty. In that case the button
		// becomes a hidden exit button; otherwise it offers binding.
		if (isValidAccount()) {
			bindBtn.setText(ResManager.getString("qlxc_account_quick_exit"));
			bindBtn.setBackgroundResource(ResManager.drawable("qlxc_account_quick_register_btn"));
			bindBtn.setVisibility(View.GONE);
		} else {
			bindBtn.setText(ResManager.getString("qlxc_account_bind_btn"));
			bindBtn.setBackgroundResource(ResManager.drawable("qlxc_account_regitster_btn"));
		}

		bindBtn.setOnClickListener(onClickListener);

		userName.setOnClickListener(onClickListener);
		return view;
	}

	@Override
	public void onWindowFocusChanged() {
		super.onWindowFocusChanged();
		// Looks up the box again through the activity and re-attaches the listener, then caches
		// its laid-out size for the popup.
		box = getActivity().findViewById(ResManager.id("account_again_login_box"));
		box.setOnClickListener(onClickListener);
		popupWindowWith = box.getWidth();
		popupWindowHeigth = box.getHeight();
	}

	public void deleteAccount() {
		// Works as a two-stage dialog. Confirming deletes the config file and turns the same
		// dialog into a success notice, and confirming that notice resets the host's fragment.
		final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
		sweetAlertDialog.setTitleText(ResManager.getString("qlxc_account_title_delete"))
				.setContentText(ResManager.getString("qlxc_account_content_delete")).setConfirmText(ResManager.getString("qlxc_account_finish"))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(final SweetAlertDialog sDialog) {
						// A delete started from the picker leaves the popup open until this point.
						cacelWindow();
						FileUtil.deleteSDConfig("OtakuGames", "config.otaku");
						sDialog.setTitleText(ResManager.getString("qlxc_account_delete_message"));
						sDialog.setContentText("");
						sDialog.setConfirmText(ResManager.getString("qlxc_update_yes"));
						sDialog.showCancelButton(false);
						sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							// This cast needs the host to be an AccountMainActivity. The dialog is
							// dismissed only after intitFragment returns.
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								((AccountMainActivity) getActivity()).intitFragment();
								sweetAlertDialog.dismiss();
							}
						}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
						// In the success state, back and outside touches do not close the dialog,
						// so the user must confirm.
						sDialog.setCancelable(false);
					}
				}).setCancelText(ResManager.getString("qlxc_account_cancel")).showCancelButton(false);
		sweetAlertDialog.show();
	}

	public void startLoginActivity() {
		// Opens a fresh AccountMainActivity and finishes the current one, so back does not return
		// here.
		startActivity(new Intent(getActivity(), AccountMainActivity.class));
		getActivity().finish();
	}

	@SuppressLint("InflateParams")
	public void showWindow(final View anchor) {
		// The arrow switches to its open image here and back to the other image in the dismiss
		// listener below.
		final ImageView rightIcon = (ImageView) getActivity().findViewById(ResManager.id("account_again_right_icon"));
		rightIcon.setImageResource(ResManager.drawable("qlxc_account_down1"));

		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(ResManager.layout("qlxc_account_select_listview"), null);
		ListView listView = (ListView) layout.findViewById(ResManager.id("account_select_lv"));
		AccountsSelectAdapter adapter = new AccountsSelectAdapter(getActivity());
		adapter.setOnClickListener(onClickListener);
		adapter.setListView(listView);
		// There are two fixed rows: position 0 is the stored account and position 1 the
		// other-account entry. The adapter shows the second without delete and icon images because
		// it is last.
		AccountsSelectBean currentAccount = new AccountsSelectBean();
		currentAccount.setUserName(getNickName());
		AccountsSelectBean otherAccount = new AccountsSelectBean();
		otherAccount.setUserName("其他帐号");

		ArrayList<AccountsSelectBean> list = new ArrayList<AccountsSelectBean>();
		list.add(currentAccount);
		list.add(otherAccount);

		adapter.setList(list);

		final View v = getActivity().findViewById(ResManager.id("account_again_login_box"));
		popupWindowWith = v.getWidth();
		popupWindowHeigth = v.getHeight();

		popupWindow = new PopupWindow(anchor);
		popupWindow.setWidth(popupWindowWith);
		// One box height per row, so a 120 px box gives a 240 px popup for the two rows.
		popupWindow.setHeight(popupWindowHeigth * list.size());
		// Because it is focusable and outside-touchable, a tap outside closes the popup and fires
		// the dismiss listener.
		Drawable backreoundImge = getResources().getDrawable(ResManager.drawable("qlxc_background_lucency"));
		popupWindow.setBackgroundDrawable(backreoundImge);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(anchor, 0, 0);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				rightIcon.setImageResource(ResManager.drawable("qlxc_account_down2"));
			}
		});
	}

	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every click, including opening the picker and deleting, is ignored while isNetwork
			// returns false.
			if (isNetwork()) {
				int id = v.getId();

				/** 点击登录 */
				if (ResManager.id("account_again_login_btn") == id) {
					// loginType holds the simple class name of LoginBean or QuickLoginBean. Any
					// other value does nothing.
					String loginType = map.get("loginType");
					if (loginType.equals(LoginBean.class.getSimpleName())) {
						login();
					} else if (loginType.equals(QuickLoginBean.class.getSimpleName())) {
						quickLogin();
					}

				}
				/** 点击绑定 */
				else if (ResManager.id("account_again_bind_btn") == id) {
					// This is the same test as in onCreateView. When it is true the button was set
					// up as exit, so it deletes the saved account.
					if (isValidAccount()) {
						deleteAccount();
					} else {
						startActivity(new Intent(getActivity(), AccountBindActivity.class));
						getActivity().finish();
					}
				}
				/** 切换账号图标 */
				else if (ResManager.id("account_select_lv_item_icon") == id || ResManager.id("account_select_lv_item_username") == id) {
					// The row position comes from the tag set by the adapter. Row 0 keeps the
					// current account and only closes the picker; any other row also restarts the
					// login screen.
					int position = (Integer) v.getTag();
					if (position == 0) {
						cacelWindow();
					} else {
						cacelWindow();
						startLoginActivity();
					}
				}
				/** 删除帐号 */
				else if (ResManager.id("account_select_lv_item_delete") == id) {
					deleteAccount();
				}
				/** 弹出选择窗口 */
				else if (ResManager.id("account_again_login_box") == id || ResManager.id("account_again_login_fragment_username") == id) {
					// Anchors the popup under the box view, which onWindowFocusChanged may have
					// refreshed.
					showWindow(box);
				}
			}
		}
	}

	private String getNickName() {
		String jsonstr = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
		map = new Gson().fromJson(jsonstr, new TypeToken<Map<String, String>>() {
		}.getType());
		// Falls back to tourname when username is null or empty.
		return TextUtils.isEmpty(map.get("username")) ? map.get("tourname") : map.get("username");
	}

	private boolean isValidAccount() {
		// Reads the file again only when the map is unset or empty, and a result that is still
		// empty counts as valid.
		if (map == null || map.isEmpty()) {
			String jsonstr = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
			map = new Gson().fromJson(jsonstr, new TypeToken<Map<String, String>>() {
			}.getType());
			if (map == null || map.isEmpty()) {
				return true;
			}
		}
		// Otherwise the account is valid only when it has a non-empty username.
		return TextUtils.isEmpty(map.get("username")) ? false : true;
	}

	public void cacelWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Clearing the field makes repeated calls do nothing.
			popupWindow = null;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		// The progress bar is cancelled in both onResponse and onError.
		showProgressBar();

		HttpMgr.getInstance().post(getActivity(), HttpUrl.login, LoginResult.class, getLoginParams(), new HttpMgr.Listener<LoginResult>() {

			@Override
			public void onResponse(LoginResult result) {
				// An error code of "0" means success. On failure the bean is still passed to
				// onLogin, and the host's login callback, if set, receives the code and message.
				if (result.getErrorCode().equals("0")) {
					writeSD(result);
					onLogin(AccountMgr.toLoginBean(result));
				} else {
					Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_LONG).show();
					onLogin(AccountMgr.toLoginBean(result));
					OtakuGames.LoginCallback loginCallback = OtakuGames.getInstence().getLoginCallback();
					if (loginCallback != null) {
						loginCallback.onError("error code:" + result.getErrorCode() + " error msg:" + result.getErrorMessage());
					}
				}
				cancelProgressBar();
				Log.i(TAG, result.toString());
			}

			// Merges into the current file contents instead of replacing them, so keys the server
			// does not return, such as username, are kept. loginType is marked as password login.
			private void writeSD(LoginResult result) {
				String jsonstr = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
				Map<String, String> map;
				if (TextUtils.isEmpty(jsonstr)) {
					map = new HashMap<String, String>();
				} else {
					map = new Gson().fromJson(jsonstr, new TypeToken<Map<String, String>>() {
					}.getType());
				}
				map.put("token", result.getToken());
				map.put("nickname", result.getNickname());
				map.put("tourname", result.getTourname());
				map.put("userId", result.getUserId());
				map.put("isBindMobile", result.getIsBindMobile());
				map.put("loginType", LoginBean.class.getSimpleName());
				FileUtil.write2SDFromString("OtakuGames", "config.otaku", new Gson().toJson(map));
			}

			@Override
			public void onError(String error) {
				Log.i(TAG, "error:" + error);
				Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_LONG).show();
				OtakuGames.LoginCallback loginCallback = OtakuGames.getInstence().getLoginCallback();
				if (loginCallback != null) {
					loginCallback.onError(error);
				}
				cancelProgressBar();
			}
		});
	}

	private LoginParams getLoginParams() {
		LoginParams params = new LoginParams();
		// The credentials come from the map loaded when the view was created.
		params.setPassword(map.get("password"));
		params.setUsername(map.get("username"));
		params.setAppid(OtakuGames.getInstence().getAppId());
		return params;
	}

	/**
	 * 快速登录方法
	 */
	private void quickLogin() {
		showProgressBar();
		HttpMgr.getInstance().post(getActivity(), HttpUrl.quick_login, QuickLoginResult.class, getQuickLoginParams(), new HttpMgr.Listener<QuickLoginResult>() {

			@Override
			public void onResponse(QuickLoginResult result) {

				if (result.getErrorCode().equals("0")) {
					// Updates the in-memory map, which still holds the rest of the file, and
					// writes all of it back. username takes the returned nickname.
					map.put("token", result.getToken());
					map.put("username", result.getNickname());
					map.put("nickname", result.getNickname());
					map.put("tourname", result.getTourname());
					FileUtil.write2SDFromString("OtakuGames", "config.otaku", new Gson().toJson(map));
					onQuickLogin(AccountMgr.toQuickLoginBean(result));
					Toast.makeText(getActivity(), ResManager.string("qlxc_account_login_success"), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				Log.i(TAG, result.toString());
				cancelProgressBar();
			}

			@Override
			public void onError(String error) {
				Log.i(TAG, "error:" + error);
				Toast.makeText(getActivity(), ResManager.string("qlxc_account_login_failed"), Toast.LENGTH_LONG).show();
				cancelProgressBar();

			}
		});
	}

	/**
	 * All four values come from the stored map. This includes appid, whereas getLoginParams takes
	 * it from the singleton's getAppId.
	 */
	private QuickLoginParams getQuickLoginParams() {
		QuickLoginParams params = new QuickLoginParams();
		params.setUuid(map.get("uuid"));
		params.setAppid(map.get("appid"));
		params.setUserId(map.get("userId"));
		params.setToken(map.get("token"));

		return params;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
