/*
 * Shows announcements as a paged, scrolling grid, sorted by annModifieddate descending, ten rows
 * per page. onCreate fetches the first page in the foreground through loadAnnounceInfo, and
 * loadAnnounceView appends the rows to announcementList, which AnnounceAdapter renders. Loading
 * more at the bottom runs in three steps, and the code relies on their order:
 * onPreLoadDataInBackground bumps page and starts a request, loadDataInBackground waits until the
 * callback fills announcePagination, and notifyViewChanged appends the rows or undoes the page
 * bump. announcePagination is the handoff between the request callback and the waiting method, so
 * it is volatile and reset to null after each cycle.
 */
package com.calledor.lms.client.activity.announ;

import android.annotation.SuppressLint;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.enhance.wzlong.widget.ScrollGridView.OnItemClickListener;
import android.enhance.wzlong.widget.ScrollGridView.OnScrollLoadDataListener;
import android.enhance.wzlong.widget.ScrollGridView.ScrollBaseAdapter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.announ.AnnouncePagination;
import com.calledor.lms.client.entity.announ.Announcement;
import com.calledor.lms.client.widget.ListLoadingWidget;
import com.calledor.lms.client.widget.LoadingWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告界面
 */
@SuppressLint( { "NewApi", "ResourceAsColor", "InflateParams", "ViewHolder" })
public class AnnounceActivity extends LearnMateActivity implements OnClickListener, OnItemClickListener,
		OnScrollLoadDataListener {
	/** 头部标题 */
	private TextView headTextView;
	/** 返回按钮 */
	private ImageButton getBackBtn;

	/** 公告显示GridView */
	private ScrollGridView announceGridView;
	// Created on the first call to loadAnnounceView and reused after that, so later pages only add
	// to the same adapter.
	private AnnounceAdapter announceAdapter;
	/** 加载信息部件 */
	private LoadingWidget loadingWidget;
	/** 公告信息 */
	private List<Announcement> announcementList;
	/** 搜索无结果提示信息 */
	private TextView searchResultText;
	/** 公告列表分页数据 */
	private volatile AnnouncePagination announcePagination;
	/** 布局助教 */
	private LayoutInflater layoutInflater;
	/** 总条数 */
	private long total;
	/** 84dp */
	private final int dp_84;
	/** 40dp */
	private final int dp_40;
	// 1-based number of the last requested page. It is raised before a bottom load and lowered
	// again if that load brings no rows.
	private long page = 1;

	public AnnounceActivity() {
		dp_84 = BaseApplication.getWidth(84);
		dp_40 = BaseApplication.getWidth(40);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.announce);

		layoutInflater = LayoutInflater.from(this);

		// 内容头部
		headTextView = (TextView) this.findViewById(R.id.headTextViewId);
		// total is still 0 here, so the header shows a count of 0 until the first page arrives and
		// loadAnnounceView sets the real total.
		headTextView.setText(StringUtil.getText(R.string.announce)
				+ StringUtil.getText(R.string.resourceCount, String.valueOf(total)));
		// 返回按钮
		getBackBtn = (ImageButton) this.findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		this.findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);

		// 公告GridView
		announceGridView = (ScrollGridView) this.findViewById(R.id.entityInfoGridViewId);
		announceGridView.setHorizontalSpacing(BaseApplication.getWidth(6));
		announceGridView.setOnItemClickListener(this);
		announceGridView.setOnScrollLoadDataListener(this);
		// 加载信息部件
		loadingWidget = (LoadingWidget) this.findViewById(R.id.loadingWidgetId);
		// 搜索无结果提示信息
		searchResultText = (TextView) this.findViewById(R.id.searchResultTextId);

		// 加载公告信息
		loadAnnounceInfo(true, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		loadingWidget.stop();
	}

	/**
	 * 加载公告展示信息
	 * 
	 * @param announcePagination
	 */
	private void loadAnnounceView(AnnouncePagination announcePagination, int movedDistanceVal, boolean loadAllInOneTime) {
		// Rows are appended, never replaced, so each call adds to announcementList and the header
		// takes the latest total from the server.
		total = announcePagination.getTotal();
		headTextView.setText(StringUtil.getText(R.string.announce)
				+ StringUtil.getText(R.string.resourceCount, String.valueOf(total)));
		
		if (announcementList == null) {
			announcementList = new ArrayList<Announcement>();
		}
		Announcement[] announcement = announcePagination.getRows();
		if (announcement != null && announcement.length > 0) {
			for (int i = 0; i < announcement.length; i++) {
				announcementList.add(announcement[i]);
			}
		}
		if (announceAdapter == null) {
			announceAdapter = new AnnounceAdapter();
		}
		if (movedDistanceVal != 0) {
			announceAdapter.setTotalMovedVal(announceAdapter.getTotalMovedVal() + movedDistanceVal);
		}
		// The second argument is -1 when everything was loaded at once. Otherwise it is the index
		// of the last row before the new page: for page 3 it is (3-1)*10-1 = 19.
		announceGridView.setScrollBaseAdapter(announceAdapter, loadAllInOneTime ? -1
				: (int) ((page - 1) * 10 - 1));
		// The "no announcements" text shows only while the list is empty; it is hidden again once
		// any row is loaded.
		searchResultText.setVisibility(announcementList.isEmpty() ? View.VISIBLE : View.GONE);
		if (announcementList.isEmpty()) {
			searchResultText.setText(StringUtil.getText(R.string.noAnnounce));
		}
	}

	/**
	 * 加载公告数据信息
	 */
	public void loadAnnounceInfo(final boolean loadView, final boolean loadAllInOneTime) {
		// With loadView the loading widget covers the foreground fetch. Otherwise this is a
		// background page load, and clearing announcePagination makes loadDataInBackground wait
		// for the new result.
		if (loadView) {
			loadingWidget.start();
		} else {
			announcePagination = null;
		}

		communication.getAnnouncePagination(new MyCallBack<AnnouncePagination>() {
			@Override
			public void onCall(AnnouncePagination announcePagination) {
				if (loadView) {
					loadingWidget.stop();

					loadAnnounceView(announcePagination, 0, loadAllInOneTime);
				} else {
					AnnounceActivity.this.announcePagination = announcePagination;
				}
			}

			@Override
			public void onError(Throwable t) {
				if (loadView) {
					loadingWidget.stop();
				} else {
					// A non-null empty object ends the wait in loadDataInBackground even though
					// the request failed; notifyViewChanged then decides whether to keep the page.
					announcePagination = new AnnouncePagination();
				}
				super.onError(t);
			}

			@Override
			public void onCanceled(String entityName) {
				if (loadView) {
					loadingWidget.stop();
				} else {
					announcePagination = new AnnouncePagination();
				}
				super.onCanceled(entityName);
			}
		}, loadAllInOneTime ? 1 : page, loadAllInOneTime ? (int) (page * 10) : 10, "annModifieddate", "DESC");
	}

	public void onClick(View v) {
		if (v.getId() == R.id.getBackBtnId) {
			finish();
		}
	}

	public void onItemClick(View itemView, int position, long itemId, int percentOfRawX, int percentOfRawY) {
		// The bounds check ignores clicks on positions with no loaded announcement.
		if (!ListUtil.isEmpty(announcementList) && position < announcementList.size()) {
			final Announcement announcement = announcementList.get(position);

			// An announcement without a URL shows a message instead of opening the web view.
			if (StringUtil.isEmpty(announcement.getUrl())) {
				ShowText.showInDialog(R.string.announceUrlIsNull);
			} else {
				IntentUtil.jumpToWebViewActivity(AnnounceActivity.this, StringUtil.getText(R.string.announce),
						announcement.getUrl(), false, false, null, null, true);
			}
		}
	}

	@Override
	public void onScrollToTopOrBottom(boolean isTop, LinearLayout topOrBottomLayout, int topOrBottomHeight,
			boolean reboundLoading) {
		// Only the bottom edge gets a loading footer; scrolling to the top does nothing here.
		if (!isTop) {// 底部
			LinearLayout mainLayout;
			ListLoadingWidget listLoadingWidget;

			// The footer is built once, as a LinearLayout holding one ListLoadingWidget. Later
			// calls, and notifyViewChanged, reach the widget through getChildAt(0) twice, so that
			// nesting must stay the same.
			if (topOrBottomLayout.getChildCount() == 0) {
				mainLayout = new LinearLayout(this);
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				mainLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				mainLayout.setPadding(0, 0, 0, BaseApplication.getWidth(10));
				topOrBottomLayout.addView(mainLayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

				listLoadingWidget = new ListLoadingWidget(this);
				mainLayout
						.addView(listLoadingWidget, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				mainLayout = (LinearLayout) topOrBottomLayout.getChildAt(0);
				listLoadingWidget = (ListLoadingWidget) mainLayout.getChildAt(0);
			}

			if (reboundLoading) {// 底部加载
				listLoadingWidget.start();
			} else {// 回到正常状态
				listLoadingWidget.stop(false);
			}
		}
	}

	@Override
	public int getLoadDataMinHeight(boolean isTop, LinearLayout topOrBottomLayout) {
		// Loading is offered only at the bottom and only while fewer rows are loaded than the
		// server total. With 20 of 25 loaded it returns dp_40; with 25 of 25 it returns 0.
		return (!isTop && (announcementList == null ? 0 : announcementList.size()) < total) ? dp_40 : 0;
	}

	@Override
	public void onPreLoadDataInBackground(boolean isTop, LinearLayout topOrBottomLayout) {
		if (!isTop) {
			// page is raised before the request because loadAnnounceInfo reads it to choose which
			// page to fetch.
			page++;

			loadAnnounceInfo(false, false);
		}
	}

	@Override
	public void loadDataInBackground(boolean isTop, LinearLayout topOrBottomLayout) {
		if (!isTop) {
			// Checks every 64 ms and stops only once one of the request callbacks has set
			// announcePagination.
			while (announcePagination == null) {// 未加载完成
				try {
					Thread.sleep(64);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public boolean notifyViewChanged(boolean isTop, LinearLayout topOrBottomLayout) {
		boolean viewChanged = false;
		if (!isTop) {
			ListLoadingWidget listLoadingWidget;
			// Stops the footer's loading widget and removes it; onScrollToTopOrBottom builds it
			// again on the next bottom scroll.
			if (topOrBottomLayout.getChildCount() > 0) {
				listLoadingWidget = (ListLoadingWidget) ((LinearLayout) topOrBottomLayout.getChildAt(0)).getChildAt(0);
				listLoadingWidget.stop();

				topOrBottomLayout.removeAllViews();
			}

			// If the result is missing or has no rows, page goes back down so the next bottom load
			// asks for the same page again.
			if (announcePagination == null || announcePagination.getTotal() <= 0
					|| announcePagination.getRows() == null || announcePagination.getRows().length <= 0) {
				page--;
			} else {
				loadAnnounceView(announcePagination, 0, false);
				viewChanged = true;
			}
			// Cleared so the next cycle starts waiting for a fresh result.
			announcePagination = null;
		}

		return viewChanged;
	}

	/**
	 * 内容列表适配器类
	 */
	private final class AnnounceAdapter extends ScrollBaseAdapter {
		@Override
		public int getCount() {
			return announcementList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Announcement announcement = announcementList.get(position);
			// A new row layout is inflated on every call, and title, content and date are each
			// passed through StringUtil.replaceNullToHg before trimming.
			RelativeLayout contentLayout = (RelativeLayout) layoutInflater.inflate(R.layout.announce_info, null, false);

			// 公告标题
			TextView announceNameTextView = (TextView) contentLayout.findViewById(R.id.announceNameTextViewId);
			announceNameTextView.setText(StringUtil.replaceNullToHg(announcement.getAnnTitle()).trim());

			// 公告内容
			TextView announceContentTextView = (TextView) contentLayout.findViewById(R.id.announceContentTextViewId);
			announceContentTextView.setText(StringUtil.replaceNullToHg(announcement.getAnnContent()).trim());

			// 发布时间
			TextView announceTimeTextView = (TextView) contentLayout.findViewById(R.id.announceTimeTextViewId);
			announceTimeTextView.setText(StringUtil.replaceNullToHg(announcement.getAnnModifieddate()).trim());

			return contentLayout;
		}

		@Override
		public int getViewWidth(int position) {
			// Each cell is as wide as the grid and dp_84 high, so the announcements show as a
			// single column.
			return announceGridView.getWidth();
		}

		@Override
		public int getViewHeight(int position) {
			return dp_84;
		}

		@Override
		public int getItemPressDownResId(int position) {
			return R.color.content_bg;
		}
	}
}
