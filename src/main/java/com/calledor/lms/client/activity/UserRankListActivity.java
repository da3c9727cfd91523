/*
 * Shows a paged, pull-to-refresh list of users ranked by credit points, with a keyword filter.
 * loadUserRankInfo requests page `page` of 10 users for keyCode, sorted by u.creditpoint
 * descending. loadUserView then replaces or extends userInfoList, which the inner adapter reads.
 * The search box, search button, pull-to-refresh and load-more all adjust page and keyCode, then
 * call loadUserRankInfo. Tapping a row or an avatar opens the personal center for the User stored
 * in that view's tag.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.entity.userinfo.UserPagination;
import com.calledor.lms.client.util.ImageProcessUtil;
import com.calledor.lms.client.widget.LoadingWidget;
import com.calledor.lms.client.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分排行用户列表 Activity
 *
 */
@SuppressLint({"NewApi","ResourceAsColor","ViewHolder","InflateParams"})
public class UserRankListActivity extends LearnMateActivity implements View.OnClickListener,
																	   XListView.IXListViewListener,
																	   TextWatcher,
																	   TextView.OnEditorActionListener{
	
	private EditText mapKeywordSearchEdit;//地图关键字搜索框
	private ImageButton keywordDelBtn;//地图关键字删除按钮
	private Button mapKeywordSearchBtn;//地图关键字搜索按钮
	
	private TextView searchResultText;//显示搜索结果---文字内容
	private XListView userListView;//显示积分排行用户列表的ListView
	private LoadingWidget loadingWidget;
	
	private UserInfoAdapter userInfoAdapter;
	// Shared with UserInfoAdapter. It is null before the first load and after reset, and the
	// adapter then reports zero rows.
	private List<User> userInfoList;
	private LayoutInflater layoutInflater;
	
	//分页查询参数
	private long page = 1;
	// Total row count reported by the most recent response; onLoadMore compares it with the loaded
	// count to detect the end.
	private long total;
	// Keyword sent with every request; it starts empty and is changed only in onEditorAction.
	private String keyCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entity_list_activity);
		
		layoutInflater = LayoutInflater.from(this);
		
		TextView headTextView = (TextView) findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.rank_list);
		findViewById(R.id.getBackBtnId).setOnClickListener(this);
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		findViewById(R.id.mapKeywordSearchLayoutId).setVisibility(View.VISIBLE);
		mapKeywordSearchEdit = (EditText)findViewById(R.id.mapKeywordSearchEditId);
		mapKeywordSearchEdit.addTextChangedListener(this);
		mapKeywordSearchEdit.setOnEditorActionListener(this);
		keywordDelBtn = (ImageButton)findViewById(R.id.keywordDelBtnId);
		keywordDelBtn.setOnClickListener(this);
		mapKeywordSearchBtn = (Button)findViewById(R.id.mapKeywordSearchBtnId);
		mapKeywordSearchBtn.setOnClickListener(this);
		userListView = (XListView)findViewById(R.id.entityInfoGridViewId);
	    // Load-more stays off until a first page arrives; loadUserView turns it on only when that
	    // page has rows.
	    userListView.setPullLoadEnable(false);
	    userListView.setXListViewListener(this);
	    userListView.setDivider(null);
		loadingWidget = (LoadingWidget) findViewById(R.id.loadingWidgetId);
		searchResultText = (TextView) findViewById(R.id.searchResultTextId);
		
		// The first load uses the full-screen loading widget; later loads use the list's own
		// refresh and load-more indicators.
		loadUserRankInfo(true, false);
	}
	
	/**
	 * 加载用户数据视图
	 * @param userPagination
	 * @param loadMore
	 */
	private void loadUserView(UserPagination userPagination, boolean loadMore){
		// Total is taken from every response, including load-more pages.
		total = userPagination.getTotal(); 
		// A refresh or first load starts a new list, while load-more appends. For example, a
		// second page of 10 rows takes the list from 10 to 20 entries.
		if(!loadMore){
			userInfoList = new ArrayList<User>();
		}
		User[] rows = userPagination.getRows();
		if(rows != null && rows.length > 0){
			for(int i = 0; i < rows.length; i++){
				userInfoList.add(rows[i]);
			}
		}
		
		// The adapter is created once and reused; it always reads the current userInfoList field.
		if(userInfoAdapter == null){
			userInfoAdapter = new UserInfoAdapter();
		}
		
		// Only a replacing load rebinds the adapter and shows the no-result text's parent when the
		// list is empty. For load-more, the caller calls notifyDataSetChanged instead.
		if(!loadMore){
			userListView.setPullLoadEnable(!userInfoList.isEmpty());
			userListView.setAdapter(userInfoAdapter);
			((RelativeLayout) searchResultText.getParent()).setVisibility(!userInfoList.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * 重置
	 */
	private void reset(){
		// Used after a failed initial load: paging returns to its start and the list is detached
		// from any adapter.
		page = 1;
		total = 0;
		userInfoList = null;
		userListView.setAdapter(null);
	}
	
	/**
	 * 获取用户积分排行列表
	 */
	public void loadUserRankInfo(final boolean showLoading, final boolean isLoadMore){
		// showLoading is true only for the call from onCreate. Every callback branches on it to
		// stop whichever indicator was started.
		if(showLoading){
			loadingWidget.start();
		}
		// Arguments after the callback are the keyword, the 1-based page, a page size of 10, the
		// sort column u.creditpoint and the order DESC.
		communication.getRankPagination(new MyCallBack<UserPagination>() {

			@Override
			public void onCall(UserPagination userPagination) {
				if(showLoading){
					loadingWidget.stop();
				}
				
				loadUserView(userPagination,isLoadMore);
				if(isLoadMore){
					userInfoAdapter.notifyDataSetChanged();
				}
				
				// Refresh and load-more share showLoading == false, so both list indicators are
				// stopped.
				if(!showLoading){
					userListView.stopRefresh();
					userListView.stopLoadMore(false);
				}
			}

			/* (non-Javadoc)
			 * @see com.calledor.lms.client.communication.MyCallBack#onError(java.lang.Throwable)
			 */
			@Override
			public void onError(Throwable cause) {
				// A failed initial load clears everything. A failed load-more rolls page back: if
				// page 3 fails, page returns to 2 and the next onLoadMore asks for 3 again.
				if(showLoading){
					loadingWidget.stop();
					reset();
				}else{
					userListView.stopRefresh();
					userListView.stopLoadMore(false);
					if(isLoadMore){
						page--;
					}
				}
				super.onError(cause);
			}

			/* (non-Javadoc)
			 * @see com.calledor.lms.client.communication.MyCallBack#onCanceled(java.lang.String)
			 */
			@Override
			public void onCanceled(String cex) {
				// Cancellation is handled the same way as an error, including the page rollback.
				if(showLoading){
					loadingWidget.stop();
					reset();
				}else{
					userListView.stopRefresh();
					userListView.stopLoadMore(false);
					if(isLoadMore){
						page--;
					}
				}
				super.onCanceled(cex);
			}}, keyCode, page, 10, "u.creditpoint", "DESC");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// The loading widget is stopped before the activity is destroyed, whether or not it is
		// running.
		loadingWidget.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Rows and avatars built in the adapter share this listener and carry their User as the
		// view tag, so dispatch is by view id.
		int vId = v.getId();
		if(vId == R.id.getBackBtnId){//后退按钮
			finish();
		}else if(vId == R.id.list_item_id || vId == R.id.userImgViewId){
			IntentUtil.jumpToPersonalCenterActivity(this, (User)v.getTag());
		}else if(vId == R.id.keywordDelBtnId){
			mapKeywordSearchEdit.setText("");
			mapKeywordSearchEdit.requestFocus();
			keywordDelBtn.setVisibility(View.GONE);
		}else if(vId == R.id.mapKeywordSearchBtnId){
			// The search button reuses the keyboard search path, so both trigger the same refresh.
			onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// The search button's visibility follows the clear button's, so both appear only while
		// there is text. Emptying the box, by typing or with the clear button, runs a search with
		// an empty keyword.
		View currentFocusView = getCurrentFocus();
		if(currentFocusView == mapKeywordSearchEdit){//关键字编辑框
			boolean stringIsNotEmpty = !StringUtil.isEmpty(mapKeywordSearchEdit.getText().toString());
			keywordDelBtn.setVisibility(stringIsNotEmpty ? View.VISIBLE : View.GONE);
			
			mapKeywordSearchBtn.setVisibility(keywordDelBtn.getVisibility());
			
			if(!stringIsNotEmpty){
				onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			// The trimmed text becomes the new keyword, and the list reloads from page 1.
			// Returning false lets the default editor handling continue.
			keyCode = v.getText().toString().trim();
			onRefresh();
		}
		return false;
	}

	@Override
	public void onRefresh() {
		// A refresh always goes back to page 1 and replaces the list instead of appending.
		page = 1;
		loadUserRankInfo(false, false);
	}

	@Override
	public void onLoadMore() {
		// Loading stops once the loaded count reaches total. For example, with total 25 and 20
		// rows loaded, page goes to 3; once 25 rows are loaded, stopLoadMore(true) is called and
		// nothing is requested.
		if(userInfoList.size() >= total){
			userListView.stopRefresh();
			userListView.stopLoadMore(true);
		}else{
			page++;
			loadUserRankInfo(false, true);
		}
	}
	
	/**
	 * 用户积分排行Adapter
	 */
	private final class UserInfoAdapter extends BaseAdapter{
		/**
		 * Drawables for the first three ranks, indexed by list position 0 to 2.
		 */
		private int[] hotRankIndexImgRes = new int[]{R.drawable.hot_rank_index_1,R.drawable.hot_rank_index_2,R.drawable.hot_rank_index_3};

		@Override
		public int getCount() {
			return userInfoList == null ? 0 : userInfoList.size();
		}

		@Override
		public User getItem(int position) {
			return userInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			User user = getItem(position);
			// A new row is inflated on every call and convertView is not used. Each row therefore
			// starts from the layout's defaults, and only one of the two rank indicators is made
			// visible.
			LinearLayout contentLayout = (LinearLayout) layoutInflater.inflate(R.layout.rank_user_item, null, false);
			contentLayout.setTag(user);
			contentLayout.setOnClickListener(UserRankListActivity.this);
			
			// Positions 0 to 2 show a rank image; later positions show position + 1 as text, so
			// position 3 shows "4".
			if(position < 3){
				ImageView hotRankIndexImg = (ImageView) contentLayout.findViewById(R.id.hotRankIndexImgId);
				hotRankIndexImg.setVisibility(View.VISIBLE);
				hotRankIndexImg.setBackgroundResource(hotRankIndexImgRes[position]);
			}else{
				TextView hotRankIndexText = (TextView) contentLayout.findViewById(R.id.hotRankIndexTextId);
				hotRankIndexText.setVisibility(View.VISIBLE);
				hotRankIndexText.setText(String.valueOf(position + 1));
			}
			
			ImageView userHeadPortraitImg = (ImageView) contentLayout.findViewById(R.id.userImgViewId);
			userHeadPortraitImg.setTag(user);
			userHeadPortraitImg.setOnClickListener(UserRankListActivity.this);
			// Users with an image value get it loaded by ImageProcessUtil together with their id;
			// others get the bundled default portrait with a corner radius of 0.
			if(!StringUtil.isEmpty(user.getImg())) {
		    	//显示用户头像
		    	ImageProcessUtil.displayUserHeadImage(user.getImg(), user.getId(), userHeadPortraitImg);
		    } else {
		    	userHeadPortraitImg.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.user_head_portrait), 0f));
		    }
			
			TextView userNameTextView = (TextView) contentLayout.findViewById(R.id.userNameTextViewId);
			userNameTextView.setText(StringUtil.replaceNullToHg(user.getUsername()));
			
			TextView totalCreditText = (TextView) contentLayout.findViewById(R.id.creditTextViewId);
			// The credit count is inserted into the creditCount string resource.
			totalCreditText.setText(StringUtil.getText(R.string.creditCount, String.valueOf(user.getCreditpoint())));
			
			return contentLayout;
		}
	}
}
