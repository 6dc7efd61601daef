/*
 * Base for pay screens: keeps the hosting PayActivity, checks the network with a toast, and shows
 * a loading dialog the user cannot cancel.
 */
package com.sina.game.sdk.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sina.game.sdk.ui.activity.PayActivity;
import com.sina.game.sdk.util.NetworkUtil;
import com.sina.game.sdk.util.ResManager;

/**
 * 支付页面 Fragment 基类：所在的 PayActivity、网络检查与加载进度框
 */
public class PayBeanFragment extends Fragment {

	public PayActivity mPayActivity;
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof PayActivity) {
			// Stays null when the host is another Activity, so subclasses must check it before
			// use.
			mPayActivity = (PayActivity) activity;
		}
	}

	public void showProgressDialog() {
		showProgressDialog(ResManager.getString("qlxc_network_loading"));
	}

	public void showProgressDialog(String message) {
		// Each call makes a new dialog and cancelProgressDialog closes only the last one, so calls
		// should be paired.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 网络不可用时提示并返回 false
	 */
	public boolean isNetwork() {
		if (!NetworkUtil.isNetAvailable(getActivity())) {
			Toast.makeText(getActivity(), ResManager.getString("qlxc_network_connect"), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public void cancelProgressDialog() {
		// Does nothing if no dialog was shown or it is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
