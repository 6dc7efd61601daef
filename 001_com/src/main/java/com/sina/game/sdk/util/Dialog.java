/*
 * Static helpers that build and show warning-type SweetAlertDialogs with texts from ResManager.
 * showServiceDialog appends the "cs" entry from the game config map to a contact label. showWarn
 * and shoPayWarnning use the caller's message as the title, take a confirm listener and turn off
 * cancelation.
 */
package com.sina.game.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.sina.game.sdk.OtakuGames;
import com.sina.game.sdk.ui.view.SweetAlertDialog;

import java.util.Map;

/**
 * @Description: TODO(弹窗)
**/
public class Dialog {
	/**
	 * @param ctx
	 * @Description: TODO(客服电话弹窗)
	 */
	public static void showServiceDialog(final Context ctx) {
		// cs stays empty when the map is null or its "cs" entry is missing or empty, so the
		// content then shows only the contact label.
		String cs ="";
		Map<String, String> map = OtakuGames.getInstence().getGameConfigMap();
		if (map!=null) {
			if (map.get("cs")!=null && !TextUtils.isEmpty(map.get("cs"))) {
			cs = map.get("cs");
			}
		}
		SweetAlertDialog mAlert = new SweetAlertDialog(ctx,
				SweetAlertDialog.WARNING_TYPE);
		mAlert.setTitleText(ResManager.getString("qlxc_cs"))

				.setContentText(
						ResManager.getString("qlxc_contact") + cs)
				.setConfirmText(ResManager.getString("qlxc_confirm"));
		mAlert.show();
	}

	/**
	 * @param ctx
	 * @param message
	 * @param mListener
	 * @Description: TODO(弹窗)
	 */
	public static void showWarn(final Context ctx,	String message,
			SweetAlertDialog.OnSweetClickListener mListener) {
		Log.d("showWarn","showWan start");
		SweetAlertDialog mAlert = new SweetAlertDialog(ctx,SweetAlertDialog.WARNING_TYPE);
		// The caller's message goes in the title and a fixed tip string in the content;
		// setCancelable(false) turns off cancelation, leaving the confirm button as the expected
		// way out.
		mAlert.setTitleText(message)
		  .setContentText(ResManager.getString("qlxc_tips"))
		  .setConfirmText(ResManager.getString("qlxc_confirm"))
		  .setConfirmClickListener(mListener).setCancelable(false);
		  mAlert.show();
	}

	/**
	 * @param ctx
	 * @param message
	 * @param mListener
	 * @Description: TODO(应用内支付需要谨慎支付的提示弹窗)
	 */
	public static void shoPayWarnning(final Context ctx, String message,final SweetAlertDialog.OnSweetClickListener mListener) {
		Log.d("shoPayWarnning","shoPayWarnning start");

		SweetAlertDialog mAlert = new SweetAlertDialog(ctx,SweetAlertDialog.WARNING_TYPE);	
		// Same setup as showWarn, but the content is the pay-tip string.
		mAlert.setTitleText(message).setContentText(ResManager.getString("qlxc_pay_tips"))
		      .setConfirmText(ResManager.getString("qlxc_confirm")).setConfirmClickListener(mListener).setCancelable(false);
		mAlert.show();
	}
}
