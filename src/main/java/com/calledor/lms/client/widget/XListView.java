/*
 * A ListView that adds pull-to-refresh and load-more, each shown by a hint text in a header row or
 * a footer row. onTouchEvent measures how far the finger pulls down while the list is at its top
 * and calls onRefresh on a release past refreshDistance. A footer click, or a scroll that stops
 * with the footer row showing, calls onLoadMore. The caller must answer each callback with
 * stopRefresh or stopLoadMore: until then a running refresh blocks both pulls and loads, and a
 * running load blocks further loads.
 */
package com.calledor.lms.client.widget;

import android.content.Context;
import android.enhance.wzlong.app.BaseApplication;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.lms.client.R;

/**
 * 支持下拉刷新和加载更多的ListView
 * <ul>
 * <li>在列表顶部下拉后松开: 刷新(onRefresh)</li>
 * <li>点击底部的"加载更多", 或滚动到列表底部: 加载更多(onLoadMore)</li>
 * </ul>
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private IXListViewListener xListViewListener;

	private TextView headerTextView;// 下拉刷新提示
	private TextView footerTextView;// 加载更多提示

	private boolean pullLoadEnable;
	private boolean allLoaded;// 已全部加载, 不再加载更多
	private boolean refreshing;
	private boolean loading;

	private float lastY = -1;// 上次触摸的纵坐标, -1为未在下拉
	private float pullDistance;// 已下拉的距离
	/**
	 * Set in layout from BaseApplication.getWidth(60f) and compared with pullDistance, which sums
	 * changes of getRawY.
	 */
	private int refreshDistance;// 松开后刷新所需的下拉距离

	public XListView(Context context) {
		super(context);
		layout(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layout(context);
	}

	private void layout(Context context) {
		refreshDistance = BaseApplication.getWidth(60f);

		// Header and footer texts sit in wrapping layouts, so a hidden text takes no room.
		LinearLayout headerLayout = new LinearLayout(context);
		headerTextView = newHintTextView(context);
		headerTextView.setVisibility(View.GONE);
		headerLayout.addView(headerTextView);
		// Added as not selectable, so the header row takes no selection or item clicks; the footer
		// is added the same way.
		addHeaderView(headerLayout, null, false);

		LinearLayout footerLayout = new LinearLayout(context);
		footerTextView = newHintTextView(context);
		footerTextView.setText(R.string.loadMore);
		footerTextView.setVisibility(View.GONE);
		footerTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerLayout.addView(footerTextView);
		addFooterView(footerLayout, null, false);

		// The list is its own scroll listener; a later setOnScrollListener call replaces it, and
		// load-more on scroll then stops.
		super.setOnScrollListener(this);
	}

	private TextView newHintTextView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		int padding = BaseApplication.getWidth(12f);
		textView.setPadding(0, padding, 0, padding);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return textView;
	}

	/**
	 * 设置刷新和加载更多的事件句柄
	 */
	public final void setXListViewListener(IXListViewListener xListViewListener) {
		this.xListViewListener = xListViewListener;
	}

	/**
	 * 是否可以加载更多, 可以时显示底部的"加载更多"
	 */
	public final void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Clears an earlier "all loaded", so enabling again lets load-more start once more.
		allLoaded = false;
		if (!enable) {
			// Drops a load in progress, so a later enable is not left blocked by it.
			loading = false;
		}
		footerTextView.setText(R.string.loadMore);
		footerTextView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 结束刷新, 隐藏顶部提示
	 */
	public final void stopRefresh() {
		refreshing = false;
		headerTextView.setVisibility(View.GONE);
	}

	/**
	 * 结束加载更多
	 * @param allLoaded, 是否已全部加载(是则提示没有更多数据)
	 */
	public final void stopLoadMore(boolean allLoaded) {
		loading = false;
		// With true, startLoadMore refuses until setPullLoadEnable is called again, and the footer
		// stays visible showing pageNoData.
		this.allLoaded = allLoaded;
		footerTextView.setText(allLoaded ? R.string.pageNoData : R.string.loadMore);
	}

	private void startRefresh() {
		// Set even when no listener is set, so the header shows data_loading until stopRefresh.
		refreshing = true;
		headerTextView.setText(R.string.data_loading);
		if (xListViewListener != null) {
			xListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// For example, while a load runs, a footer click and a scroll to the end both return here,
		// so onLoadMore runs once for each stopLoadMore.
		if (!pullLoadEnable || allLoaded || loading || refreshing) {
			return;
		}
		loading = true;
		footerTextView.setText(R.string.data_loading);
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE that comes without a DOWN first starts from its own position, so its delta is
			// 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulling counts only at the very top of the list and while no refresh runs.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (pullDistance > 0 || deltaY > 0)) {
				// A downward move starts a pull, later upward moves shrink it, and it never drops
				// below 0. For example, down 80 then up 30 leaves 50, shown as a header top
				// padding of 25.
				pullDistance = Math.max(0, pullDistance + deltaY);
				headerTextView.setVisibility(pullDistance > 0 ? View.VISIBLE : View.GONE);
				headerTextView.setText(pullDistance >= refreshDistance ? R.string.loosenRefresh : R.string.pullDownRefresh);
				headerTextView.setPadding(0, (int) (pullDistance / 2), 0, BaseApplication.getWidth(12f));
			}
			break;
		default:// ACTION_UP, ACTION_CANCEL
			// Every action other than DOWN and MOVE ends the pull here, including CANCEL.
			lastY = -1;
			if (!refreshing && pullDistance > 0) {
				headerTextView.setPadding(0, BaseApplication.getWidth(12f), 0, BaseApplication.getWidth(12f));
				// Only a real lift past refreshDistance refreshes; a CANCEL hides the hint even
				// when the pull was far enough.
				if (pullDistance >= refreshDistance && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					headerTextView.setVisibility(View.GONE);
				}
			}
			pullDistance = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a scroll that comes to rest on the last row asks for more, not the first layout.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新和加载更多的事件句柄
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
