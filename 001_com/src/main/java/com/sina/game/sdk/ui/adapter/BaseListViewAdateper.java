/*
 * Base adapter that holds its rows in mList; subclasses supply getView, and setList swaps the data
 * and redraws the bound list.
 */
package com.sina.game.sdk.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类：持有数据列表，设置列表后刷新所绑定的 ListView
 */
public abstract class BaseListViewAdateper<T> extends BaseAdapter {

	protected Activity mActivity;
	protected List<T> mList = new ArrayList<T>();

	public BaseListViewAdateper(Activity activity) {
		mActivity = activity;
	}

	public void setListView(ListView listView) {
		listView.setAdapter(this);
	}

	public void setList(ArrayList<T> list) {
		// A null list becomes an empty one, so getCount never sees null; the given list is kept,
		// not copied, so later edits to it need notifyDataSetChanged.
		mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the id.
		return position;
	}

	public TextView getTextView(int id, View convertView) {
		return (TextView) convertView.findViewById(id);
	}

	public Button getButton(int id, View convertView) {
		return (Button) convertView.findViewById(id);
	}
}
