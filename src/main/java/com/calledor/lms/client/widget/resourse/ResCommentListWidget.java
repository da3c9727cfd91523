/*
 * Shows a vertically scrolling list of comments for one entity id inside a ScrollGridView. It
 * fetches 10 comments per page from the communication layer and appends them to a shared list that
 * the inner CommentAdapter renders. The first page loads with a visible loading widget. Later
 * pages load when the grid is pulled at the bottom: onPreLoadDataInBackground advances the page
 * and starts a request, loadDataInBackground polls the volatile commentPagination slot until the
 * callback fills it, and notifyViewChanged appends the rows or rolls the page back. A full reload
 * (executeAction, also run after a successful delete) clears the list and fetches every page seen
 * so far in one request. Each row's avatar downloads asynchronously, and the tasks are tracked by
 * position so they can be cancelled when views are released.
 */
package com.calledor.lms.client.widget.resourse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.enhance.wzlong.widget.ViewActivityController;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.Constants;
import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.resourse.ResourceCommentActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.resourse.CommentInfo;
import com.calledor.lms.client.entity.resourse.CommentPagination;
import com.calledor.lms.client.entity.resourse.ReplyInfo;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.widget.ListLoadingWidget;
import com.calledor.lms.client.widget.LoadingWidget;
import com.calledor.lms.client.widget.ViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 
 *@Description 资源评论列表组件
 */
