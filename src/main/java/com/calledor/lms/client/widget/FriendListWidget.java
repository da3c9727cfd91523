/*
 * Shows a paged list of one user's friend records for a given status in an XListView, fetched
 * through the view controller's communication interface. loadFriendInfo requests the current page,
 * ten rows at a time. Its callback hands the result to loadFriendView, which either replaces or
 * extends friendInfoList, and the inner adapter renders rows straight from that shared list.
 * Pull-to-refresh resets page to 1, and load-more increments it, rolling it back if the request
 * fails or is cancelled. Row buttons call the server and then reload page 1 with the loading
 * indicator. onAfterViewCreated triggers the first load, and onBeforeViewDestroyed stops the
 * indicator and cancels the activity's async tasks.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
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
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.userinfo.Friend;
import com.calledor.lms.client.entity.userinfo.FriendPaginationInfo;
import com.calledor.lms.client.util.ImageProcessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title:FriendListWidget
 * @Desc:好友公共组件
 */
@SuppressLint({"NewApi", "ResourceAsColor", "InflateParams", "ViewHolder"})
public class FriendListWidget extends LinearLayout implements ViewActivityController,XListView.IXListViewListener {

	private LayoutInflater layoutInflater;
	private LoadingWidget loadingWidget;
	private XListView friendListView;
	private TextView searchResultText;
	private ViewController viewController;
	private FriendInfoAdapter friendInfoAdapter;
	private List<Friend>friendInfoList;
	// Label inserted into the empty-list message; chosen from status in the constructor.
	private String entityName="";
	// Row count reported by the last response; onLoadMore compares it with the list size to decide
	// whether another page exists.
	private long total;
	// 1-based page number sent with each request; callers change it before requesting, so failure
	// callbacks must undo a load-more increment.
	private long page=1;
	private long userId; //查询用户id
	private String status;//状态
	public FriendListWidget(ViewController viewController,long userId,
			String userName, String status) {
		super(viewController.getLearnMateActivity());
		this.viewController=viewController;
		layoutInflater=LayoutInflater.from(viewController.getLearnMateActivity());
		this.userId=userId;
		this.status=status;
		// Only the exact status "ACCESS" picks the access label; any other value, including null,
		// falls through to the friend label without an exception.
		if("ACCESS".equals(status)){
			entityName=StringUtil.getText(R.string.access);
		}else{
			entityName=StringUtil.getText(R.string.friend);
		}
		// layout inflates with layoutInflater, so it must run after that field is assigned.
		layout();
	}

	private void layout(){
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		layoutInflater.inflate(R.layout.entity_list, this,true);
		friendListView=(XListView) findViewById(R.id.entityInfoGridViewId);
		// Load-more stays off until a first page arrives with at least one row.
		friendListView.setPullLoadEnable(false);
		friendListView.setXListViewListener(this);
		friendListView.setDivider(null);
		loadingWidget=(LoadingWidget) findViewById(R.id.loadingWidgetId);
		searchResultText=(TextView)findViewById(R.id.searchResultTextId);
	}
	
	// A fresh load (isLoadMore false) builds a new list and reattaches the adapter, while a
	// load-more appends to the existing list and leaves the caller to notify the adapter. Example:
	// with total 23, the first call holds 10 rows and a load-more makes 20, so onLoadMore still
	// allows a third page.
	private void loadFriendView(FriendPaginationInfo friendPaginationInfo, boolean isLoadMore){
		this.total = friendPaginationInfo.getTotal();
		if(!isLoadMore){
			this.friendInfoList = new ArrayList<Friend>();
		}
		Friend [] rows = friendPaginationInfo.getRows();
		// A null or empty rows array adds nothing, so a fresh load then ends with an empty list.
		if(rows != null && rows.length > 0){
			for(int i = 0 ; i < rows.length ; i++){
				this.friendInfoList.add(rows[i]);
			}
		}
		// One adapter is reused for the widget's lifetime because it reads the outer list directly
		// rather than holding a copy.
		if(friendInfoAdapter == null){
			friendInfoAdapter = new FriendInfoAdapter();
		}
		if(!isLoadMore){
			this.friendListView.setPullLoadEnable(!this.friendInfoList.isEmpty());
			this.friendListView.setAdapter(friendInfoAdapter);
			((RelativeLayout)(searchResultText.getParent())).setVisibility(this.friendInfoList.isEmpty()?View.VISIBLE:View.GONE);
			if(this.friendInfoList.isEmpty()){
				searchResultText.setText(StringUtil.getText(R.string.noEntityInfo, entityName));
			}
		}
	}
	
