/*
 * Renders one row per purchase record, showing the item name, amount, time, status, order number
 * and user id. The user id is read once in the constructor from a JSON map stored in a config file
 * on external storage, and the same value appears in every row. Each row's views are looked up
 * once and cached in a ViewHolder tag, and setValus binds them on every getView. The row's record
 * button opens a service dialog on the UI thread.
 */
package com.sina.game.sdk.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.game.sdk.network.bean.result.QueryOrderRecordResult;
import com.sina.game.sdk.util.Dialog;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.ResManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class GetOrderListAdapter extends BaseListViewAdateper<QueryOrderRecordResult.Data> {
	private LayoutInflater inflater;
	private String uid;

	public GetOrderListAdapter(Activity activity) {
		super(activity);
		inflater = LayoutInflater.from(activity);
		String jsonstr = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
		// Gson returns null for a null or empty string, so a missing config leaves uid null, as
		// does a map with no userId key.
		Map<String, String> map = new Gson().fromJson(jsonstr, new TypeToken<Map<String, String>>() {
		}.getType());
		uid = map == null ? null : map.get("userId");
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(ResManager.layout("qlxc_pay_recharge_record_listview_item"), null);
			viewHolder = getViewHolder(convertView);
			setOnClickListener(viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		setValus(viewHolder, position);
		return convertView;
	}

	private void setValus(ViewHolder viewHolder, int position) {
		// A null entry is skipped, so the row keeps whatever text its recycled views last held.
		QueryOrderRecordResult.Data bean = mList.get(position);
		if (bean != null) {
			// Labels are rendered grey, and values dark or red. The field values are concatenated
			// into the markup as they are.
			viewHolder.gameTool.setText(Html.fromHtml("<font color=#8c8c8c>道具 </font> <font color=#333333>" + bean.goods_name + "</font>"));
			viewHolder.amount
					.setText(Html.fromHtml("<font color=#8c8c8c>金额</font>  <font color=#ff5a5a>￥" + bean.goods_amount + "</font>"));
			viewHolder.time.setText(formatTime(bean.created_time));
			viewHolder.status.setText(Html.fromHtml("<font color=#8c8c8c>状态</font>  <font color=#333333>" + getStatus(bean) + "</font>"));
			viewHolder.order.setText(Html.fromHtml("<font color=#8c8c8c>订单号</font>  <font color=#333333>" + bean.order_id + "</font>"));
			viewHolder.uid.setText(Html.fromHtml("<font color=#8c8c8c>用户ID</font>  <font color=#333333>" + uid + "</font>"));
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(String time) {
		// created_time is treated as seconds since the epoch, so 1700 becomes 1,700,000 ms. A null
		// or non-numeric value makes parseLong throw.
		long timestamp = Long.parseLong(time);
		// A new formatter is built per call and uses the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(new Date(timestamp * 1000L));
	}

	private String getStatus(QueryOrderRecordResult.Data bean) {
		String payStatus = bean.pay_status;
		// A pay_status of "1" shows success and "2" shows failure. Anything else, including null,
		// shows the waiting text.
		if ("1".equals(payStatus)) {
			return ResManager.getString("qlxc_pay_recoed_success");
		} else if ("2".equals(payStatus)) {
			return ResManager.getString("qlxc_pay_recoed_faild");
		}
		return ResManager.getString("qlxc_pay_recoed_wait");
	}

	/**
	 * 设置监听器
	 * 
	 * @param viewHolder
	 */
	private void setOnClickListener(final ViewHolder viewHolder) {
		// Each inflated row gets its own listener instance, which reacts only to the record
		// button's id.
		viewHolder.btn.setOnClickListener(new mOnClickListener());
	}

	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResManager.id("pay_recharge_record_btn")) {
				// runOnUiThread runs the dialog at once when it is already called on the UI
				// thread.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Dialog.showServiceDialog(mActivity);
					}
				});
			}
		}
	}

	/**
	 * Looks up each child once per inflated row, so later binds skip the view lookups.
	 */
	private ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.gameTool = getTextView(ResManager.id("pay_recharge_record_item_game_tool"), convertView);
		viewHolder.btn = getButton(ResManager.id("pay_recharge_record_btn"), convertView);
		viewHolder.amount = getTextView(ResManager.id("pay_recharge_record_item_amount"), convertView);
		viewHolder.status = getTextView(ResManager.id("pay_recharge_record_item_status"), convertView);
		viewHolder.time = getTextView(ResManager.id("pay_recharge_record_item_time"), convertView);
		viewHolder.order = getTextView(ResManager.id("pay_recharge_record_item_order"), convertView);
		viewHolder.uid = getTextView(ResManager.id("pay_recharge_record_item_uid"), convertView);

		return viewHolder;
	}

	static class ViewHolder {
		public TextView gameTool;
		public TextView btn;
		public TextView amount;
		public TextView status;
		public TextView time;
		public TextView order;
		public TextView uid;
	}

}
