/*
 * Renders each row of the account picker list as a user name with delete and icon images, all
 * wired to one click listener supplied from outside. Each child view is tagged with its row
 * position so that the shared listener can tell which row was tapped. The last row hides its
 * delete and icon images.
 */
package com.sina.game.sdk.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.game.sdk.ui.adapter.bean.AccountsSelectBean;
import com.sina.game.sdk.util.ResManager;

public class AccountsSelectAdapter extends BaseListViewAdateper<AccountsSelectBean> {
	private LayoutInflater inflater;
	/**
	 * Must be set before the first getView call. Listeners are attached only when a row is first
	 * inflated, so a listener set later never reaches rows that already exist.
	 */
	private View.OnClickListener listener;

	public AccountsSelectAdapter(Activity activity) {
		super(activity);
		inflater = LayoutInflater.from(activity);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(ResManager.layout("qlxc_account_select_listview_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.userName = (TextView) convertView.findViewById(ResManager.id("account_select_lv_item_username"));
			viewHolder.delete = (ImageView) convertView.findViewById(ResManager.id("account_select_lv_item_delete"));
			viewHolder.icon = (ImageView) convertView.findViewById(ResManager.id("account_select_lv_item_icon"));

			viewHolder.userName.setOnClickListener(listener);
			viewHolder.delete.setOnClickListener(listener);
			viewHolder.icon.setOnClickListener(listener);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The tags are set again on every bind because a recycled row may now show a different
		// position, and the listener reads these tags.
		viewHolder.delete.setTag(position);
		viewHolder.userName.setTag(position);
		viewHolder.icon.setTag(position);

		// The last row (for example position 1 of two items) keeps only its name visible.
		if (mList.size() == position + 1) {
			viewHolder.delete.setVisibility(View.INVISIBLE);
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.icon.setVisibility(View.VISIBLE);
		}
		viewHolder.userName.setText(mList.get(position).getUserName());
		return convertView;
	}

	static class ViewHolder {
		public TextView userName;
		public ImageView delete;
		public ImageView icon;
	}

}