	// Used after a failed or cancelled indicator load; with the list null, getCount reports 0.
	private void reset(){
		this.page = 1;
		this.total = 0;
		this.friendInfoList = null;
		this.friendListView.setPullLoadEnable(false);
		this.friendListView.setAdapter(null);
	}


	
	// Holds no data of its own and reads friendInfoList on every call; also handles clicks for the
	// row parts, finding the Friend through the tag set on each clicked view.
	private final class FriendInfoAdapter extends BaseAdapter implements View.OnClickListener{		
		@Override
		public int getCount() {
			return FriendListWidget.this.friendInfoList==null?0:FriendListWidget.this.friendInfoList.size();
		}
		@Override
		public Friend getItem(int position) {
			return FriendListWidget.this.friendInfoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The item id is the friend's user id.
			return getItem(position).getUserid();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Friend friendInfo = getItem(position);
			// Each call inflates a new row; convertView is not reused.
			LinearLayout contentLayout=(LinearLayout) FriendListWidget.this.layoutInflater.inflate(R.layout.friend_item_info,null,false);
			contentLayout.setTag(friendInfo);
			// onClick branches only on the head image, remove and pass button ids.
			contentLayout.setOnClickListener(this);			
			ImageView userHeadImageView=(ImageView) contentLayout.findViewById(R.id.userHeadImageViewId);
			userHeadImageView.setTag(friendInfo);
			userHeadImageView.setOnClickListener(this);
			// An empty image path falls back to the bundled default portrait, rounded with radius
			// 0.
			if(!StringUtil.isEmpty(friendInfo.getUserimg())){
				ImageProcessUtil.displayUserHeadImage(friendInfo.getUserimg(), friendInfo.getUserid(), userHeadImageView);
			}else{
				userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0));
			}
			TextView userNameTextView=(TextView) contentLayout.findViewById(R.id.userNameTextViewId);
			userNameTextView.setText(StringUtil.replaceNullToHg(friendInfo.getUsername()));
			TextView groupPositionTextView=(TextView) contentLayout.findViewById(R.id.groupPositionTextViewId);
			groupPositionTextView.setText(StringUtil.getText(R.string.groupPositionInfo,
					StringUtil.replaceNullToHg(friendInfo.getOrgname()),
					StringUtil.replaceNullToHg(friendInfo.getPosname())));
			//移除按钮
			LinearLayout delBtn=(LinearLayout)contentLayout.findViewById(R.id.delBtnId);
			// The remove button shows only for status "APPROVING" and the pass button only for
			// "REC"; a listener is attached only to a visible button.
			delBtn.setVisibility("APPROVING".equals(FriendListWidget.this.status)?View.VISIBLE:View.GONE);
			if(delBtn.getVisibility()==View.VISIBLE){
				delBtn.setTag(friendInfo);
				delBtn.setOnClickListener(this);
			}
			//同意按钮
			TextView passBtn=(TextView)contentLayout.findViewById(R.id.passBtnId);
			passBtn.setVisibility("REC".equals(FriendListWidget.this.status)?View.VISIBLE:View.GONE);
			if(passBtn.getVisibility()==View.VISIBLE){
				passBtn.setTag(friendInfo);
				passBtn.setOnClickListener(this);
			}
			return contentLayout;
		}

		@Override
		public void onClick(View v) {
			final Friend friendInfo=(Friend)v.getTag();
			if(v.getId()==R.id.userHeadImageViewId){
				IntentUtil.jumpToPersonalCenterActivity(viewController.getLearnMateActivity(),
						friendInfo.getUserid(),friendInfo.getUsername());
				//取消好友申请
			}else if(v.getId()==R.id.delBtnId){
				// On success the list goes back to page 1 and reloads with the indicator,
				// replacing its contents; on failure only the server message is shown and the list
				// is untouched.
				viewController.getICommunication().cancelAddFriend(new MyCallBack<ResponseResult>(){
					@Override
					public void onCall(ResponseResult result) {
						if(result.isSucceed()){
							ShowText.showToast(R.string.addFriendCanced);
							FriendListWidget.this.page = 1;
							loadFriendInfo(true,false);
						}else{
							ShowText.showToast(result.getMsg());
						}
					}
					
				},friendInfo.getUserid());
				//同意好友申请
			}else if(v.getId()==R.id.passBtnId){
				// Same reload path as the remove button; the success toast includes the friend's
				// user name.
				viewController.getICommunication().approveFocusUser(new MyCallBack<ResponseResult>(){
					@Override
					public void onCall(ResponseResult result) {
						if(result.isSucceed()){
							ShowText.showToast(StringUtil.getText(R.string.addFriendPassed,friendInfo.getUsername()));
							FriendListWidget.this.page = 1;
							loadFriendInfo(true,false);
						}else{
							ShowText.showToast(result.getMsg());
						}
					}
					
				},friendInfo.getUserid());
			}
		}
	}
	
	// showLoading true drives the central loadingWidget, and a failure then clears the whole list;
	// false means a pull gesture started the call, so the XListView header and footer are stopped
	// afterwards. isLoadMore chooses append or replace.
	public void loadFriendInfo(final boolean showLoading,final boolean isLoadMore){
		if(showLoading){
			loadingWidget.start();
		}
		// Request arguments: user id, status, page, page size 10, sort column "zf.createtime",
		// descending.
		viewController.getICommunication().getFriendsList(new MyCallBack<FriendPaginationInfo>(){
			@Override
			public void onCall(FriendPaginationInfo friendPaginationInfo) {
				if(showLoading){
					loadingWidget.stop();
				}
				loadFriendView(friendPaginationInfo, isLoadMore);
				// Appending does not reattach the adapter, so it must be told the data changed.
				if(isLoadMore){
					friendInfoAdapter.notifyDataSetChanged();
				}
				if(!showLoading){
					friendListView.stopRefresh();
					friendListView.stopLoadMore(false);
				}
			}
			@Override
			public void onError(Throwable e) {
				if(showLoading){
					loadingWidget.stop();
					reset();
				}else{
					// onLoadMore raised page before requesting; stepping it back makes the next
					// attempt ask for the same page, e.g. 2 to 3, then back to 2 on failure.
					if(isLoadMore){
						FriendListWidget.this.page--;
					}
					friendListView.stopRefresh();
					friendListView.stopLoadMore(false);
				}
				super.onError(e);
			}
			@Override
			public void onCanceled(String cancelInfo) {
				if(showLoading){
					loadingWidget.stop();
					reset();
				}else{
					if(isLoadMore){
						FriendListWidget.this.page--;
					}
					friendListView.stopRefresh();
					friendListView.stopLoadMore(false);
				}
				super.onCanceled(cancelInfo);
			}	
		}, this.userId, this.status, this.page, 10, "zf.createtime", "DESC");
	}

	@Override
	public void onBeforeViewCreated() {
		
	}
		
	@Override
	public void onAfterViewCreated() {
		// The first load runs once the widget is attached, with the central indicator.
		loadFriendInfo(true,false);
	}

	@Override
	public void onViewCreatedAnim() {
		
	}
	
	// Cancels every async task of the hosting activity, not only this widget's request.
	private void releaseAllResource(boolean asynchronous){
		this.loadingWidget.stop();
		this.viewController.getLearnMateActivity().cancelAllAsyncTask();
	}
	
	@Override
	public void onBeforeViewDestroyed() {
		releaseAllResource(true);
		
	}
	@Override
	public void onAfterViewDestroyed() {
		
	}

	@Override
	public void onRefresh() {
		// Refresh starts again at the first page and replaces the list.
		this.page = 1;
		loadFriendInfo(false,false);
	}

	@Override
	public void onLoadMore() {
		// Once the list holds all total rows (e.g. 23 of 23), the footer is stopped with true and
		// no request is sent.
		if(this.friendInfoList.size() >= this.total){
			this.friendListView.stopRefresh();
			this.friendListView.stopLoadMore(true);
		}else{
			this.page++;
			loadFriendInfo(false,true);
		}
	}
}
