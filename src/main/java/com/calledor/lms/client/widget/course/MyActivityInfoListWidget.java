/*
 * Shows the user's activities, filtered by the given type and status, as a paged list in a
 * ScrollGridView, and fetches them from the communication layer ten rows per page. The first load
 * runs from onAfterViewCreated: it shows the spinner and renders straight from the callback
 * through loadActivityView. At the bottom of the list, onPreLoadDataInBackground moves to the next
 * page and starts a silent fetch into the volatile myActivityPagination field,
 * loadDataInBackground polls that field until the callback fills it, and notifyViewChanged then
 * appends the rows or steps the page back. executeAction resets all paging state and reloads with
 * a search name, and a successful enrollment cancel runs it again. Course rows download their
 * cover images in tasks kept per position, so they can be cancelled when views are released.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.course.ActivityDetailActivity;
import com.calledor.lms.client.activity.course.CourseLearnActivity;
import com.calledor.lms.client.activity.exam.EnterExamActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.course.EnrollmentInfo;
import com.calledor.lms.client.entity.course.MyActivityInfo;
import com.calledor.lms.client.entity.course.MyActivityPagination;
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
import java.util.Set;

@SuppressLint({ "NewApi", "ResourceAsColor", "ViewHolder" })
public class MyActivityInfoListWidget extends LinearLayout implements ViewActivityController,ExecuteActionAble,ScrollGridView.OnItemClickListener,ScrollGridView.OnScrollLoadDataListener {
	// Sizes scaled through BaseApplication.getWidth: dp_40 is the footer height while more rows
	// remain, dp_46 the status text height on pending exam rows, dp_84 every row's height and
	// dp_220 the name width cap on pending exam rows.
	private final int dp_40 = BaseApplication.getWidth(40);
	private final int dp_46 = BaseApplication.getWidth(46);
	private final int dp_84 = BaseApplication.getWidth(84);
	private final int dp_220 = BaseApplication.getWidth(220);
	private ViewController viewController;
	private LayoutInflater layoutInflater;
	private LoadingWidget loadingWidget;
	private ScrollGridView myActivityInfoGridView;
	// Holds the rows of every page loaded so far, appended in order. It is null before the first
	// load and after executeAction, and the adapter's getCount reads it directly.
	private List<MyActivityInfo> myActivityInfoList;
	private MyActivityInfoAdapter myActivityInfoAdapter;
	private TextView searchResultText;

	private DataDownloadDialog dataDownloadDialog;

	// type selects exam layouts for "EXAM" and course layouts for anything else, and also picks
	// the empty-state text. status ("pending", "progress", "ended", "exercise") chooses the row
	// fields and the screen that a click opens.
	private String type,status,sortname;
	private String activityName = "";
	// One-based index of the last page requested. It goes up before a background fetch and comes
	// back down when that fetch brings no rows.
	private long page=1;
	// Row count reported by the server; getLoadDataMinHeight compares the list size against it.
	private long total;

	// Hand-off slot between the background-fetch callback and the polling loop in
	// loadDataInBackground. Null means no result yet, and it is volatile so the polling thread
	// sees the callback's write.
	private volatile MyActivityPagination myActivityPagination;

	public MyActivityInfoListWidget(ViewController viewController,String type,String status,String sortname){
		super(viewController.getLearnMateActivity());
		this.viewController=viewController;
		layoutInflater=LayoutInflater.from(viewController.getLearnMateActivity());
		this.type=type;
		this.status=status;
		this.sortname=sortname;
		layout();
	}

	private void layout(){
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		layoutInflater.inflate(R.layout.entity_info_list, this,true);
		myActivityInfoGridView=(ScrollGridView) findViewById(R.id.entityInfoGridViewId);
		myActivityInfoGridView.setHorizontalSpacing(BaseApplication.getWidth(6));
		myActivityInfoGridView.setOnItemClickListener(this);
		myActivityInfoGridView.setOnScrollLoadDataListener(this);

		loadingWidget=(LoadingWidget) findViewById(R.id.loadingWidgetId);
		searchResultText=(TextView) findViewById(R.id.searchResultTextId);
	}

	private void loadActivityView(MyActivityPagination myActivityPagination,int movedDistanceVal,boolean loadAllInOneTime){
		// Each render reports the server total to the host activity as a string through its
		// executeAction.
		this.total=myActivityPagination.getTotal();

		((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction(String.valueOf(this.total));

		// Created lazily and only appended to, so successive pages build up in order.
		if(this.myActivityInfoList==null)this.myActivityInfoList=new ArrayList<MyActivityInfo>();
		MyActivityInfo[] myActivityInfos=myActivityPagination.getRows();
		if(myActivityInfos!=null&&myActivityInfos.length>0){
			for(int ii=0;ii<myActivityInfos.length;ii++){
				this.myActivityInfoList.add(myActivityInfos[ii]);
			}
		}

		if(myActivityInfoAdapter==null)myActivityInfoAdapter=new MyActivityInfoAdapter();
		// The offset accumulates in the adapter only when it is non-zero; every caller shown here
		// passes 0.
		if(movedDistanceVal!=0)myActivityInfoAdapter.setTotalMovedVal(myActivityInfoAdapter.getTotalMovedVal()+movedDistanceVal);
		// For a paged load this passes (page-1)*10-1, the index of the last row held before this
		// page: on page 3 that is 2*10-1 = 19. A load-all render passes -1 instead.
		myActivityInfoGridView.setScrollBaseAdapter(myActivityInfoAdapter,loadAllInOneTime?-1:(int)((page-1)*10-1));

		searchResultText.setVisibility(this.myActivityInfoList.isEmpty()?View.VISIBLE:View.GONE);

		// Empty-state text: with no search name it is the type's "no info" string, where an EXAM
		// type with status exercise gets the exercise variant. With a name, such as "java" on type
		// CLASS, noSearchResult is formatted with "java" and the class label.
		if(this.myActivityInfoList.isEmpty()){
			String text=null;
			if(StringUtil.isEmpty(activityName)){
				text=this.type.equals("EXAM")?
						(this.status.equals("exercise")?
								StringUtil.getText(R.string.noExerciseInfo):
								StringUtil.getText(R.string.noExamInfo)):
						(this.type.equals("CLASS")?
								StringUtil.getText(R.string.noClassInfo):
								StringUtil.getText(R.string.noCourseInfo));
			}else{
				text=StringUtil.getText(
						R.string.noSearchResult, activityName,
						StringUtil.getText(this.type.equals("EXAM")?
								(this.status.equals("exercise")?R.string.exercise:R.string.ho_fun_exam):
									(this.type.equals("CLASS")?R.string.ho_fun_class:R.string.ho_fun_course)));
			}
			searchResultText.setText(text);
		}
	}

	// With loadMyActivityView true the spinner runs and the callback renders at once; with false
	// the result is only parked in myActivityPagination for the scroll loader. loadAllInOneTime
	// asks for page 1 with a size of page*10, so page 3 gives 30 rows in one call; otherwise it
	// asks for page `page` with 10 rows.
	public void loadMyActivityInfo(final boolean loadMyActivityView,final boolean loadAllInOneTime){
		if(loadMyActivityView){
			loadingWidget.start();
		}else{
			// Clearing the slot before the request is what makes loadDataInBackground wait for
			// this new result and not an older one.
			this.myActivityPagination=null;
		}
		viewController.getICommunication().getMyActivityPagination(
				new MyCallBack<MyActivityPagination>() {
					@Override
					public void onCall(
							MyActivityPagination myActivityPagination) {
						if(loadMyActivityView){
							loadingWidget.stop();
							loadActivityView(myActivityPagination, 0,loadAllInOneTime);
						}else{
							MyActivityInfoListWidget.this.myActivityPagination=myActivityPagination;
						}
					}
					@Override
					public void onError(Throwable error) {
						if(loadMyActivityView){
							loadingWidget.stop();
						}else{
							// On error or cancel an empty pagination is stored, not null, so the
							// polling loop ends. notifyViewChanged appends only when the total is
							// positive and rows are present, and otherwise steps the page back.
							MyActivityInfoListWidget.this.myActivityPagination=new MyActivityPagination();
						}
						super.onError(error);
					}
					@Override
					public void onCanceled(String entityName) {
						if(loadMyActivityView){
							loadingWidget.stop();
						}else{
							MyActivityInfoListWidget.this.myActivityPagination=new MyActivityPagination();
						}
						super.onCanceled(entityName);
					}
				},this.type,LearnMateActivity.getUserId_2(),this.status,loadAllInOneTime?1l:page,loadAllInOneTime?(int)(page*10):10,this.sortname,false,activityName,false,false);
	}

	private void cancelEnroll(final MyActivityInfo myActivityInfo){
		// A new cancel request starts only when no dialog is showing, so repeated taps while one
		// is pending do nothing. The request task is handed to the dialog through addAsyncTask.
		if(dataDownloadDialog==null||!dataDownloadDialog.isShowing()){
			dataDownloadDialog=new DataDownloadDialog(viewController.getLearnMateActivity(),true);
			dataDownloadDialog.setMessage(R.string.cancelEnrolling);
			dataDownloadDialog.show();
			dataDownloadDialog.addAsyncTask(
					viewController.getICommunication().cancelEnrollment(
							new MyCallBack<EnrollmentInfo>() {
								@Override
								public void onCall(
										EnrollmentInfo enrollmentInfo) {
									if(dataDownloadDialog!=null&&dataDownloadDialog.isShowing()){
										dataDownloadDialog.cancel();
									}
									// The server message shows whether the cancel succeeded or
									// not. Only on success does the list reload from page 1,
									// keeping the current search name.
									ShowText.showInDialog(enrollmentInfo.getMsg());
									if(enrollmentInfo.isSuccess()){
										MyActivityInfoListWidget.this.executeAction(activityName);
									}
								}
								@Override
								public void onError(Throwable error) {
									if(dataDownloadDialog!=null&&dataDownloadDialog.isShowing()){
										dataDownloadDialog.cancel();
									}
									super.onError(error);
								}
								@Override
								public void onCanceled(String entityName) {
									if(dataDownloadDialog!=null&&dataDownloadDialog.isShowing()){
										dataDownloadDialog.cancel();
									}
									super.onCanceled(entityName);
								}
							},myActivityInfo.getEnrollId(),myActivityInfo.getActivityId()));
		}
	}

	@Override
	public void onBeforeViewCreated() {
	}

	@Override
	public void onAfterViewCreated() {
		// First load of page 1, with the spinner and an immediate render.
		loadMyActivityInfo(true,false);
	}

	@Override
	public void onViewCreatedAnim() {
	}

	@Override
	public void onBeforeViewDestroyed() {
		loadingWidget.stop();
		// Passing -1 releases every tracked image download, since every key is a position of 0 or
		// more.
		if(myActivityInfoAdapter!=null)myActivityInfoAdapter.releaseAllViewResource(-1);

		// Also asks the host activity to cancel its async tasks.
		viewController.getLearnMateActivity().cancelAllAsyncTask();
	}

	@Override
	public void onAfterViewDestroyed() {
	}

	@Override
	public void executeAction(Object... objects) {
		// Reuses the teardown so that image downloads are cancelled before the state is reset.
		// objects[0] must be a String, the search name, which may be empty.
		onBeforeViewDestroyed();

		this.activityName=(String) objects[0];
		this.page=1;
		this.total=0;
		this.myActivityInfoList=null;
		((ExecuteActionAble)viewController.getLearnMateActivity()).executeAction("0");

		if(myActivityInfoAdapter!=null)myActivityInfoAdapter.setTotalMovedVal(0);
		// Detaching the adapter clears the grid before the new foreground load fills it again.
		myActivityInfoGridView.setScrollBaseAdapter(null);
		loadMyActivityInfo(true,false);
	}

	@Override
	public void onItemClick(View positionView, int position,long itemId,
			int percentOfRawX, int percentOfRawY) {
		// The bounds check ignores clicks on positions that have no loaded row.
		if(!ListUtil.isEmpty(myActivityInfoList)&&position<myActivityInfoList.size()){
			MyActivityInfo myActivityInfo=myActivityInfoList.get(position);
			// For exams, pending or exercise opens the detail screen and progress or ended opens
			// exam entry with the attendance id. For other types, pending opens the detail screen
			// and progress or ended opens the course learning screen. Any other status, such as
			// exercise on a course, opens nothing.
			if(this.type.equals("EXAM")){
				if("pending".equals(this.status)||"exercise".equals(this.status)){
					Intent mIntent=new Intent(
							viewController.getLearnMateActivity(),ActivityDetailActivity.class);
					// CLEAR_TOP brings back an existing instance of the target activity in the
					// task and drops the activities above it, where one already exists.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra("ENTITY_ID", myActivityInfo.getActivityId());
					mIntent.putExtra("ENTITY_TYPE", myActivityInfo.getActivityType());
					mIntent.putExtra("EXERCISE_IND", "exercise".equals(this.status));
					viewController.getLearnMateActivity().startActivity(mIntent);
				}else if("progress".equals(this.status)||"ended".equals(this.status)){
					Intent mIntent=new Intent(
							viewController.getLearnMateActivity(),EnterExamActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra("ENTITY_ID", myActivityInfo.getActivityId());
					mIntent.putExtra("ACTIVITY_ATTENDANCE_ID", myActivityInfo.getAttId());
					mIntent.putExtra("EXERCISE_IND", "exercise".equals(this.status));
					viewController.getLearnMateActivity().startActivity(mIntent);
				}
			}else{
				if("pending".equals(this.status)){
					Intent mIntent=new Intent(
							viewController.getLearnMateActivity(),ActivityDetailActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra("ENTITY_ID", myActivityInfo.getActivityId());
					mIntent.putExtra("ENTITY_TYPE", myActivityInfo.getActivityType());
					viewController.getLearnMateActivity().startActivity(mIntent);
				}else if("progress".equals(this.status)||"ended".equals(this.status)){
					Intent mIntent=new Intent(
							viewController.getLearnMateActivity(),CourseLearnActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra("ENTITY_TYPE", myActivityInfo.getActivityType());
					mIntent.putExtra("COURSE_ID", myActivityInfo.getActivityId());
					mIntent.putExtra("COURSE_ATT_ID", myActivityInfo.getAttId());
					viewController.getLearnMateActivity().startActivity(mIntent);
				}
			}
		}
	}

	@Override
	public void onScrollToTopOrBottom(boolean isTop,LinearLayout topOrBottomLayout, int showingHeight,boolean reboundLoading){
		// Only the bottom edge is handled. The footer is built once as topOrBottomLayout, then a
		// LinearLayout, then a ListLoadingWidget, and later calls reach it through
		// getChildAt(0).getChildAt(0). notifyViewChanged relies on the same nesting, so that
		// structure must be kept.
		if(!isTop){
			ListLoadingWidget listLoadingWidget=null;
			if(topOrBottomLayout.getChildCount()==0){
				LinearLayout mainLayout=new LinearLayout(viewController.getLearnMateActivity());
				mainLayout.setOrientation(VERTICAL);
				mainLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
				mainLayout.setPadding(0, 0, 0, BaseApplication.getWidth(10));
				topOrBottomLayout.addView(mainLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				listLoadingWidget=new ListLoadingWidget(viewController.getLearnMateActivity());
				mainLayout.addView(listLoadingWidget,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			}else{
				listLoadingWidget=(ListLoadingWidget) ((LinearLayout)topOrBottomLayout.getChildAt(0)).getChildAt(0);
			}
			// While the rebound loads, the spinner runs; otherwise stop(false) halts it.
			if(reboundLoading){
				listLoadingWidget.start();
			}else{
				listLoadingWidget.stop(false);
			}
		}
	}

	@Override
	public int getLoadDataMinHeight(boolean isTop,LinearLayout topOrBottomLayout) {
		// The bottom footer gets dp_40 only while fewer rows are loaded than the total (20 of 35,
		// for example) and 0 once all are in. The top always gets 0.
		return isTop?0:((myActivityInfoList!=null?myActivityInfoList.size():0)<this.total?this.dp_40:0);
	}

	@Override
	public void onPreLoadDataInBackground(boolean isTop,LinearLayout topOrBottomLayout) {
		if(!isTop){
			// The page goes up before the fetch, so the request asks for the next page.
			// notifyViewChanged undoes this step when that page comes back empty.
			page++;
			loadMyActivityInfo(false,false);
		}
	}

	@Override
	public void loadDataInBackground(boolean isTop,LinearLayout topOrBottomLayout) {
		if(!isTop){
			// Sleeps in 64 ms steps until the fetch callback fills the slot. An interrupt restores
			// the interrupt flag and returns at once, and any other exception only continues the
			// loop.
			while(myActivityPagination==null){
				try {
					Thread.sleep(64);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public boolean notifyViewChanged(boolean isTop,LinearLayout topOrBottomLayout) {
		boolean viewChanged=false;
		if(!isTop){
			// Removes the footer spinner built in onScrollToTopOrBottom before the new rows are
			// rendered.
			if(topOrBottomLayout.getChildCount()>0){
				ListLoadingWidget listLoadingWidget=(ListLoadingWidget) ((LinearLayout)topOrBottomLayout.getChildAt(0)).getChildAt(0);
				listLoadingWidget.stop();
				topOrBottomLayout.removeAllViews();
			}
			if(myActivityPagination!=null&&
					myActivityPagination.getTotal()>0x0&&myActivityPagination.getRows()!=null&&myActivityPagination.getRows().length>0x0){
				loadActivityView(myActivityPagination, 0,false);
				viewChanged=true;
			}else{
				// Never steps below page 1, so an empty first page keeps page at 1.
				if(page>1)page--;	//no more data to load,restore the page index back.
			}
			// Resetting the slot means the next scroll fetch starts from an empty slot again.
			myActivityPagination=null;
		}
		return viewChanged;
	}

	// Adapter over myActivityInfoList. getView inflates a fresh row each call and does not use
	// convertView. Cover downloads are tracked by position in a synchronized, insertion-ordered
	// map, so releaseViewResource can cancel them.
	private final class MyActivityInfoAdapter extends ScrollGridView.ScrollBaseAdapter implements View.OnClickListener{
		private final Map<Integer,AsynDownloadTask> asynDownloadTaskMap=Collections.synchronizedMap(new LinkedHashMap<Integer,AsynDownloadTask>());
		@Override
		public int getCount() {
			// Uses the outer list directly; the list is not null whenever this adapter is
			// attached, since loadActivityView creates it first.
			return myActivityInfoList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyActivityInfo myActivityInfo=myActivityInfoList.get(position);
			RelativeLayout contentLayout=(RelativeLayout) layoutInflater
					.inflate(type.equals("EXAM")?R.layout.my_exam_info:R.layout.my_course_info, null, false);

			if(type.equals("EXAM")){
				TextView activityNameTextView=(TextView) contentLayout.findViewById(R.id.activityNameTextViewId);
				activityNameTextView.setText(StringUtil.replaceNullToHg(myActivityInfo.getActivityName()));
				TextView lastAttemptDateText=(TextView) contentLayout.findViewById(R.id.lastAttemptDateTextId);
				// Pending exam rows hide the last-attempt line; other statuses show it with
				// "-"-style null replacement.
				if("pending".equals(MyActivityInfoListWidget.this.status)){
					lastAttemptDateText.setVisibility(View.GONE);
				}else{
					lastAttemptDateText.setText(StringUtil.getText(R.string.lastAttemptLabel)+StringUtil.replaceNullToHg(myActivityInfo.getLastAttemptDate()));
				}
				TextView normalDateText=(TextView) contentLayout.findViewById(R.id.normalDateTextId);
				// The date label depends on status: exercise and pending/progress both show the
				// enrolled date under different labels, ended shows the completion date, and any
				// other status leaves the text as inflated.
				if("exercise".equals(MyActivityInfoListWidget.this.status)){
					normalDateText.setText(StringUtil.getText(R.string.exerciseDateLabel)+myActivityInfo.getEnrolledDate());
				}else if("pending".equals(MyActivityInfoListWidget.this.status)||"progress".equals(MyActivityInfoListWidget.this.status)){
					normalDateText.setText(StringUtil.getText(R.string.enrollDateLabel)+myActivityInfo.getEnrolledDate());
				}else if("ended".equals(MyActivityInfoListWidget.this.status)){
					normalDateText.setText(StringUtil.getText(R.string.completedDateLabel)+myActivityInfo.getCompleteDate());
				}
				// Pending rows show an operate button tagged with the row's data, which onClick
				// reads back. Its label is delete when the enroll status equals the "refused"
				// string and cancel otherwise; both labels call cancelEnroll.
				if("pending".equals(MyActivityInfoListWidget.this.status)){
					activityNameTextView.setMaxWidth(dp_220);
					Button activityOperateBtn=(Button) contentLayout.findViewById(R.id.activityOperateBtnId);
					activityOperateBtn.setTag(myActivityInfo);
					activityOperateBtn.setText(StringUtil.getText(R.string.refused).equals(myActivityInfo.getEnrollStatus())?R.string.delete:R.string.cancel);
					activityOperateBtn.setVisibility(View.VISIBLE);
					activityOperateBtn.setOnClickListener(this);
				}
				TextView enrollOrAttStatusTextView=(TextView) contentLayout
						.findViewById(R.id.enrollOrAttStatusTextViewId);
				// Pending rows set the status text to a fixed dp_46 height.
				if("pending".equals(MyActivityInfoListWidget.this.status)){
					android.widget.RelativeLayout.LayoutParams enrollParams=(android.widget.RelativeLayout.LayoutParams) enrollOrAttStatusTextView.getLayoutParams();
					enrollParams.height=dp_46;
					enrollOrAttStatusTextView.setLayoutParams(enrollParams);
				}
				enrollOrAttStatusTextView.setText("pending".equals(MyActivityInfoListWidget.this.status)?
						StringUtil.getOutOfNull(myActivityInfo.getEnrollStatus()):
							StringUtil.getOutOfNull(myActivityInfo.getAttStatus()));

				LinearLayout finalScoreLayout=(LinearLayout) contentLayout.findViewById(R.id.finalScoreLayoutId);
				finalScoreLayout.setVisibility("pending".equals(MyActivityInfoListWidget.this.status)?View.GONE:View.VISIBLE);

				TextView finalScoreTextView=(TextView)contentLayout.findViewById(R.id.finalScoreTextViewId);
				// The score shows "-" on pending rows and when it is exactly 0; otherwise it is
				// formatted by getStrFromFloat with argument 0.
				finalScoreTextView.setText("pending".equals(MyActivityInfoListWidget.this.status)?
						"-":(myActivityInfo.getFinalScore()==0f?"-":StringUtil.getStrFromFloat(myActivityInfo.getFinalScore(), 0)));
			}else{
				ImageView activityImgView=(ImageView) contentLayout.findViewById(R.id.activityImgViewId);
				// A rounded placeholder course image is set first, so the row has a picture while
				// a download runs or when there is no URL.
				activityImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(
						BitmapFactory.decodeResource(viewController.getLearnMateActivity().getResources(), R.drawable.course),0.08f));
				String activityDownloadUrl=myActivityInfo.getActivityImg();
				if(!StringUtil.isEmpty(activityDownloadUrl)){
					// A path already under the local course folder is decoded from disk in two
					// passes. The first reads only the bounds, computeSampleSize then picks
					// inSampleSize from them, and the second decodes the scaled bitmap.
					if(activityDownloadUrl.startsWith(LearnMateActivity.getFolderMainPath("course"))){
						BitmapFactory.Options opts=new BitmapFactory.Options();
						opts.inJustDecodeBounds=true;
						BitmapFactory.decodeFile(activityDownloadUrl, opts);
						opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1,367200);
						opts.inJustDecodeBounds = false;
						activityImgView.setImageBitmap(ImageUtil.getRoundRectBitmap(
								BitmapFactory.decodeFile(activityDownloadUrl, opts),0.08f));
					}else{
						// The map key stops a second download for the same position when getView
						// runs again. For a URL ending "/upload/a/b.png" the file is saved as
						// b.png under the course folder for this activity id. Relative URLs are
						// prefixed with the server main URL, and each task runs on its own new
						// SerialExecutor.
						if(!this.asynDownloadTaskMap.containsKey(position)){
							String fileSavedPath=new StringBuffer(LearnMateActivity.getFolderMainPath("course"+File.separator+myActivityInfo.getActivityId())).append(activityDownloadUrl.substring(activityDownloadUrl.lastIndexOf("/")+1)).toString();
							AsynDownloadTask asynDownloadTask=new AsynDownloadTask((activityDownloadUrl.startsWith("http://")||activityDownloadUrl.startsWith("https://"))?activityDownloadUrl:viewController.getICommunication().getServerMainUrl()+activityDownloadUrl,null,null,fileSavedPath,true,new ActivityImgDownloadedCallBack(myActivityInfo,contentLayout,activityImgView));
							this.asynDownloadTaskMap.put(position, asynDownloadTask);
							asynDownloadTask.executeOnExecutor(new SerialExecutor(), new Integer[]{});
						}
					}
				}
				TextView activityNameTextView=(TextView) contentLayout.findViewById(R.id.activityNameTextViewId);
				activityNameTextView.setText(StringUtil.replaceNullToHg(myActivityInfo.getActivityName()));

				ImageView enrollMethodImg=(ImageView) contentLayout.findViewById(R.id.enrollMethodImgId);
				// Shows the elective flag when enrollMethod is 1 and the required flag for any
				// other value.
				enrollMethodImg.setBackgroundResource(myActivityInfo.getEnrollMethod()==1?R.drawable.icon_elective_flag:R.drawable.icon_required_flag);

				TextView activityCategoryText=(TextView) contentLayout.findViewById(R.id.activityCategoryTextId);
				activityCategoryText.setText(StringUtil.replaceNullToHg(myActivityInfo.getActivityTypeName()));

				TextView activityDateText=(TextView) contentLayout.findViewById(R.id.activityDateTextId);
				// The course date line shows the apply date for pending, the last attempt for
				// progress and the completion date for ended. Other statuses leave it as inflated.
				if("pending".equals(MyActivityInfoListWidget.this.status)){
					activityDateText.setText(StringUtil.getText(R.string.applyDateLabel)+StringUtil.replaceNullToHg(myActivityInfo.getApplyDate()));
				}else if("progress".equals(MyActivityInfoListWidget.this.status)){
					activityDateText.setText(StringUtil.getText(R.string.lastAttemptLabel)+StringUtil.replaceNullToHg(myActivityInfo.getLastAttemptDate()));
				}else if("ended".equals(MyActivityInfoListWidget.this.status)){
					activityDateText.setText(StringUtil.getText(R.string.completeDateLabel)+StringUtil.replaceNullToHg(myActivityInfo.getCompleteDate()));
				}

				TextView enrollOrAttStatusTextView=(TextView) contentLayout
						.findViewById(R.id.enrollOrAttStatusTextViewId);
				enrollOrAttStatusTextView.setText("pending".equals(MyActivityInfoListWidget.this.status)?
						StringUtil.getOutOfNull(myActivityInfo.getEnrollStatus()):
							StringUtil.getOutOfNull(myActivityInfo.getAttStatus()));

				LinearLayout finalScoreLayout=(LinearLayout) contentLayout.findViewById(R.id.finalScoreLayoutId);
				finalScoreLayout.setVisibility("pending".equals(MyActivityInfoListWidget.this.status)?View.GONE:View.VISIBLE);

				TextView finalScoreTextView=(TextView)contentLayout.findViewById(R.id.finalScoreTextViewId);
				finalScoreTextView.setText("pending".equals(MyActivityInfoListWidget.this.status)?
						"-":(myActivityInfo.getFinalScore()==0f?"-":StringUtil.getStrFromFloat(myActivityInfo.getFinalScore(), 0)));
			}
			return contentLayout;
		}

		@Override
		public int getViewWidth(int position) {
			// Each row spans the grid's full width at the fixed dp_84 height.
			return myActivityInfoGridView.getWidth();
		}

		@Override
		public int getViewHeight(int position) {
			return dp_84;
		}

		@Override
		public int getItemPressDownResId(int position) {
			return R.color.content_bg;
		}

		@Override
		public void releaseViewResource(int firstPosition) {
			// Cancels the position's download only while it is actually running, then drops the
			// map entry in either case, so a later getView for that position can start a new
			// download.
			AsynDownloadTask asynDownloadTask=this.asynDownloadTaskMap.get(firstPosition);
			if(asynDownloadTask!=null&&!asynDownloadTask.isCancelled()&&asynDownloadTask.getStatus()==AsyncTask.Status.RUNNING&&asynDownloadTask.isRunning())asynDownloadTask.cancel(true);
			if(asynDownloadTask!=null)this.asynDownloadTaskMap.remove(firstPosition);
		}

		@Override
		public void releaseAllViewResource(int lastPosition) {
			if(!asynDownloadTaskMap.isEmpty()){
				// The keys are copied first because releaseViewResource removes entries during the
				// loop. Only keys above lastPosition are released.
				Set<Integer> keys=new LinkedHashSet<Integer>(asynDownloadTaskMap.keySet());
				for(int key:keys){
					if(key>lastPosition)releaseViewResource(key);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// The tag set in getView carries the row's MyActivityInfo to the cancel request.
			cancelEnroll((MyActivityInfo) v.getTag());
		}
	}

	// Completion handler for one row's cover download. It holds the row's data, its root view and
	// its image view, so the result can be written back into both.
	private final class ActivityImgDownloadedCallBack extends AsynDownloadTask.DownloadedCallBack{
		private MyActivityInfo myActivityInfo;
		private ImageView activityImgView;
		private RelativeLayout contentLayout;
		public ActivityImgDownloadedCallBack(MyActivityInfo myActivityInfo,
				RelativeLayout contentLayout,ImageView activityImgView) {
			this.myActivityInfo=myActivityInfo;
			this.contentLayout=contentLayout;
			this.activityImgView=activityImgView;
		}
		@Override
		public void onCompleted(String downloadCode, String downloadUrl,
				String fileSavedPath) {
			// Stores the local path in the row data, so a later getView can decode from disk when
			// that path lies under the course folder, and does not download again.
			this.myActivityInfo.setActivityImg(fileSavedPath);
			// Decodes only while the row view is still attached to a parent. An OutOfMemoryError
			// during decoding is swallowed and leaves the placeholder in place.
			if(this.contentLayout.getParent()!=null){
				BitmapFactory.Options opts=new BitmapFactory.Options(); 
				opts.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(fileSavedPath, opts);
				opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1,367200);
				opts.inJustDecodeBounds = false;
				try {
					activityImgView.setImageBitmap(
							ImageUtil.getRoundRectBitmap(
									BitmapFactory.decodeFile(fileSavedPath, opts),0.08f));
				} catch (OutOfMemoryError err) {
				}
			}
		}
		/**
		 * Download errors are ignored: the placeholder stays, and the map entry remains until
		 * releaseViewResource removes it, so no retry starts for that position before then.
		 */
		@Override
		public void onError(Throwable error, String downloadCode,
				String downloadUrl, String fileSavedPath) {
		}
	}
}