@SuppressLint({ "InflateParams", "ViewHolder" })
public class ResCommentListWidget extends LinearLayout implements
		ViewActivityController, ExecuteActionAble ,ScrollGridView.OnItemClickListener,ScrollGridView.OnScrollLoadDataListener{
	// Sizes scaled through BaseApplication.getWidth; each name gives the unscaled value.
	// getViewHeight estimates row heights from these, and dp_250 and dp_238 are the width caps
	// used when measuring comment and reply text.
	private final int dp_5 = BaseApplication.getWidth(5);
	private final int dp_24 = BaseApplication.getWidth(24);
	private final int dp_40 = BaseApplication.getWidth(40);
	private final int dp_60 = BaseApplication.getWidth(60);
	private final int dp_250 = BaseApplication.getWidth(250);
	private final int dp_238 = BaseApplication.getWidth(238);
	
	private ViewController viewController = null;
	private LayoutInflater layoutInflater = null;
	// Entity id passed to getCommentPagination for every request.
	private long commentId;
	// Total comment count from the latest response; getLoadDataMinHeight compares it with the
	// loaded row count to decide whether bottom loading is still offered.
	private long total;
	// 1-based index of the last page requested; bottom loading increments it before fetching, and
	// notifyViewChanged decrements it again when the fetch brings no rows.
	private long page = 1;
	
	// Rows of every loaded page in arrival order; null before the first load and after a reset,
	// and read directly by the adapter.
	private List<CommentInfo> commentInfoList;
	private CommentAdapter commentAdapter;
	// Hand-off slot between the network callback and the scroll-loading poll: null means the
	// result is still pending, and error or cancel stores an empty CommentPagination so the poll
	// can end. Declared volatile so the polling loop sees the callback's write.
	private volatile CommentPagination commentPagination;
	
	private ScrollGridView commentGridView;
	private LoadingWidget loadingWidget;
	private TextView searchResultText;

	/**
	 *@param viewController
	 *@param commentId
	 */
	public ResCommentListWidget(ViewController viewController,long commentId) {
		// Only builds the views here; no data is requested until onAfterViewCreated.
		super(viewController.getLearnMateActivity());
		this.viewController = viewController;
		this.layoutInflater = LayoutInflater.from(this.viewController.getLearnMateActivity());
		this.commentId = commentId;
		this.layout();
	}
	
	/**
	 *布局<br/>
	 */
	private void layout(){
		this.setOrientation(LinearLayout.VERTICAL);
	    this.setGravity(Gravity.CENTER_HORIZONTAL);
	    // Inflated with attachToRoot true so the layout's children belong to this widget and the
	    // findViewById calls below resolve.
	    this.layoutInflater.inflate(R.layout.entity_info_list, this, true);
	    this.commentGridView = (ScrollGridView)this.findViewById(R.id.entityInfoGridViewId);
	    this.commentGridView.setHorizontalSpacing(BaseApplication.getWidth(10));
	    this.commentGridView.setOnItemClickListener(this);
	    this.commentGridView.setOnScrollLoadDataListener(this);
	    // The cast assumes the grid sits directly in a LinearLayout in entity_info_list; the grid
	    // is then fixed to a scaled width of 300.
	    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.commentGridView.getLayoutParams();
	    lp.width = BaseApplication.getWidth(300);
	    this.commentGridView.setLayoutParams(lp);
	    this.commentGridView.setHiddenScrollBarInd(true);
	    this.loadingWidget = (LoadingWidget)this.findViewById(R.id.loadingWidgetId);
	    this.searchResultText = (TextView)this.findViewById(R.id.searchResultTextId);
	}

	/**
	 * 加载评论数据
	 * @param commentPagination
	 * @param movedDistanceVal
	 * @param loadAllInOneTime 一次性全部加载
	 */
	private void loadCommentView(CommentPagination commentPagination,int movedDistanceVal,boolean loadAllInOneTime){
		// Reports the total to the host activity as action code 1 before the rows are appended, so
		// the count updates even when this page is empty.
		this.total = commentPagination.getTotal();
		((ExecuteActionAble)this.viewController.getLearnMateActivity()).executeAction(1,String.valueOf(this.total));
		
		// Created lazily, so the first result after executeAction nulls the list starts a fresh
		// one.
		if(null == this.commentInfoList){
			this.commentInfoList = new ArrayList<CommentInfo>();
		}
		CommentInfo[] commentInfos = commentPagination.getRows();
		if(null != commentInfos && commentInfos.length > 0){
			for(int i = 0; i < commentInfos.length; i++){
				this.commentInfoList.add(commentInfos[i]);
			}
		}
		// The adapter is kept across pages and reloads; only its data list changes.
		if (null == this.commentAdapter) {
			this.commentAdapter = new CommentAdapter();
		}
		if(0 != movedDistanceVal){
			this.commentAdapter.setTotalMovedVal(this.commentAdapter.getTotalMovedVal() + movedDistanceVal);
		}
		
		// A paged load passes (page-1)*10-1, the index of the last row from earlier pages, e.g. 19
		// for page 3. A one-shot reload passes -1 because every row is new.
		this.commentGridView.setScrollBaseAdapter(this.commentAdapter,loadAllInOneTime ? -1 : (int)((this.page - 1) * 10 - 1));
		// The empty-state text shows only when no rows are loaded at all.
		this.searchResultText.setVisibility(commentInfoList.isEmpty() ? View.VISIBLE : View.GONE);
		if(commentInfoList.isEmpty()){
			this.searchResultText.setText(R.string.noComment);
		}
	}
	
	/**
	 * 获取评论数据<br/>
	 * 
	 * @param loadView 加载View
	 * @param loadAllInOneTime 一次性全部加载
	 */
	public void loadCommentInfo(final boolean loadView,final boolean loadAllInOneTime){
		// Two modes. With loadView true the spinner runs and the callback renders directly. With
		// false (bottom loading) the slot is cleared first, so loadDataInBackground waits for this
		// request's result rather than an older one.
		if(loadView){
			this.loadingWidget.start();
		}else{
			this.commentPagination = null;
		}
		
		// A one-shot load asks for page 1 with page*10 rows, e.g. 40 rows when page is 4, covering
		// everything shown so far; otherwise it asks for page `page` with 10 rows. Both sort by
		// udr.createtime descending.
		this.viewController.getICommunication().getCommentPagination(new MyCallBack<CommentPagination>(){

			@Override
			public void onCall(CommentPagination commentPagination) {
				if(loadView){
					ResCommentListWidget.this.loadingWidget.stop();
					loadCommentView(commentPagination,0,loadAllInOneTime);
				}else{
					// Only stored here; notifyViewChanged renders it once loadDataInBackground
					// sees the slot filled.
					ResCommentListWidget.this.commentPagination = commentPagination;
				}
			}

			/* (non-Javadoc)
			 * @see com.calledor.lms.client.communication.MyCallBack#onError(java.lang.Throwable)
			 */
			@Override
			public void onError(Throwable t) {
				if(loadView){
					ResCommentListWidget.this.loadingWidget.stop();
				}else{
					// An empty object instead of null, so the polling loop in loadDataInBackground
					// exits instead of waiting forever.
					ResCommentListWidget.this.commentPagination = new CommentPagination();
				}
				// After the local cleanup, MyCallBack's own error handling still runs.
				super.onError(t);
			}

			/* (non-Javadoc)
			 * @see com.calledor.lms.client.communication.MyCallBack#onCanceled(java.lang.String)
			 */
			@Override
			public void onCanceled(String entityName) {
				if(loadView){
					ResCommentListWidget.this.loadingWidget.stop();
				}else{
					// Same as the error path: the slot is filled so the poll ends.
					ResCommentListWidget.this.commentPagination = new CommentPagination();
				}
				super.onCanceled(entityName);
			}
		}, this.commentId, loadAllInOneTime ? 1 : this.page, loadAllInOneTime ? (int)(this.page * 10) : 10,"udr.createtime","DESC");
	}
	
	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ViewActivityController#onBeforeViewCreated()
	 */
	@Override
	public void onBeforeViewCreated() {
	}

	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ViewActivityController#onAfterViewCreated()
	 */
	@Override
	public void onAfterViewCreated() {
		// The first page is loaded with the spinner shown.
		this.loadCommentInfo(true,false);
	}

	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ViewActivityController#onViewCreatedAnim()
	 */
	@Override
	public void onViewCreatedAnim() {
	}
	
	/**
	 *释放所有资源<br/>
	 *
	 * @param unregisterReceiver
	 */
	private void releaseAllResource(boolean unregisterReceiver){
		// Stops the spinner and cancels every tracked avatar download; -1 as lastPosition makes
		// every position key qualify. It then asks the activity to cancel its async tasks.
		this.loadingWidget.stop();
		if(null != this.commentAdapter){
			this.commentAdapter.releaseAllViewResource(-1);
		}
		this.viewController.getLearnMateActivity().cancelAllAsyncTask();
	}
	
	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ViewActivityController#onBeforeViewDestroyed()
	 */
	@Override
	public void onBeforeViewDestroyed() {
		this.releaseAllResource(true);
	}

	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ViewActivityController#onAfterViewDestroyed()
	 */
	@Override
	public void onAfterViewDestroyed() {
	}

	/* (non-Javadoc)
	 * @see com.calledor.lms.client.ExecuteActionAble#executeAction(java.lang.Object[])
	 */
	@Override
	public void executeAction(Object... params) {
		// Full reload; the params are not read. Downloads are released first, then total and list
		// are cleared and the activity is told the count is 0. The adapter is detached and
		// everything up to the current page is refetched in one request. page is not reset, so
		// after three pages the reload asks for 30 rows.
		this.releaseAllResource(false);
		this.total = 0;
		this.commentInfoList = null;
		
		((ExecuteActionAble)this.viewController.getLearnMateActivity()).executeAction(1,"0");
		
		this.commentGridView.setScrollBaseAdapter(null);
		
		this.loadCommentInfo(true,true);
	}
	
	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ScrollGridView.OnItemClickListener#onItemClick(android.view.View, int, long, int, int)
	 */
	@Override
	public void onItemClick(View itemView, int position, long itemId,
			int percentOfRawX, int percentOfRawY) {
		// Ignores clicks with no list or a position past its end, e.g. while a reload has emptied
		// it.
		if(ListUtil.isEmpty(this.commentInfoList) || position >= this.commentInfoList.size()){
			return;
		}
		
		((ExecuteActionAble)this.viewController.getLearnMateActivity()).executeAction(2);
		
		CommentInfo commentInfo = this.commentInfoList.get(position);
		
		Intent mIntent = new Intent(this.viewController.getLearnMateActivity(),ResourceCommentActivity.class);
        // With CLEAR_TOP, if ResourceCommentActivity is already in the task, the activities above
        // it are closed instead of a new copy being stacked on top.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("ENTITY_ID", commentInfo.getId());
        this.viewController.getLearnMateActivity().startActivity(mIntent);
	}
	
	/**
	 * 测量文本视图高度<br/>
	 * 
	 * @param text
	 * @return height
	 */
	private int measureTextViewHeight(String text){
		// Measures a throwaway TextView styled like the comment text: 16 size, at most 3 lines,
		// width capped at dp_250, unbounded height. getViewHeight gets each row's text height this
		// way before the row is inflated.
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setMaxLines(3);
		ViewProcessUtil.setTextSizeByDip(textView, R.dimen.font_size_16);
		
		//获得一个最大宽度为dp_250的模式用于设置textView的宽度
	    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dp_250,View.MeasureSpec.AT_MOST);
	    //获得一个未定义的模式用于设置textView的高度
	    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
	    //测量textView
	    textView.measure(widthMeasureSpec,heightMeasureSpec);
	    //返回测量到的textView高度
		return textView.getMeasuredHeight();
	}
	
	/**	
	 * @description 测量回复文本视图高度<br/>
	 * @param text
	 * @return height
	 */
	private int measureReplyTextViewHeight(String text){
		// Same measurement for the reply block, with 14 size, a dp_238 cap and no line limit. The
		// caller joins all shown replies with newlines, so one measure covers the whole block.
		TextView textView = new TextView(getContext());
		textView.setText(text);
		ViewProcessUtil.setTextSizeByDip(textView, R.dimen.font_size_14);
		
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(dp_238,View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec,heightMeasureSpec);
		return textView.getMeasuredHeight();
	}
	
	/**
	 * 
	 *@Description 评论内容适配器
	 */
	private final class CommentAdapter extends ScrollGridView.ScrollBaseAdapter implements View.OnClickListener{
		/** 异步下载任务表 */
		private final Map<Integer,AsynDownloadTask> asynDownloadTaskMap = Collections.synchronizedMap(new LinkedHashMap<Integer,AsynDownloadTask>());
		
		@Override
		public int getCount() {
			// Reads the shared list directly, so the count grows as each page is appended.
			return ResCommentListWidget.this.commentInfoList.size();
		}

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Two click sources. The avatar carries a User tag and opens the personal center. The
			// delete button carries a CommentInfo tag and sends a delete request, whose message is
			// always toasted; on success the whole list reloads so positions and total refresh.
			if(v.getId() == R.id.commentUserHeadImageId){
				IntentUtil.jumpToPersonalCenterActivity(viewController.getLearnMateActivity(),(User)v.getTag());
			}else if(null != v.getTag() && v.getTag() instanceof CommentInfo){
				final CommentInfo commentInfo = (CommentInfo)v.getTag();
				viewController.getLearnMateActivity().communication.deleteComment(new MyCallBack<ResponseResult>(){
					@Override
					public void onCall(ResponseResult responseResult) {
						ShowText.showToast(responseResult.getMsg());
						if(responseResult.isSucceed()){
							ResCommentListWidget.this.executeAction();
						}
					}
				}, commentInfo.getId());
			}
			
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored; each call inflates a new row, and an avatar download started
			// here is bound to that new instance.
			final CommentInfo commentInfo = ResCommentListWidget.this.commentInfoList.get(position);
			LinearLayout contentLayout = (LinearLayout)ResCommentListWidget.this.layoutInflater.inflate(R.layout.comment_info, null, false);
			
			ImageView commentUserHeadImage = (ImageView)contentLayout.findViewById(R.id.commentUserHeadImageId);
			commentUserHeadImage.setTag(new User(commentInfo.getUserid(),commentInfo.getUsername()));
			commentUserHeadImage.setOnClickListener(this);
			// The default portrait is set first, so the row shows something while a download is
			// pending or when there is no image URL.
			commentUserHeadImage.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(ResCommentListWidget.this.viewController.getLearnMateActivity().getResources(),R.drawable.user_head_portrait),0.08f));
			String userImgDownloadUrl = commentInfo.getUserimg();
			if(!StringUtil.isEmpty(userImgDownloadUrl)){
				// A userimg under the user photo folder is a path that onCompleted stored after an
				// earlier download, so the file is decoded from disk instead of being fetched
				// again.
				if(userImgDownloadUrl.startsWith(LearnMateActivity.getFolderMainPath(Constants.USER_PHOTO_FOLDER))){
					commentUserHeadImage.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeFile(userImgDownloadUrl),0.08f));
				}else if(!this.asynDownloadTaskMap.containsKey(position)){
					//下载图片到图片目录
					String fileSavedPath = new StringBuffer(LearnMateActivity.getFolderMainPath(new StringBuilder(String.valueOf(Constants.USER_PHOTO_FOLDER)).append(File.separator).append(commentInfo.getUserid()).toString())).append(userImgDownloadUrl.substring(userImgDownloadUrl.lastIndexOf("/") + 1)).toString();
					// Absolute http or https URLs are used as is; any other URL is prefixed with
					// the server main URL.
					AsynDownloadTask asynDownloadTask = new AsynDownloadTask(userImgDownloadUrl.startsWith("http://") || userImgDownloadUrl.startsWith("https://") ? userImgDownloadUrl : new StringBuilder(String.valueOf(viewController.getICommunication().getServerMainUrl())).append(userImgDownloadUrl).toString(),null,null,fileSavedPath,true,new CommentImgDownloadedCallBack(commentInfo,contentLayout,commentUserHeadImage));
					// Registered before execution so a getView call for the same position skips
					// starting a second download.
					this.asynDownloadTaskMap.put(position,asynDownloadTask);
					asynDownloadTask.executeOnExecutor(new SerialExecutor(), new Integer[0]);
				}
			}
			
			TextView commentUserNameText = (TextView)contentLayout.findViewById(R.id.commentUserNameTextId);
			commentUserNameText.setText(commentInfo.getUsername());
			TextView commentTimeText = (TextView)contentLayout.findViewById(R.id.commentTimeTextId);
			commentTimeText.setText(commentInfo.getCreatetime());
			TextView commentContentTextView = (TextView)contentLayout.findViewById(R.id.commentContentTextViewId);
			commentContentTextView.setText(commentInfo.getReplytext());
			TextView replyCountText = (TextView)contentLayout.findViewById(R.id.replyCountTextId);
			// Shows the full reply array length, or 0 when the array is null.
			replyCountText.setText(String.valueOf(null == commentInfo.getReplyList() ? 0 : commentInfo.getReplyList().length));
			
			// The delete button appears only when deletion is allowed; its CommentInfo tag is what
			// onClick reads.
			if(commentInfo.isAllowDelete()){
				TextView delCommentBtn = (TextView)contentLayout.findViewById(R.id.delCommentBtnId);
				delCommentBtn.setVisibility(View.VISIBLE);
				delCommentBtn.setTag(commentInfo);
				delCommentBtn.setOnClickListener(this);
			}
			
			//设置回复
			if(position < 3 && null != commentInfo.getReplyList() && commentInfo.getReplyList().length > 0){
				LinearLayout commentReplyLayout = (LinearLayout)contentLayout.findViewById(R.id.commentReplyLayoutId);
				commentReplyLayout.setVisibility(View.VISIBLE);
				
				//每条回复
				for(int i = 0; i < commentInfo.getReplyList().length && i < 3;i++){
					ReplyInfo replyInfo = commentInfo.getReplyList()[i]; 
					
					TextView textView = new TextView(getContext());
					// Each reply shows the user name, then the reply text in grey through an HTML
					// font tag.
					textView.setText(Html.fromHtml(new StringBuilder(String.valueOf(replyInfo.getUsername())).append(": <font color='#808080'>").append(replyInfo.getReplytext()).append("</font>").toString()));
					ViewProcessUtil.setTextSizeByDip(textView, R.dimen.font_size_14);
					ViewProcessUtil.setTextColor(textView, R.color.font_blue_1);
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = dp_5;
					commentReplyLayout.addView(textView, lp);
				}
				
				//全部回复
				if(commentInfo.getReplyList().length > 3){
					TextView textView = new TextView(getContext());
					textView.setText(StringUtil.getText(R.string.viewAllReply,new String[]{String.valueOf(commentInfo.getReplyList().length)}));
					ViewProcessUtil.setTextSizeByDip(textView, R.dimen.font_size_14);
					ViewProcessUtil.setTextColor(textView, R.color.font_blue_1);
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = dp_5;
					commentReplyLayout.addView(textView, lp);
				}
			}
			
			return contentLayout;
		}

		/* (non-Javadoc)
		 * @see android.enhance.wzlong.widget.ScrollGridView.ScrollBaseAdapter#getViewWidth(int)
		 */
		@Override
		public int getViewWidth(int position) {
			// Every row spans the grid's full width.
			return ResCommentListWidget.this.commentGridView.getWidth();
		}

		/* (non-Javadoc)
		 * @see android.enhance.wzlong.widget.ScrollGridView.ScrollBaseAdapter#getViewHeight(int)
		 */
		@Override
		public int getViewHeight(int position) {
			CommentInfo commentInfo = ResCommentListWidget.this.commentInfoList.get(position);
			// Estimated height is dp_60 for the fixed parts plus the measured comment text.
			int height = dp_60 + ResCommentListWidget.this.measureTextViewHeight(commentInfo.getReplytext());
			if(position < 3 && null != commentInfo.getReplyList() && commentInfo.getReplyList().length > 0){
				StringBuffer commentStr = new StringBuffer();
				
				int lines = 0;
				// The counted lines must match the TextViews getView adds for this row, since each
				// one there has a dp_5 top margin.
				for(int i = 0; i < commentInfo.getReplyList().length && i < 3;i++){
					ReplyInfo replyInfo = commentInfo.getReplyList()[i];
					if(i > 0){
						commentStr.append("\n");
					}
					commentStr.append(new StringBuilder(String.valueOf(replyInfo.getUsername())).append(": ").append(replyInfo.getReplytext()).toString());
					lines ++;
				}
				if(commentInfo.getReplyList().length > 3){
					commentStr.append("\n");
					commentStr.append(StringUtil.getText(R.string.viewAllReply,new String[]{String.valueOf(commentInfo.getReplyList().length)}));
					lines ++;
				}
				// With replies it adds dp_24, the measured reply block and dp_5 per line. Five
				// replies on row 0 give three reply lines plus the view-all line, so 4*dp_5.
				height += dp_24 + ResCommentListWidget.this.measureReplyTextViewHeight(commentStr.toString()) + dp_5 * lines;
			}
			return height;
		}
		
		/* (non-Javadoc)
		 * @see android.enhance.wzlong.widget.ScrollGridView.ScrollBaseAdapter#getItemPressDownResId(int)
		 */
		@Override
		public int getItemPressDownResId(int position) {
			// Background color shown while a row is pressed.
			return R.color.content_bg;
		}
		
		/* (non-Javadoc)
		 * @see android.enhance.wzlong.widget.ScrollGridView.ScrollBaseAdapter#releaseViewResource(int)
		 */
		@Override
		public void releaseViewResource(int position) {
			AsynDownloadTask asynDownloadTask = this.asynDownloadTaskMap.get(position);
			// Cancels only a task that is still running and not yet cancelled.
			if(null != asynDownloadTask && !asynDownloadTask.isCancelled() && asynDownloadTask.getStatus() == AsyncTask.Status.RUNNING && asynDownloadTask.isRunning()){
				asynDownloadTask.cancel(true);
			}
			// The entry is removed whatever the task's state, so a later getView at this position
			// can start a new download.
			if(null != asynDownloadTask){
				this.asynDownloadTaskMap.remove(position);
			}
		}

		/* (non-Javadoc)
		 * @see android.enhance.wzlong.widget.ScrollGridView.ScrollBaseAdapter#releaseAllViewResource(int)
		 */
		@Override
		public void releaseAllViewResource(int lastPosition) {
			if(!this.asynDownloadTaskMap.isEmpty()){
				// Iterates over a copy of the keys because releaseViewResource removes entries;
				// only positions after lastPosition are released.
				for(int key : new LinkedHashSet<Integer>(this.asynDownloadTaskMap.keySet())){
					if(key > lastPosition){
						this.releaseViewResource(key);
					}
				}
			}
		}
	}
	
	/**
	 * 评论图片下载回调
	 *
	 */
	private final class CommentImgDownloadedCallBack extends AsynDownloadTask.DownloadedCallBack{
		/**
		 * The row's comment, whose userimg is overwritten with the saved path once the download
		 * finishes.
		 */
		private CommentInfo commentInfo;
		/**
		 * Row layout whose parent shows whether the row is still attached.
		 */
		private LinearLayout contentLayout;
		private ImageView userImgView;
		
		/**
		 * @param commentInfo
		 * @param contentLayout
		 * @param userImgView
		 */
		public CommentImgDownloadedCallBack(CommentInfo commentInfo,LinearLayout contentLayout,ImageView userImgView) {
			this.commentInfo = commentInfo;
			this.contentLayout = contentLayout;
			this.userImgView = userImgView;
		}

		/* (non-Javadoc)
		 * @see android.enhance.wzlong.communication.AsynDownloadTask.DownloadedCallBack#onError(java.lang.Throwable, java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void onError(Throwable t, String downloadCode, String downloadUrl, String fileSavedPath) {
		}

		/* (non-Javadoc)
		 * @see android.enhance.wzlong.communication.AsynDownloadTask.DownloadedCallBack#onCompleted(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void onCompleted(String downLoadCode, String fileUrl,String fileSavedPath) {
			// Storing the local path makes the next getView for this row decode the file instead
			// of downloading again.
			this.commentInfo.setUserimg(fileSavedPath);
			// The image is only updated when the row layout is still attached to a parent.
			if(null != this.contentLayout.getParent()){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Two-pass decode: the first pass reads only the bounds, which
				// IntentUtil.computeSampleSize uses with 128*128 as the pixel bound to pick the
				// sample size for the real decode.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileSavedPath, opts);
				opts.inSampleSize = IntentUtil.computeSampleSize(opts,-1,128 * 128);
				opts.inJustDecodeBounds = false;
				try{
					this.userImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeFile(fileSavedPath, opts),0.0f));
				}catch(OutOfMemoryError err){
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ScrollGridView.OnScrollLoadDataListener#onScrollToTopOrBottom(boolean, android.widget.LinearLayout, int, boolean)
	 */
	@Override
	public void onScrollToTopOrBottom(boolean isTop,
			LinearLayout topOrBottomLayout, int topOrBottomHeight,
			boolean reboundLoading) {
		// Only the bottom edge is handled. The footer container, with a ListLoadingWidget inside,
		// is built on the first call. Later calls find the widget as child 0 of child 0, and
		// reboundLoading decides whether it animates or stops.
		if(!isTop){
			ListLoadingWidget listLoadingWidget = null;
			if(topOrBottomLayout.getChildCount() == 0){
				LinearLayout mainLayout = new LinearLayout(this.viewController.getLearnMateActivity());
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				mainLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				mainLayout.setPadding(0, 0, 0, BaseApplication.getWidth(10));
				topOrBottomLayout.addView(mainLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				
				listLoadingWidget = new ListLoadingWidget(this.viewController.getLearnMateActivity());
				mainLayout.addView(listLoadingWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			}else{
				listLoadingWidget = (ListLoadingWidget)((LinearLayout)topOrBottomLayout.getChildAt(0)).getChildAt(0);
			}
			
			if(reboundLoading){
				listLoadingWidget.start();
			}else{
				listLoadingWidget.stop(false);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ScrollGridView.OnScrollLoadDataListener#getLoadDataMinHeight(boolean, android.widget.LinearLayout)
	 */
	@Override
	public int getLoadDataMinHeight(boolean isTop,
			LinearLayout topOrBottomLayout) {
		// The bottom pull area is dp_40 only while fewer rows are loaded than the total; 0 turns
		// bottom loading off. E.g. 30 loaded of 35 gives dp_40, 35 of 35 gives 0.
		return !isTop && (null == this.commentInfoList ? 0 : this.commentInfoList.size()) < this.total ? this.dp_40 : 0;
	}

	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ScrollGridView.OnScrollLoadDataListener#onPreLoadDataInBackground(boolean, android.widget.LinearLayout)
	 */
	@Override
	public void onPreLoadDataInBackground(boolean isTop,
			LinearLayout topOrBottomLayout) {
		if(!isTop){
			// The page advances before the request so it asks for the next page; notifyViewChanged
			// rolls it back if nothing arrives.
			++ this.page;
			this.loadCommentInfo(false,false);
		}
	}

	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ScrollGridView.OnScrollLoadDataListener#loadDataInBackground(boolean, android.widget.LinearLayout)
	 */
	@Override
	public void loadDataInBackground(boolean isTop, LinearLayout topOrBottomLayout) {
		if(!isTop){
			// Polls every 64 ms until the callback started by onPreLoadDataInBackground fills the
			// slot, including the empty object set on error or cancel. Interruptions are swallowed
			// and polling continues.
			while(null == this.commentPagination){
				try{
					Thread.sleep(64);
				}catch(Exception e){
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.enhance.wzlong.widget.ScrollGridView.OnScrollLoadDataListener#notifyViewChanged(boolean, android.widget.LinearLayout)
	 */
	@Override
	public boolean notifyViewChanged(boolean isTop, LinearLayout topOrBottomLayout) {
		boolean viewChanged = false;
		
		if(!isTop){
			// The footer spinner is stopped and removed before new rows are added.
			if(topOrBottomLayout.getChildCount() > 0){
				ListLoadingWidget listLoadingWidget = (ListLoadingWidget)((LinearLayout)topOrBottomLayout.getChildAt(0)).getChildAt(0);
				listLoadingWidget.stop();
				topOrBottomLayout.removeAllViews();
			}
			// Rows are appended only when the response has a positive total and a non-empty row
			// array. Otherwise page is rolled back, so the next pull retries the same page.
			if(null != this.commentPagination && this.commentPagination.getTotal() > 0 && null != this.commentPagination.getRows() && this.commentPagination.getRows().length > 0){
				this.loadCommentView(this.commentPagination,0,false);
				viewChanged = true;
			}else{
				-- this.page;
			}
			// The slot is cleared after use, so a stale result cannot be appended twice.
			this.commentPagination = null;
		}
		// Tells the grid whether new rows were added.
		return viewChanged;
	}
}
