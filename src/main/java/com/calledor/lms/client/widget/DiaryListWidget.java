/*
 * Shows a paged, pull-to-refresh list of diary entries inside a LinearLayout that inflates a
 * shared entity-list layout. onAfterViewCreated starts the first load behind the loading widget,
 * and onRefresh and onLoadMore start later fetches. Each fetch goes through loadDiaryInfo, whose
 * callback passes the result to loadDiaryView to replace or append rows. The fields page, total
 * and diaryInfoList are shared by these callbacks and the adapter, and page is rolled back when a
 * load-more fetch fails or is canceled. Rows come from the static createDiaryContentView, and the
 * adapter, acting as click listener, opens a diary or a user's personal center.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ViewActivityController;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.EnterDiaryActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.userinfo.Diary;
import com.calledor.lms.client.entity.userinfo.DiaryPagination;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.util.ImageProcessUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams", "ViewHolder" })
public class DiaryListWidget extends LinearLayout implements ViewActivityController, XListView.IXListViewListener {

	private String                       	status;
	private boolean                      	isMe;
	private long                         	userId;
	private XListView                    	diaryListView;
	private DiaryInfoAdapter             	diaryInfoAdapter;
	private List<Diary>                 	diaryInfoList;
	// Page index of the last request, starting at 1; each request asks for 10 rows.
	private long                         	page   = 1;
	// Row count reported by the server; onLoadMore compares it with the number of rows held to
	// decide whether another page exists.
	private long                         	total;
	private LoadingWidget                	loadingWidget;
	private TextView                     	searchResultText;
	private LayoutInflater               	layoutInflater;
	private ViewController				   	viewController;

	public DiaryListWidget(ViewController viewController, long userId,boolean isMe, String userName,String status) {
		super(viewController.getLearnMateActivity());
		this.viewController=viewController;
		this.userId = userId;
		this.isMe=isMe;
		this.status=status;
		layout();
	}
	
	private void layout() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		layoutInflater=LayoutInflater.from(viewController.getLearnMateActivity());
		layoutInflater.inflate(R.layout.entity_list, this, true);
        

		diaryListView = (XListView) findViewById(R.id.entityInfoGridViewId);
		diaryListView.setPadding(BaseApplication.getWidth(12), 0, 0, 0);
		diaryListView.setPullLoadEnable(false);
		diaryListView.setXListViewListener(this);
		diaryListView.setDivider(null);

		loadingWidget = (LoadingWidget) findViewById(R.id.loadingWidgetId);
		searchResultText = (TextView) findViewById(R.id.searchResultTextId);
	}

	// A first load or refresh (isLoadMore false) starts a new list, and a load-more appends to it.
	// For example, with total 23, two loaded pages hold 20 rows and the next onLoadMore asks for
	// page 3. Only the non-append path attaches the adapter and updates the empty-state text, so
	// appended rows depend on the caller's notifyDataSetChanged.
	private void loadDiaryView(DiaryPagination diaryPagination, boolean isLoadMore) {
		total = diaryPagination.getTotal();
		if (!isLoadMore) {
			diaryInfoList = new ArrayList<Diary>();
		}
		Diary[] diarys = diaryPagination.getRows();
		if (diarys != null && diarys.length > 0) {
			for (int i = 0; i < diarys.length; i++) {
				diaryInfoList.add(diarys[i]);
			}
		}

		if (diaryInfoAdapter == null) {
			diaryInfoAdapter = new DiaryInfoAdapter();
		}

		if (!isLoadMore) {
			// Pulling up to load more is allowed only when the first page returned rows.
			diaryListView.setPullLoadEnable(!diaryInfoList.isEmpty());
			diaryListView.setAdapter(diaryInfoAdapter);

			((RelativeLayout) searchResultText.getParent()).setVisibility(diaryInfoList.isEmpty() ? VISIBLE : GONE);

			// When the list is empty, the parent of searchResultText is shown with a "no diary"
			// message.
			if(diaryInfoList.isEmpty()){
				searchResultText.setText(StringUtil.getText(R.string.noEntityInfo, StringUtil.getText(R.string.diary)));
			}
		}
	}

	// Drops the list and detaches the adapter so nothing stale stays visible; getCount already
	// returns 0 for a null list.
	private void reset() {
		page = 1;
		total = 0;
		diaryInfoList = null;
		diaryListView.setAdapter(null);
	}

	// isPull marks the initial load, which runs the loading widget. Otherwise the call comes from
	// a refresh or load-more gesture, and its list header or footer is closed with stopRefresh and
	// stopLoadMore.
	private void loadDiaryInfo(final boolean isPull, final boolean isLoadMore) {
		if(isPull){
			loadingWidget.start();
		}
		// Sends 0 as the user id when isMe is set and userId otherwise, together with status, the
		// current page, page size 10 and a descending sort on ud.updatetime.
		viewController.getICommunication().getDiaryPagination(new MyCallBack<DiaryPagination>() {
			@Override
			public void onCall(DiaryPagination diaryPagination) {
				if(isPull) {
					loadingWidget.stop();
				}
				loadDiaryView(diaryPagination, isLoadMore);
				// Appended rows need an explicit notify because loadDiaryView does not reattach
				// the adapter on this path.
				if (isLoadMore) {
					diaryInfoAdapter.notifyDataSetChanged();
				}
				if(!isPull) {
					diaryListView.stopRefresh();
					diaryListView.stopLoadMore(false);
				}
			}

			@Override
			public void onError(Throwable throwable) {
				if(isPull) {
					loadingWidget.stop();
					// A failed initial load clears all list state instead of leaving a partial
					// list.
					reset();
				}else{
					if (isLoadMore) {
						// Undoes the increment made in onLoadMore so the next attempt asks for the
						// same page again.
						page = page - 1;
					}
					diaryListView.stopRefresh();
					diaryListView.stopLoadMore(false);
				}
				super.onError(throwable);
			}

			@Override
			public void onCanceled(String modelName) {
				if(isPull) {
					loadingWidget.stop();
					reset();
				}else{
					if (isLoadMore) {
						page = page - 1;
					}
					diaryListView.stopRefresh();
					diaryListView.stopLoadMore(false);
				}
				super.onCanceled(modelName);
			}
		}, isMe?0:userId,status,page, 10, "ud.updatetime", "DESC");
	}

	// Reads diaryInfoList directly, so it always reflects the latest replace or append made by
	// loadDiaryView.
	private final class DiaryInfoAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			return diaryInfoList == null ? 0 : diaryInfoList.size();
		}

		@Override
		public Diary getItem(int position) {
			return diaryInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused; every row is inflated fresh through
			// createDiaryContentView, with this adapter as its click listener.
			Diary diaryInfo = getItem(position);
			LinearLayout diaryItemInfo = DiaryListWidget.createDiaryContentView(layoutInflater, diaryInfo, this);


            ImageView userHeadImageView= (ImageView) diaryItemInfo.findViewById(R.id.userHeadImageViewId);
            // The User tag is what onClick passes on to the personal center when the head image is
            // tapped.
            userHeadImageView.setTag(new User(diaryInfo.getUserid(),diaryInfo.getUsername()));
            userHeadImageView.setOnClickListener(this);
            // Author head images appear only when status is "friends"; in every other case the
            // image is hidden and no image is loaded.
            userHeadImageView.setVisibility("friends".equals(status)?View.VISIBLE:View.GONE);

            if(userHeadImageView.getVisibility()==View.VISIBLE){
                if(!StringUtil.isEmpty(diaryInfo.getUserimg())) {
                    ImageProcessUtil.displayUserHeadImage(diaryInfo.getUserimg(), diaryInfo.getUserid(), userHeadImageView);
                }else{
                    userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0f));
                }
            }

			return diaryItemInfo;
		}

		@Override
		public void onClick(View v) {
			// Evaluation buttons carry a Diary tag, so the tag type is checked before the view id
			// to tell them apart from head images, which carry a User tag.
			if (v.getTag() != null && v.getTag() instanceof Diary) {
				Diary diary = (Diary) v.getTag();
				Intent mIntent = new Intent(viewController.getLearnMateActivity(), EnterDiaryActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTITY_ID", diary.getId());
				viewController.getLearnMateActivity().startActivity(mIntent);
			}else if(v.getId()==R.id.userHeadImageViewId){
                IntentUtil.jumpToPersonalCenterActivity(viewController.getLearnMateActivity(),(User)v.getTag());
			}
		}
	}

	// Static so that other screens can build the same row. The listener given is attached only to
	// the evaluation button, which is tagged with the Diary it belongs to.
	public static final LinearLayout createDiaryContentView(LayoutInflater layoutInflater,Diary diaryInfo, OnClickListener onClickListener){
		LinearLayout diaryItemInfo=(LinearLayout) layoutInflater.inflate(R.layout.diary_item_info, null, false);

		ImageView diaryTypeFlag=(ImageView) diaryItemInfo.findViewById(R.id.diaryTypeFlagId);
		diaryTypeFlag.setBackgroundResource(diaryInfo.getTypeResId());

		TextView diaryContentText = (TextView) diaryItemInfo.findViewById(R.id.diaryContentTextId);
		diaryContentText.setText(StringUtil.replaceNullToHg(diaryInfo.getEntityname()));

		// Only diaries whose type id is 5 have the answer text made visible and filled from
		// getAdditext.
		if (diaryInfo.getTypeid() == 5) {
			TextView answerDiaryContentText = (TextView) diaryItemInfo.findViewById(R.id.answerDiaryContentTextId);
			answerDiaryContentText.setVisibility(VISIBLE);
			answerDiaryContentText.setText(StringUtil.replaceNullToHg(diaryInfo.getAdditext()));
		}

		TextView diaryTimeText = (TextView) diaryItemInfo.findViewById(R.id.diaryTimeTextId);
		diaryTimeText.setText(StringUtil.replaceNullToHg(diaryInfo.getCreatetime()));

		TextView evaluationCountText = (TextView) diaryItemInfo.findViewById(R.id.evaluationCountTextId);
		// The reply count is the length of the reply array, or 0 when the array is null.
		evaluationCountText.setText(StringUtil.getText(R.string.evaluationCount,String.valueOf(diaryInfo.getReplyList() == null ? 0 : diaryInfo.getReplyList().length)));

		LinearLayout evaluationOperateBtn = (LinearLayout) diaryItemInfo.findViewById(R.id.evaluationOperateBtnId);
		evaluationOperateBtn.setTag(diaryInfo);
		evaluationOperateBtn.setOnClickListener(onClickListener);

		return diaryItemInfo;
	}

	@Override
	public void onBeforeViewCreated() {
		
	}

	@Override
	public void onAfterViewCreated() {
		loadDiaryInfo(true, false);
	}

	@Override
	public void onViewCreatedAnim() {
		
	}

	// Stops the spinner and cancels every async task of the hosting activity, not only this
	// widget's fetch.
	@Override
	public void onBeforeViewDestroyed() {
		loadingWidget.stop();
		viewController.getLearnMateActivity().cancelAllAsyncTask();
	}

	@Override
	public void onAfterViewDestroyed() {
		
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the callback replace the list rather than append to it.
		page=1;
		loadDiaryInfo(false, false);
	}

	@Override
	public void onLoadMore() {
		// Once every reported row is held, the fetch is skipped and the footer is closed with true
		// instead of requesting another page.
		if (diaryInfoList.size() >= total) {
			diaryListView.stopRefresh();
			diaryListView.stopLoadMore(true);
		} else {
			page = page + 1;
			loadDiaryInfo(false, true);
		}
	}
}
