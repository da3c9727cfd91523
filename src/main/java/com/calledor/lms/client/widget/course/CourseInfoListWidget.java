/*
 * Shows a vertical, scrollable grid of course or class activities fetched from the server ten rows
 * per page, with a rounded cover image for each row that is downloaded in the background when
 * needed. The first page loads once the view is created, and the rows go to the adapter through
 * loadCourseView. A pull at the bottom of the grid fetches further pages:
 * onPreLoadDataInBackground bumps page and requests it, loadDataInBackground waits for the shared
 * activityPagination field, and notifyViewChanged appends the rows or undoes the page step.
 * executeAction and reLoadCourseInfo reset the list, total and adapter before fetching again, and
 * the new count is reported to the host activity each time.
 */
package com.calledor.lms.client.widget.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.enhance.wzlong.widget.ViewActivityController;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.course.ActivityDetailActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.entity.course.ActivityInfo;
import com.calledor.lms.client.entity.course.ActivityPagination;
import com.calledor.lms.client.widget.AppraiseWidget;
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
 * Acts as the grid's data source, click handler and load-more listener, and as an
 * ExecuteActionAble that restarts the search with a new keyword.
 */
@SuppressLint({"NewApi", "ResourceAsColor", "InflateParams" ,"ViewHolder"})
public class CourseInfoListWidget extends LinearLayout implements ViewActivityController, ExecuteActionAble, ScrollGridView.OnItemClickListener, ScrollGridView.OnScrollLoadDataListener {
	
	// Scaled height of every grid row, returned by getViewHeight.
	private final int dp_84=BaseApplication.getWidth(84);
	// Scaled pull distance returned by getLoadDataMinHeight while more rows remain on the server.
	private final int dp_40=BaseApplication.getWidth(40);
	
	private ViewController viewController;
	private LayoutInflater layoutInflater;
	private Catalog courseCatalog;
	
	// Search keyword sent with each request; when it is empty, the empty-list message skips the
	// search wording.
	private String courseName="";
	private String courseType;
	private String sortname;
	
	// One-based page number; it rises before a fetch and drops back when that fetch brings no
	// rows.
	private long page=1l;
	// Server-reported row count, compared with the list size to decide whether a bottom pull
	// should load more.
	private long total;
	
	private ScrollGridView courseInfoGridView;
	private CourseInfoAdapter courseInfoAdapter;
	private TextView searchResultText;
	private LoadingWidget loadingWidget;
	
	// Hand-off slot between the paging request callback and the thread polling in
	// loadDataInBackground; null means the result is still pending, so error paths store an empty
	// pagination to end the wait.
	private volatile ActivityPagination activityPagination;
	// All rows received so far, in server order; it is null before the first load and after each
	// reset.
	private List<ActivityInfo> activityInfoList;
	
	public CourseInfoListWidget(ViewController viewController,Catalog courseCatalog,String courseType,String sortname) {
		super(viewController.getLearnMateActivity());
		this.viewController=viewController;
		this.layoutInflater=LayoutInflater.from(viewController.getLearnMateActivity());
		this.courseCatalog=courseCatalog;
		this.courseType=courseType;
		this.sortname=sortname;
		layout();
	}
	
	private void layout(){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		
		layoutInflater.inflate(R.layout.entity_info_list, this,true);
		courseInfoGridView=(ScrollGridView)this.findViewById(R.id.entityInfoGridViewId);
		courseInfoGridView.setHorizontalSpacing(BaseApplication.getWidth(6));
		courseInfoGridView.setOnItemClickListener(this);
		courseInfoGridView.setOnScrollLoadDataListener(this);
		loadingWidget=(LoadingWidget)this.findViewById(R.id.loadingWidgetId);
		searchResultText=(TextView)this.findViewById(R.id.searchResultTextId);
	}
	
	// Builds one row per activity and tracks the background image download started for each
	// position.
	private final class CourseInfoAdapter extends ScrollGridView.ScrollBaseAdapter{

