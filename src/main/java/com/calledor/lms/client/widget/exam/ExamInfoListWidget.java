/*
 * Shows a paged list of exams, or of exercises when exerciseind is set, in a ScrollGridView,
 * fetching pages through getExamPagination. When the view is created, the first page loads with a
 * spinner and is drawn straight from the callback. Scrolling to the bottom drives the grid's
 * background protocol. onPreLoadDataInBackground advances page and starts a request without the
 * spinner, and loadDataInBackground polls until the callback fills activityPagination.
 * notifyViewChanged then appends the rows or rolls page back, and clears the shared field.
 * executeAction resets the paging state and reloads with a new sort and search name, and each load
 * reports the server total to the hosting activity.
 */
package com.calledor.lms.client.widget.exam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.enhance.wzlong.widget.ViewActivityController;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.course.ActivityDetailActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.entity.course.ActivityInfo;
import com.calledor.lms.client.entity.course.ActivityPagination;
import com.calledor.lms.client.widget.ListLoadingWidget;
import com.calledor.lms.client.widget.LoadingWidget;
import com.calledor.lms.client.widget.ViewController;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams", "ViewHolder"})
public class ExamInfoListWidget extends LinearLayout implements ViewActivityController, ExecuteActionAble, ScrollGridView.OnItemClickListener,
		ScrollGridView.OnScrollLoadDataListener {
	private ViewController viewController;
	private LayoutInflater layoutInflater;
	// Supplies the catalog id for the request; when it is null, 0 is sent instead.
	private Catalog examCatalog;
	// Selects exercises over exams in the request, the action code sent to the host, the
	// empty-state text and the per-row count label.
	private boolean exerciseind;
	private String sortname;

	//DIP单位换算
	private final int dp_84 = BaseApplication.getWidth(84);
	// Footer height reported to the grid while more rows remain on the server.
	private final int dp_40 = BaseApplication.getWidth(40);

	private ScrollGridView examInfoGridView;
	private ExamInfoAdapter examInfoAdapter;
	private LoadingWidget loadingWidget;
	private TextView searchResultText;
	
	// Search term sent with each request and replaced by executeAction; when it is empty, the
	// empty-state text is the plain "no info" message rather than the search-result one.
	private String examName = "";
	// Total row count reported by the server; getLoadDataMinHeight compares it with the rows
	// loaded to decide whether more pages exist.
	private long total;
	// One-based number of the last requested page of 10 rows.
	private long page = 1;

	// 上滚或者下滚到低的view加载后的回调标志和对象
	private volatile ActivityPagination activityPagination;
	// Rows accumulated across all loaded pages; it stays null until the first load and is set back
	// to null by executeAction.
	private List<ActivityInfo> activityInfoList;

	public ExamInfoListWidget(ViewController viewController, Catalog examCatalog, boolean exerciseind, String sortname) {
		super(viewController.getLearnMateActivity());
		this.viewController = viewController;
		this.layoutInflater = LayoutInflater.from(viewController
				.getLearnMateActivity());
		this.examCatalog = examCatalog;
		this.exerciseind = exerciseind;
		this.sortname = sortname;
		layout();
	}

	private void layout() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutInflater.inflate(R.layout.entity_info_list, this, true);

		this.examInfoGridView = (ScrollGridView) findViewById(R.id.entityInfoGridViewId);
		this.examInfoGridView.setHorizontalSpacing(BaseApplication.getWidth(6));
		this.examInfoGridView.setOnItemClickListener(this);
		this.examInfoGridView.setOnScrollLoadDataListener(this);

		this.loadingWidget = (LoadingWidget) findViewById(R.id.loadingWidgetId);
		this.searchResultText = (TextView) findViewById(R.id.searchResultTextId);
	}

	// Appends the page's rows to activityInfoList, reports the total, creates the adapter on first
	// use and rebinds the grid. A null or empty rows array adds nothing, but the total is still
	// reported.
	private void loadExamView(ActivityPagination activityPagination, int movedDistanceVal, boolean loadAllInOneTime){
		this.total = activityPagination.getTotal();

		((ExecuteActionAble) viewController.getLearnMateActivity()).executeAction(exerciseind ? 2 : 1, String.valueOf(total));

		if (activityInfoList == null){
			activityInfoList = new ArrayList<ActivityInfo>();
		}

		ActivityInfo[] activityInfos = activityPagination.getRows();

		if(activityInfos != null && activityInfos.length > 0){
			for(int i = 0; i < activityInfos.length; i++){
				activityInfoList.add(activityInfos[i]);
			}
		}

		if(examInfoAdapter == null){
			examInfoAdapter = new ExamInfoAdapter();
		}

		// Only a nonzero distance shifts the adapter's accumulated moved value.
		if (movedDistanceVal != 0){
			examInfoAdapter.setTotalMovedVal(examInfoAdapter.getTotalMovedVal() + movedDistanceVal);
		}

		// Unless everything was fetched at once, the grid gets the index of the last row before
		// the current page; for example, page 3 gives (3 - 1) * 10 - 1 = 19.
		examInfoGridView.setScrollBaseAdapter(examInfoAdapter, loadAllInOneTime ? -1 : (int)((page - 1) * 10 - 1));

		// The empty-state text is shown only when no rows have been loaded at all.
		this.searchResultText.setVisibility(activityInfoList.isEmpty() ? View.VISIBLE : View.GONE);
		if(activityInfoList.isEmpty()){
			this.searchResultText.setText(StringUtil.isEmpty(examName) ? StringUtil.getText(exerciseind ? R.string.noExerciseInfo : R.string.noExamInfo) : StringUtil.getText(R.string.noSearchResult, examName, StringUtil.getText(exerciseind ? R.string.onLineExercise : R.string.onLineExam)));
		}
	}

	// With loadExamView true, the spinner runs and the result is drawn in the callback. With
	// false, it is the background mode: the callback only stores the result in activityPagination,
	// for the polling in loadDataInBackground to pick up.
	public void loadExamInfo(final boolean loadExamView, final boolean loadAllInOneTime) {
		if(loadExamView){
			loadingWidget.start();
		}else{
			// Cleared before the request so the poll loop waits for this response rather than
			// seeing a stale page.
			activityPagination = null;
		}

		// When loadAllInOneTime is set, it asks for page 1 with 10 * page rows, so page 3 fetches
		// 30 rows in one call. Otherwise it asks for page `page` with 10 rows.
		viewController.getICommunication().getExamPagination(
				new MyCallBack<ActivityPagination>() {
					@Override
					public void onCall(ActivityPagination activityPagination) {
						if (loadExamView) {
							loadingWidget.stop();
							loadExamView(activityPagination, 0, loadAllInOneTime);
						} else {
							ExamInfoListWidget.this.activityPagination = activityPagination;
						}
					}

					@Override
					public void onError(Throwable t){
						if (loadExamView) {
							loadingWidget.stop();
						} else {
							// A non-null empty pagination ends the poll loop, and
							// notifyViewChanged then treats the page as having no rows.
							ExamInfoListWidget.this.activityPagination = new ActivityPagination();
						}
						super.onError(t);
					}

					@Override
					public void onCanceled(String entityName){
						if (loadExamView) {
							loadingWidget.stop();
						} else {
							ExamInfoListWidget.this.activityPagination = new ActivityPagination();
						}
						super.onCanceled(entityName);
					}
				}
				, examCatalog == null ? 0L : examCatalog.getId()
				, loadAllInOneTime ? 1 : page
				, loadAllInOneTime ? (int)(10 * page) : 10
				, sortname
				, false
				, examName
				, exerciseind
				, 'A');
	}

	/** 自定义Adapter **/
	private final class ExamInfoAdapter extends ScrollGridView.ScrollBaseAdapter {
		@Override
		public int getCount() {
			return activityInfoList.size();
		}

		@Override
		public int getItemPressDownResId(int position) {
			return R.color.content_bg;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row layout on every call without reusing convertView, and fills it
			// from the row at position.
			ActivityInfo activityInfo = activityInfoList.get(position);
			RelativeLayout contentLayout = (RelativeLayout) layoutInflater
					.inflate(R.layout.exam_info, null, false);
			TextView examNameTextView = (TextView) contentLayout
					.findViewById(R.id.examNameTextViewId);
			examNameTextView.setText(StringUtil.replaceNullToHg(activityInfo
					.getActivityName()));

			TextView examCatalogText = (TextView) contentLayout
					.findViewById(R.id.examCatalogTextId);
			examCatalogText.setText(StringUtil.replaceNullToHg(activityInfo
					.getCatname()));

			TextView examScoreText = (TextView) contentLayout
					.findViewById(R.id.examScoreTextId);
			examScoreText.setText(StringUtil.getText(R.string.creditpointLabel)
					+ activityInfo.getScore());

			TextView publishTimeTextView = (TextView) contentLayout
					.findViewById(R.id.publishTimeTextViewId);
			publishTimeTextView.setText(StringUtil
					.replaceNullToHg(activityInfo.getActivityPublishdate()));

			TextView joinExamCountText = (TextView) contentLayout
					.findViewById(R.id.joinExamCountTextId);
			joinExamCountText.setText(String.valueOf(activityInfo
					.getEnrollcount()));

			TextView joinCountLabelText = (TextView) contentLayout
					.findViewById(R.id.joinCountLabelTextId);
			// The label next to the enrollment count depends on exerciseind.
			joinCountLabelText.setText(exerciseind ? R.string.rylx
					: R.string.ryck);

			return contentLayout;
		}

		@Override
		public int getViewWidth(int position) {
			return examInfoGridView.getWidth();
		}

		@Override
		public int getViewHeight(int position) {
			// Every row has the same fixed height of dp_84.
			return dp_84;
		}
	}

	/*************************** <实现> ViewActivityController **********************************/
	@Override
	public void onBeforeViewCreated() {
	}

	@Override
	public void onAfterViewCreated() {
		// Loads the first page with the spinner once the view exists.
		loadExamInfo(true, false);
	}

	public void onViewCreatedAnim() {
	}

	// Also called by executeAction to stop the spinner and cancel any request still running before
	// a reload.
	public void onBeforeViewDestroyed() {
		loadingWidget.stop();
		viewController.getLearnMateActivity().cancelAllAsyncTask();
	}

	public void onAfterViewDestroyed() {
	}

	/***************************
	 * </实现>
	 * ViewActivityController
	 **********************************/

	/*************************** <实现> ExecuteActionAble **********************************/
	@Override
	public void executeAction(Object ... params) {
		// params[0] must be the sort name and params[1] the search name, since both are cast to
		// String.
		onBeforeViewDestroyed();
		sortname = (String)params[0];
		examName = (String)params[1];
		page = 1;
		total = 0;
		// Dropping the list makes the next loadExamView start a fresh one.
		activityInfoList = null;

		((ExecuteActionAble) viewController.getLearnMateActivity()).executeAction(exerciseind ? 2 : 1, "0");

		if(examInfoAdapter != null){
			examInfoAdapter.setTotalMovedVal(0);
		}

		// Detaches the adapter so the old rows disappear while the first page reloads.
		examInfoGridView.setScrollBaseAdapter(null);
		loadExamInfo(true, false);
	}
	/*************************** </实现> ExecuteActionAble **********************************/

	@Override
	public void onItemClick(View itemView,
                            int position,
			                long itemId,
                            int percentOfRawX,
                            int percentOfRawY) {
		// Ignores taps when no rows are loaded or when the position lies past the loaded rows.
		// Otherwise it opens the detail screen with the row's id, type and exercise flag.
		if(!ListUtil.isEmpty(activityInfoList) && position < activityInfoList.size()){
			Intent mIntent = new Intent(viewController
					.getLearnMateActivity(), ActivityDetailActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ENTITY_ID",
					activityInfoList.get(position).getId());
			mIntent.putExtra("ENTITY_TYPE",
					activityInfoList.get(position).getActivityType());
			mIntent.putExtra("EXERCISE_IND", activityInfoList.get(position).isExerciseind());
			viewController.getLearnMateActivity().startActivity(mIntent);
		}
	}

	@Override
	public void onScrollToTopOrBottom(boolean isTop, LinearLayout topOrBottomLayout, int topOrBottomHeight, boolean reboundLoading) {
		// Only the bottom area gets a footer. It is built once as a LinearLayout holding a
		// ListLoadingWidget, and later calls and notifyViewChanged reach the widget as child 0 of
		// child 0.
		if(!isTop){
			ListLoadingWidget listLoadingWidget ;
			if(topOrBottomLayout.getChildCount() == 0){
				LinearLayout mainLayout = new LinearLayout(viewController
						.getLearnMateActivity());
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				mainLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
				mainLayout.setPadding(0, 0, 0, BaseApplication.getWidth(10));

				topOrBottomLayout.addView(mainLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				listLoadingWidget = new ListLoadingWidget(
						viewController.getLearnMateActivity());
				mainLayout.addView(listLoadingWidget, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}else{
				listLoadingWidget = (ListLoadingWidget)(((LinearLayout)(topOrBottomLayout.getChildAt(0))).getChildAt(0));
			}

			// The footer spinner runs only during rebound loading; otherwise it is stopped with
			// false.
			if (reboundLoading) {
				listLoadingWidget.start();
			}else{
				listLoadingWidget.stop(false);
			}
		}
	}

	@Override
	public int getLoadDataMinHeight(boolean isTop, LinearLayout topOrBottomLayout) {
		// At the bottom, it returns dp_40 only while fewer rows are loaded than total. For
		// example, 20 loaded of 25 gives dp_40, and 25 of 25 gives 0, so no further load is
		// offered.
		return !isTop
				&& (activityInfoList == null ? 0
				: activityInfoList.size()) < total ? dp_40
				: 0;
	}

	@Override
	public void onPreLoadDataInBackground(final boolean isTop, LinearLayout topOrBottomLayout) {
		if(!isTop){
			// Moves to the next page before requesting it in background mode.
			page++;
			loadExamInfo(false, false);
		}
	}

	@Override
	public void loadDataInBackground(final boolean isTop, LinearLayout topOrBottomLayout) {
		if(!isTop){
			// Polls every 64 ms. It ends when the callback stores a result (the page on
			// success, an empty pagination on error or cancel) or when the thread is interrupted.
			while (activityPagination == null) {
				try {
					Thread.sleep(64);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	@Override
	public boolean notifyViewChanged(final boolean isTop, LinearLayout topOrBottomLayout) {
		boolean viewChanged = false;
		if (!isTop) {
			// Stops and removes the footer spinner built in onScrollToTopOrBottom.
			if(topOrBottomLayout.getChildCount() > 0){
				ListLoadingWidget listLoadingWidget = (ListLoadingWidget)(((LinearLayout)(topOrBottomLayout.getChildAt(0))).getChildAt(0));
				listLoadingWidget.stop();
				topOrBottomLayout.removeAllViews();
			}

			// Appends only a page that has a positive total and at least one row.
			if (activityPagination != null
				&& activityPagination.getTotal() > 0
				&& activityPagination.getRows() != null
				&& activityPagination.getRows().length > 0) {

				loadExamView(activityPagination, 0, false);
				viewChanged = true;
			} else {
				// Steps page back after an empty or failed load, so the next scroll asks for the
				// same page again; it never goes below 1.
				if (page > 1) page--;
			}
			// Cleared so the next background load waits for its own response.
			activityPagination = null;
		}
		return viewChanged;
	}
}
