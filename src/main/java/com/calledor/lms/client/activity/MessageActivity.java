/*
 * Shows the signed-in user's messages in a scrolling grid, ten rows per page, ordered by msgid
 * descending, and opens the screen a message points to when it is tapped. The first page loads in
 * onCreate behind a full-screen spinner, and later pages load when the list is pulled past its
 * bottom. Those scroll-load callbacks share the volatile messagePagination field.
 * onPreLoadDataInBackground raises page and starts a request, loadDataInBackground waits until the
 * response lands in the field, and notifyViewChanged appends its rows through loadMessageView and
 * resets the field to null. messageList is only ever appended to, and MessageAdapter renders
 * straight from it.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.course.ActivityDetailActivity;
import com.calledor.lms.client.activity.course.CourseLearnActivity;
import com.calledor.lms.client.activity.exam.EnterExamActivity;
import com.calledor.lms.client.activity.knowquestion.QuesAnswerCommentsActivity;
import com.calledor.lms.client.activity.knowquestion.QuesAnswerDetailsActivity;
import com.calledor.lms.client.activity.resourse.ResourceCommentActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.userinfo.Message;
import com.calledor.lms.client.entity.userinfo.MessagePagination;
import com.calledor.lms.client.widget.ListLoadingWidget;
import com.calledor.lms.client.widget.LoadingWidget;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams", "ViewHolder" })
public class MessageActivity extends LearnMateActivity implements
		View.OnClickListener, ScrollGridView.OnItemClickListener,
		ScrollGridView.OnScrollLoadDataListener {

	// Row count the server reports for all messages; getLoadDataMinHeight compares it with
	// messageList.size() to decide whether more pages remain.
	private long total;
	// Every row fetched so far, in load order; it is created on the first load and only appended
	// to, so grid positions index straight into it.
	private List<Message> messageList;
	// One-based number of the last page requested; it is raised before each scroll load and
	// lowered again in notifyViewChanged when that page comes back empty, so the same page is
	// asked for on the next scroll.
	private long page = 1;
	// Hand-off slot for a scroll-loaded page, where null means the request is still running;
	// volatile so a write from the request callback is seen by the loop in loadDataInBackground
	// when that runs on another thread.
	private volatile MessagePagination messagePagination;
	// Height handed to the grid for every row; dp_40 is the footer height returned while more rows
	// can still be loaded.
	private final int dp_70 = BaseApplication.getWidth(70);
	private final int dp_40 = BaseApplication.getWidth(40);

	private TextView headTextView;
	private ImageButton getBackBtn;
	private TextView searchResultText;
	private MessageAdapter messageAdapter;
	private LayoutInflater layoutInflater;
	private ScrollGridView messageGridView;
	private LoadingWidget loadingWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announce);
		layoutInflater = LayoutInflater.from(this);
		headTextView = (TextView) findViewById(R.id.headTextViewId);
		headTextView.setText(StringUtil.getText(R.string.MyMessage));
		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		messageGridView = (ScrollGridView) findViewById(R.id.entityInfoGridViewId);
		messageGridView.setHorizontalSpacing(BaseApplication.getWidth(6));
		messageGridView.setOnItemClickListener(this);
		messageGridView.setOnScrollLoadDataListener(this);
		loadingWidget = (LoadingWidget) findViewById(R.id.loadingWidgetId);
		searchResultText = (TextView) findViewById(R.id.searchResultTextId);
		// loadView true shows the spinner and renders the first page directly when it arrives.
		loadMessageInfo(true, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the full-screen spinner in case a load is still pending when the screen closes.
		loadingWidget.stop();
	}

	// Appends one page of rows to messageList and re-binds the adapter to the grid; the adapter is
	// created once and reused, so its accumulated moved value carries across pages.
	private void loadMessageView(MessagePagination messagePagination,
			final int movedDistanceVal, final boolean loadAllInOneTime) {
		// total is overwritten with each page's figure, so the latest response decides whether
		// scrolling can load more.
		total = messagePagination.getTotal();
		if (messageList == null) {
			messageList = new ArrayList<Message>();
		}
		Message[] message = messagePagination.getRows();
		if (message != null && message.length > 0) {
			for (int i = 0; i < message.length; i++) {
				messageList.add(message[i]);
			}
		}
		if (messageAdapter == null) {
			messageAdapter = new MessageAdapter();
		}
		if (movedDistanceVal != 0) {
			messageAdapter.setTotalMovedVal(messageAdapter.getTotalMovedVal()
					+ movedDistanceVal);
		}
		// With everything re-fetched at once -1 is passed; otherwise the index of the last row of
		// earlier pages is passed, e.g. page 3 gives (3 - 1) * 10 - 1 = 19, since pages 1 and 2
		// filled rows 0 to 19.
		messageGridView.setScrollBaseAdapter(messageAdapter,
				loadAllInOneTime ? -1 : (int) ((page - 1) * 10 - 1));
		// The no-message text shows only while messageList is still empty.
		searchResultText.setVisibility(messageList.isEmpty() ? View.VISIBLE
				: View.GONE);
		if (messageList.isEmpty()) {
			searchResultText.setText(StringUtil.getText(R.string.noMessage));
		}
	}

	// Requests messages in one of two modes. loadView true shows the spinner and renders the
	// response itself. False is the scroll-load path: it first sets messagePagination to null so
	// loadDataInBackground waits for this response rather than a stale one, and then only stores
	// the result. loadAllInOneTime asks for page 1 sized to cover every page so far, e.g. at page
	// 3 it makes one request of 30 rows instead of page 3 of size 10.
	public void loadMessageInfo(final boolean loadView,
			final boolean loadAllInOneTime) {
		if (loadView) {
			loadingWidget.start();
		} else {
			messagePagination = null;
		}
		communication.getMessagePagination(
				new MyCallBack<MessagePagination>() {

					@Override
					public void onCall(MessagePagination messagePagination) {
						if (loadView) {
							MessageActivity.this.loadingWidget
									.stop();
							MessageActivity.this.loadMessageView(messagePagination,
									0, loadAllInOneTime);
						} else {
							MessageActivity.this.messagePagination = messagePagination;
						}
					}

					@Override
					public void onError(Throwable t) {
						if (loadView) {
							MessageActivity.this.loadingWidget
									.stop();
						} else {
							// On error or cancel the scroll path stores an empty page instead of
							// leaving null, so the wait loop in loadDataInBackground ends and
							// notifyViewChanged finds no rows and steps page back.
							MessageActivity.this.messagePagination = new MessagePagination();
						}
						super.onError(t);
					}

					@Override
					public void onCanceled(String entityName) {
						if (loadView) {
							MessageActivity.this.loadingWidget
									.stop();
						} else {
							MessageActivity.this.messagePagination = new MessagePagination();
						}
						super.onCanceled(entityName);
					}
					
				}, loadAllInOneTime ? 1 : page, loadAllInOneTime ? (int) (page * 10)
						: 10, "msgid", "DESC");
	}

	public void onClick(View v) {
		if (v.getId() == R.id.getBackBtnId) {
			finish();
		}
	}

	// Marks the tapped message read on the server, hides its unread dot, then opens a screen
	// chosen by the message's custom type. A position outside messageList does nothing, and a type
	// that matches no branch is only marked read.
	public void onItemClick(View itemView, int position, long itemId,
			int percentOfRawX, int percentOfRawY) {
		if (!ListUtil.isEmpty(messageList) && position < messageList.size()) {
			Message message = messageList.get(position);
			// 更新消息为已读
			communication.setMessageRead(new MyCallBack<ResponseResult>() {
						@Override
						public void onCall(ResponseResult responseResult) {

						}
					}, message.getMsgid());
			// The dot is hidden on the shown view only; the Message object keeps its hasread
			// value, which getView reads when it renders the row again.
			ImageView messageCircleImageView = (ImageView) itemView
					.findViewById(R.id.messageCircleImageViewId);
			messageCircleImageView.setVisibility(View.GONE);
			String type = message.getCustom().getType();
			if ("ANN".equals(type)) {// 公告
				String url = message.getCustom().getUrl();
				// Relative links are joined to the server's main URL, while absolute http or https
				// links are used as given.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = communication.getServerMainUrl() + url;
				}
				IntentUtil.jumpToWebViewActivity(this, StringUtil
						.getText(R.string.announce), url, false, false, null,
						null, true);
			} else if ("ONLINE".equals(type) || "CLASS".equals(type)
					|| "PROJECT".equals(type)) {// 活动
				Intent mIntent = new Intent(this, ActivityDetailActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTITY_ID", message.getCustom().getId());
				mIntent.putExtra("ENTITY_TYPE", type);
				startActivity(mIntent);
			} else if ("REQUIRED_ONLINE".equals(type)
					|| "REQUIRED_CLASS".equals(type)
					|| "REQUIRED_PROJECT".equals(type)) {// 必修课
				Intent mIntent = new Intent(this, CourseLearnActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("COURSE_ID", message.getCustom().getId());
				// Strips the 9-character REQUIRED_ prefix, so REQUIRED_CLASS opens
				// CourseLearnActivity with ENTITY_TYPE CLASS.
				mIntent.putExtra("ENTITY_TYPE", type.substring(9));
				startActivity(mIntent);
			} else if ("REQUIRED_EXAM".equals(type)) {// 考试
				Intent mIntent = new Intent(this, EnterExamActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTITY_ID", message.getCustom().getId());
				mIntent.putExtra("EXERCISE_IND", false);
				startActivity(mIntent);
			} else if ("OVERDUE_ONLINE".equals(type)
					|| "OVERDUE_PROJECT".equals(type)) {// 逾期课程
				Intent mIntent = new Intent(this, CourseLearnActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("COURSE_ID", message.getCustom().getId());
				// Strips the 8-character OVERDUE_ prefix, so OVERDUE_PROJECT passes ENTITY_TYPE
				// PROJECT.
				mIntent.putExtra("ENTITY_TYPE", type.substring(8));
				startActivity(mIntent);
			} else if ("QUESTION_REPLY".equals(type)
					|| "QUESTION_REPLY_ASK".equals(type)
					|| "QUESTION_REPLY_REPLY".equals(type)) {// 关联问题回复
				Intent mIntent = new Intent(this,
						QuesAnswerDetailsActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("QUESTION_ANSWER_ID", message
						.getCustom().getId());
				startActivity(mIntent);
			} else if ("QUESTION_ANSWER_COMMENT".equals(type)) {// 回复评论
				Intent mIntent = new Intent(this,
						QuesAnswerCommentsActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTITY_ID", message.getCustom().getId());
				startActivity(mIntent);
			} else if ("COMMENT_REPLY".equals(type)) {// 资源评论
				Intent mIntent = new Intent(this,
						ResourceCommentActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTITY_ID", message.getCustom().getId());
				startActivity(mIntent);
			}
		}
	}

	// Only the bottom edge is handled. The footer is built on first use as a vertical layout
	// holding one ListLoadingWidget, and later calls reach that widget as child 0 of child 0, a
	// structure notifyViewChanged relies on too. reboundLoading starts the animation; otherwise it
	// is stopped.
	public void onScrollToTopOrBottom(boolean isTop,
			LinearLayout topOrBottomLayout, int topOrBottomHeight,
			boolean reboundLoading) {
		if (!isTop) {
			ListLoadingWidget listLoadingWidget;
			if (topOrBottomLayout.getChildCount() == 0) {
				LinearLayout mainLayout = new LinearLayout(this);
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				mainLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
				mainLayout.setPadding(0, 0, 0, BaseApplication.getWidth(10));
				topOrBottomLayout.addView(mainLayout, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				listLoadingWidget = new ListLoadingWidget(this);
				mainLayout.addView(listLoadingWidget, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			} else {
				listLoadingWidget = (ListLoadingWidget) ((LinearLayout) topOrBottomLayout
						.getChildAt(0)).getChildAt(0);
			}
			if (reboundLoading) {
				listLoadingWidget.start();
			} else {
				listLoadingWidget.stop(false);
			}
		}
	}

	// Returns dp_40 only at the bottom while fewer rows are loaded than total, and 0 otherwise,
	// e.g. 20 loaded of 35 gives dp_40 and 35 of 35 gives 0; before any load a null messageList
	// counts as 0.
	public int getLoadDataMinHeight(boolean isTop,
			LinearLayout topOrBottomLayout) {
		return !isTop && (messageList == null ? 0 : messageList.size()) < total ? dp_40
				: 0;
	}

	public void onPreLoadDataInBackground(boolean isTop,
			LinearLayout topOrBottomLayout) {
		if (!isTop) {
			// page is raised before the request so loadMessageInfo asks for the next page;
			// notifyViewChanged undoes this if that page comes back empty.
			page++;
			loadMessageInfo(false, false);
		}
	}

	public void loadDataInBackground(boolean isTop,
			LinearLayout topOrBottomLayout) {
		if (!isTop) {
			// Sleeps in 64 ms steps until the request started in onPreLoadDataInBackground stores
			// a result; the error and cancel callbacks store an empty page so the loop also ends
			// on failure.
			while (messagePagination == null) {
				try {
					Thread.sleep(64);
				} catch (Exception ex) {
				}
			}
		}
	}

	// Removes the bottom footer and its loader, then appends the stored page and returns true if
	// it holds rows. A missing page, one with zero total or one with no rows steps page back by
	// one instead, and the field is reset to null either way.
	public boolean notifyViewChanged(boolean isTop,
			LinearLayout topOrBottomLayout) {
		boolean viewChanged = false;
		if (!isTop) {
			if (topOrBottomLayout.getChildCount() > 0) {
				ListLoadingWidget listLoadingWidget = (ListLoadingWidget) ((LinearLayout) topOrBottomLayout
						.getChildAt(0)).getChildAt(0);
				listLoadingWidget.stop();
				topOrBottomLayout.removeAllViews();
			}
			if (messagePagination != null
					&& messagePagination.getTotal() > 0
					&& messagePagination.getRows() != null && messagePagination
					.getRows().length > 0) {
				loadMessageView(messagePagination, 0, false);
				viewChanged = true;
			} else {
				page--;
			}
			messagePagination = null;
		}
		return viewChanged;
	}

	// Renders rows from messageList, inflating a new message_info view on each getView call.
	private final class MessageAdapter extends ScrollGridView.ScrollBaseAdapter {

		public int getCount() {
			return messageList.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Message message = messageList.get(position);
			LinearLayout contentLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.message_info, null, false);
			TextView messageTitleTextView = (TextView) contentLayout
					.findViewById(R.id.messageTitleTextViewId);
			messageTitleTextView.setText(StringUtil.replaceNullToHg(
					message.getTitle()).trim());
			TextView messageContentTextView = (TextView) contentLayout
					.findViewById(R.id.messageContentTextViewId);
			messageContentTextView.setText(StringUtil.replaceNullToHg(
					message.getContent()).trim());
			TextView messageTimeTextView = (TextView) contentLayout
					.findViewById(R.id.messageTimeTextViewId);
			messageTimeTextView.setText(StringUtil.replaceNullToHg(
					message.getCreatetime()).trim());
			ImageView messageCircleImageView = (ImageView) contentLayout
					.findViewById(R.id.messageCircleImageViewId);
			// The unread dot shows for every hasread value other than 1.
			messageCircleImageView.setVisibility(message.getHasread() == 1 ? View.GONE
					: View.VISIBLE);
			return contentLayout;
		}

		/**
		 * Each item is as wide as the whole grid and dp_70 high.
		 */
		public int getViewWidth(int position) {
			return messageGridView.getWidth();
		}

		public int getViewHeight(int position) {
			return dp_70;
		}

		public int getItemPressDownResId(int position) {
			return R.color.content_bg;
		}
	}
}
