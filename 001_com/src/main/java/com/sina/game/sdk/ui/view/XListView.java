/*
 * The header is a plain TextView for the refresh time. The footer is a TextView that turns a
 * click, or an idle scroll that reaches the last row, into onLoadMore. mPullLoading blocks further
 * loads until stopLoadMore or setPullLoadEnable clears it, so the listener must call one of them
 * when its load ends.
 */
package com.sina.game.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可加载更多的 ListView：列表尾部的"查看更多"被点击或滚动到底部时通知 IXListViewListener.onLoadMore，
 * 下拉刷新开启时 stopRefresh 结束刷新并显示刷新时间。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable;
	private boolean mPullLoading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		// false makes the header unselectable, so it never counts as a clicked item.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		// Padding is in raw pixels, not dp.
		mFooter.setPadding(0, 24, 0, 24);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
		// Starts with the footer hidden; loading more must be turned on explicitly.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		mHeader.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Toggling clears the loading flag, so an unfinished load no longer blocks the next one.
		mPullLoading = false;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
		mFooter.setText(enable ? "查看更多" : "");
	}

	public void stopRefresh() {
		if (mPullRefreshEnable) {
			mHeader.setText("");
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooter.setText(mPullLoadEnable ? "查看更多" : "");
		}
	}

	public void setRefreshTime(String time) {
		if (mPullRefreshEnable) {
			mHeader.setText("最后更新：" + time);
		}
	}

	private void startLoadMore() {
		// Drops repeat triggers: scroll and click can both fire while a load is running.
		if (mPullLoadEnable && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooter.setText("加载中...");
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Counts include the header and footer rows, so this fires when the footer's position is
		// the last visible one.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