		/**
		 * Positions whose image download has started, so that a repeated getView for the same
		 * position does not start it again.
		 */
		private final Map<Integer, AsynDownloadTask> asynDownloadTaskMap=Collections.synchronizedMap(new LinkedHashMap<Integer, AsynDownloadTask>());
		
		@Override
		public int getCount() {
			// The adapter is only created in loadCourseView after the list is initialised, so the
			// list is non-null here.
			return activityInfoList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityInfo activityInfo=activityInfoList.get(position);
			// A new row is inflated on every call; the default course drawable is shown until a
			// real image can be decoded.
			RelativeLayout contentLayout=(RelativeLayout)layoutInflater.inflate(R.layout.course_info, null,false);
			ImageView courseImgView=(ImageView)contentLayout.findViewById(R.id.courseImgViewId);
			courseImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(viewController.getLearnMateActivity().getResources(), R.drawable.course),0.08f));
			
			String courseDownloadUrl=activityInfo.getActivityImg();
			if(!StringUtil.isEmpty(courseDownloadUrl)){
				// Once a download finishes, the callback stores its local path in activityImg, so
				// later calls take this branch and decode the file directly.
				if(courseDownloadUrl.startsWith(LearnMateActivity.getFolderMainPath("course"))){//本地照片,可直接显示
					
					// Bounds are decoded first, so the sample size can scale the bitmap down to
					// the pixel limit passed to computeSampleSize before the full decode.
					BitmapFactory.Options opts=new BitmapFactory.Options();
					opts.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(courseDownloadUrl, opts);
					opts.inSampleSize=IntentUtil.computeSampleSize(opts, -1, 367200);
					opts.inJustDecodeBounds=false;
					try {
						// Running out of memory here is swallowed, which leaves the default image
						// in place.
						courseImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeFile(courseDownloadUrl,opts),0.08f));
					} catch (OutOfMemoryError e) {
					}
				}else if(!asynDownloadTaskMap.containsKey(position)){
					// The save path is this activity's subfolder plus the URL's last segment; for
					// example, "/img/a/cover.png" yields "cover.png".
					StringBuffer fileSavedPath=new StringBuffer(LearnMateActivity.getFolderMainPath("course"+File.separator+activityInfo.getId()));
					fileSavedPath.append(courseDownloadUrl.substring(courseDownloadUrl.lastIndexOf("/")+1));
					// URLs without an http or https scheme are treated as server-relative and get
					// the server main URL in front.
					AsynDownloadTask asynDownloadTask=new AsynDownloadTask(
							(courseDownloadUrl.startsWith("http://")||courseDownloadUrl.startsWith("https://"))?courseDownloadUrl:((viewController.getICommunication().getServerMainUrl())+courseDownloadUrl),
							null,
							null,
							fileSavedPath.toString(),
							true,
							new CourseImgDownloadedCallBack(activityInfo,contentLayout,courseImgView));
					asynDownloadTaskMap.put(position, asynDownloadTask);
					asynDownloadTask.executeOnExecutor(new SerialExecutor());
				}
			}
			
			TextView courseNameTextView=(TextView)contentLayout.findViewById(R.id.courseNameTextViewId);
			courseNameTextView.setText(StringUtil.replaceNullToHg(activityInfo.getActivityName()));
			
			TextView courseCatalogText=(TextView)contentLayout.findViewById(R.id.courseCatalogTextId);
			courseCatalogText.setText(StringUtil.replaceNullToHg(activityInfo.getCatname()));
			
			AppraiseWidget courseAppraise=(AppraiseWidget)contentLayout.findViewById(R.id.courseAppraiseId);
			courseAppraise.setIncreaseVal(2);
			courseAppraise.reloadStar(new int[]{R.drawable.ic_star_off,R.drawable.ic_star_on_half,R.drawable.ic_star_on}, 5,BaseApplication.getWidth(15),BaseApplication.getWidth(15),0,R.color.hint_1,0);
			
			courseAppraise.setScore(activityInfo.getCommentscore());
			
			TextView creditpointTextView=(TextView)contentLayout.findViewById(R.id.creditpointTextViewId);
			creditpointTextView.setText(String.valueOf(activityInfo.getScore()));
			
			TextView enrollCountTextView=(TextView)contentLayout.findViewById(R.id.enrollCountTextViewId);
			enrollCountTextView.setText(new StringBuilder(String.valueOf(activityInfo.getEnrollcount())).append(StringUtil.getText(R.string.enrollPersonCount)).toString());
			
			return contentLayout;
		}

		@Override
		public int getViewWidth(int position) {
			// Each item spans the full grid width, so the grid shows one activity per row.
			return courseInfoGridView.getWidth();
		}

		@Override
		public int getViewHeight(int position) {
			return dp_84;
		}

		@Override
		public int getItemPressDownResId(int position) {
			return R.color.content_bg;
		}

		/**
		 * Cancels the position's download only while it is still running, then forgets it so that
		 * a later getView can start a fresh one.
		 */
		@Override
		public void releaseViewResource(int position) {
			AsynDownloadTask asynDownloadTask=asynDownloadTaskMap.get(position);
			if(asynDownloadTask!=null && !asynDownloadTask.isCancelled() && asynDownloadTask.getStatus()==AsyncTask.Status.RUNNING && asynDownloadTask.isRunning()){
				asynDownloadTask.cancel(true);
			}
			
			if(asynDownloadTask!=null){
				asynDownloadTaskMap.remove(position);
			}
		}

		@Override
		public void releaseAllViewResource(int lastPosition) {
			if(!asynDownloadTaskMap.isEmpty()){
				for(Integer key:new LinkedHashSet<Integer>(asynDownloadTaskMap.keySet())){
					if(key>lastPosition){
						releaseViewResource(key);
					}
				}
			}
		}
	}
	
	// Receives one row's finished download and draws it into that row's image view.
	private final class CourseImgDownloadedCallBack extends AsynDownloadTask.DownloadedCallBack{

		private ActivityInfo activityInfo;
		private RelativeLayout contentLayout;
		private ImageView courseImgView;
		
		
		
		public CourseImgDownloadedCallBack(ActivityInfo activityInfo, RelativeLayout contentLayout,ImageView courseImgView) {
			this.activityInfo = activityInfo;
			this.contentLayout = contentLayout;
			this.courseImgView=courseImgView;
		}



		@Override
		public void onCompleted(String downloadCode, String downloadUrl,String fileSavedPath) {
			// The saved path is recorded even if the row is gone, so the next getView for this
			// activity loads the local file.
			activityInfo.setActivityImg(fileSavedPath);
			// Only decodes when the row is still attached to a parent; a detached row would not be
			// seen.
			if(contentLayout.getParent()!=null){
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(fileSavedPath, opts);
				opts.inSampleSize=IntentUtil.computeSampleSize(opts, -1, 367200);
				opts.inJustDecodeBounds=false;
				try {
					courseImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeFile(fileSavedPath,opts),0.08f));
				} catch (OutOfMemoryError e) {
				}
			}
		}

		@Override
		public void onError(Throwable t, String downloadCode, String downloadUrl,String fileSavedPath) {
			
		}
	}
	
	// Updates total and reports it to the host as action 1, appends the page's rows, and hands the
	// adapter to the grid with a starting index.
	private void loadCourseView(ActivityPagination activityPagination,int movedDistanceVal,boolean loadAllInOneTime){
		total=activityPagination.getTotal();
		((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(1,String.valueOf(total));
		if(activityInfoList==null)activityInfoList=new ArrayList<ActivityInfo>();
		ActivityInfo[] activityInfos=activityPagination.getRows();
		if(activityInfos!=null && activityInfos.length>0){
			for(int i=0;i<activityInfos.length;i++){
				activityInfoList.add(activityInfos[i]);
			}
		}
		if(courseInfoAdapter==null)courseInfoAdapter=new CourseInfoAdapter();
		if(movedDistanceVal!=0)courseInfoAdapter.setTotalMovedVal(courseInfoAdapter.getTotalMovedVal()+movedDistanceVal);
		// Passes -1 after an all-at-once load; otherwise it passes the last position of the
		// earlier pages, for example 19 for page 3 or -1 for page 1.
		courseInfoGridView.setScrollBaseAdapter(courseInfoAdapter,loadAllInOneTime?-1:(int)((page-1)*10-1));
		
		// For an empty result, the message names no class or course when there is no keyword, or
		// echoes the keyword and the entity type otherwise.
		searchResultText.setVisibility(activityInfoList.isEmpty()?VISIBLE:GONE);
		if(activityInfoList.isEmpty()){
			String searchResult=StringUtil.isEmpty(courseName)?("CLASS".equals(courseType)?StringUtil.getText(R.string.noClassInfo):StringUtil.getText(R.string.noCourseInfo)):StringUtil.getText(R.string.noSearchResult, new String[]{courseName,("CLASS".equals(courseType)?StringUtil.getText(R.string.ho_fun_class):StringUtil.getText(R.string.ho_fun_course))});
			searchResultText.setText(searchResult);
		}
	}
	
	@Override
	public void onBeforeViewCreated() {
		
	}

	@Override
	public void onAfterViewCreated() {
		loadCourseInfo(true,false);
	}
	
	@Override
	public void onViewCreatedAnim() {
		
	}


	// Doubles as the reset step for executeAction and reLoadCourseInfo: it stops the spinner,
	// cancels every image download, and cancels the host's async tasks.
	@Override
	public void onBeforeViewDestroyed() {
		loadingWidget.stop();
		if(courseInfoAdapter!=null){
			courseInfoAdapter.releaseAllViewResource(-1);
		}
		viewController.getLearnMateActivity().cancelAllAsyncTask();
	}

	@Override
	public void onAfterViewDestroyed() {
		
	}

	
	@Override
	public void executeAction(Object... params) {
		onBeforeViewDestroyed();
		courseName=(String)params[0];
		
		page=1l;
		total=0l;
		activityInfoList=null;
		
		((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(1,"0");
		if(courseInfoAdapter!=null){
			courseInfoAdapter.setTotalMovedVal(0);
		}
		courseInfoGridView.setScrollBaseAdapter(null);
		loadCourseInfo(true,false);
		
	}


	@Override
	public void onItemClick(View itemView, final int position, long itemId,int percentOfRawX, int percentOfRawY) {
		
		// Ignores clicks that arrive after a reset has emptied or shortened the list.
		if(ListUtil.isEmpty(activityInfoList) || position>=activityInfoList.size())return;
		Intent mIntent=new Intent(viewController.getLearnMateActivity(), ActivityDetailActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("ENTITY_ID", activityInfoList.get(position).getId());
		mIntent.putExtra("ENTITY_TYPE", activityInfoList.get(position).getActivityType());
		viewController.getLearnMateActivity().startActivity(mIntent);
	}
	// With loadCourseView true, the result is rendered directly behind a spinner. With false,
	// activityPagination is cleared first, and the callback only stores the result for the paging
	// handshake. With loadAllInOneTime, page 1 is requested with page*10 rows; for example, page 3
	// asks for 30 rows.
	public void loadCourseInfo(final boolean loadCourseView,final boolean loadAllInOneTime){
		if(loadCourseView){
			loadingWidget.start();
		}else{
			activityPagination=null;
		}
		
		viewController.getICommunication().getCoursePagination(new MyCallBack<ActivityPagination>() {

			@Override
			public void onCall(ActivityPagination t) {
				if(loadCourseView){
					loadingWidget.stop();
					loadCourseView(t,0,loadAllInOneTime);
				}else{
					activityPagination=t;
				}
			}
			
			@Override
			public void onError(Throwable t) {
				// Errors and cancels in background mode store an empty pagination, so the polling
				// loop ends and notifyViewChanged rolls page back.
				if(loadCourseView){
					loadingWidget.stop();
				}else{
					activityPagination=new ActivityPagination();
				}
				super.onError(t);
			}
			
			@Override
			public void onCanceled(String entityName) {
				if(loadCourseView){
					loadingWidget.stop();
				}else{
					activityPagination=new ActivityPagination();
				}
				super.onCanceled(entityName);
			}
		}, courseCatalog==null?0l:courseCatalog.getId(),loadAllInOneTime?1l:page,loadAllInOneTime?(int)(page*10):10, this.sortname,false,courseName,courseType,'A');
	}
	
	// Keeps the current page but refetches every page up to it in one request, so the list returns
	// to the same length.
	public void reLoadCourseInfo(){
		this.onBeforeViewDestroyed();
		
		total=0l;
		activityInfoList=null;
		
		((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(1,"0");
		courseInfoGridView.setScrollBaseAdapter(null);
		loadCourseInfo(true,true);
	}
	@Override
	public void onScrollToTopOrBottom(boolean isTop, LinearLayout topOrBottomLayout, int topOrBottomHeight, boolean reboundLoading) {
		if(!isTop){
			ListLoadingWidget mListLoadingWidget;
			if(topOrBottomLayout.getChildCount()==0){
				LinearLayout mainLayout=new LinearLayout(viewController.getLearnMateActivity());
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				mainLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
				mainLayout.setPadding(0, 0, 0, BaseApplication.getWidth(10));
				topOrBottomLayout.addView(mainLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				
				mListLoadingWidget=new ListLoadingWidget(viewController.getLearnMateActivity());
				mainLayout.addView(mListLoadingWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}else{
				LinearLayout mainLayout=(LinearLayout)topOrBottomLayout.getChildAt(0);
				mListLoadingWidget=(ListLoadingWidget)mainLayout.getChildAt(0);
			}
			
			if(reboundLoading){
				mListLoadingWidget.start();
			}else{
				mListLoadingWidget.stop(false);
			}
		}
	}
	
	@Override
	public int getLoadDataMinHeight(boolean isTop, LinearLayout topOrBottomLayout) {
		//当访问更多的时候才加载新的数据，否则不加载新的数据
		return (isTop || ((activityInfoList==null?0:activityInfoList.size())>=total))? 0:dp_40;
	}
	
	@Override
	public void onPreLoadDataInBackground(boolean isTop, LinearLayout topOrBottomLayout) {
		if(!isTop){
			page++;
			loadCourseInfo(false,false);
		}
	}
	
	@Override
	public void loadDataInBackground(boolean isTop, LinearLayout topOrBottomLayout) {
		if(!isTop){
			while(activityPagination==null){
				try {
					Thread.sleep(64);
				} catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	public boolean notifyViewChanged(boolean isTop, LinearLayout topOrBottomLayout) {
		boolean viewChanged=false;
		if(!isTop){
			if(topOrBottomLayout.getChildCount()>0){
				LinearLayout mainLayout=(LinearLayout)topOrBottomLayout.getChildAt(0);
				ListLoadingWidget mListLoadingWidget=(ListLoadingWidget)mainLayout.getChildAt(0);
				mListLoadingWidget.stop();
				topOrBottomLayout.removeAllViews();
			}
			if(activityPagination!=null && activityPagination.getTotal()>0 && activityPagination.getRows()!=null && activityPagination.getRows().length>0){
				loadCourseView(activityPagination,0,false);
				viewChanged=true;
			}else{
				if(page>1)page--;
			}
			activityPagination=null;
		}
		return viewChanged;
	}

}
