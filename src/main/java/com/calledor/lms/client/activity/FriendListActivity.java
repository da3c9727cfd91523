/*
 * Shows a user's contacts under three tabs: friends, awaiting validation and visited. Each tab
 * change builds a new FriendListWidget from the user's id and name and a status string looked up
 * from the tab index, and shows it in the LinearLayoutController. onDestroy passes the destroy
 * hooks to the widget currently shown before the activity itself is destroyed.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ViewActivityController;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.widget.FriendListWidget;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.TabBarWidget;

import java.util.Map;

/**
 * 我的好友、待认证的、我访问的列表界面
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class FriendListActivity extends LearnMateActivity implements View.OnClickListener, TabBarWidget.OnTabBarChangedListener {

	// Tab indices in the order the tabs are added; statusMap turns each into the status string
	// handed to the list widget.
	public final static int OPERATE_FRIEND = 0;// 操作好友
	public final static int OPERATE_WAIT_VALIDATION = 1;// 操作待验证
	public final static int OPERATE_ACCESS = 2;// 操作访问过
	
	private TextView headTextView;
	private TabBarWidget tabBarWidget;
	private LinearLayoutController linearLayoutController;
	private String userName;
	// True when the "ENTITY_ID" extra equals the current user's id; the name is then the "i"
	// string instead of the "ENTITY_NAME" extra.
	private boolean isMe;
	private long userId;
	private Map<Integer, String> statusMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_center);
		statusMap = MapUtil.getMap(new Integer[]{OPERATE_FRIEND, OPERATE_WAIT_VALIDATION, OPERATE_ACCESS}, new String[]{"APPROVED", "REC", "ACCESS"});
		Intent mIntent = this.getIntent();
		userId = mIntent.getLongExtra("ENTITY_ID", 0);
		isMe = userId == getUserId_2();
		userName = isMe ? StringUtil.getText(R.string.i) : mIntent.getStringExtra("ENTITY_NAME");
		findViewById(R.id.getBackBtnId).setOnClickListener(this);
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		headTextView = (TextView)findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.friend);
		linearLayoutController = (LinearLayoutController)findViewById(R.id.linearLayoutControllerId);
		tabBarWidget = (TabBarWidget)findViewById(R.id.tabBarWidgetId);
		tabBarWidget.setOnTabBarChangedListener(this);
		// The starting tab comes from the "BOTTOM_OPERATE_FLAG" extra, 0 (friends) when absent.
		tabBarWidget.addTabBarItems(new int[]{R.string.friend, R.string.wait_validation, R.string.access}, new int[]{R.drawable.tab_item_bg, R.drawable.tab_item_bg, R.drawable.tab_item_bg}, mIntent.getIntExtra("BOTTOM_OPERATE_FLAG", 0), true);
	}
	
	@Override
	protected void onDestroy() {
		// Only the first child is checked; when it is a ViewActivityController its before and
		// after hooks are called in that order, ahead of the activity's own destruction.
		if(linearLayoutController.getChildCount() > 0 && linearLayoutController.getChildAt(0) instanceof ViewActivityController){
			ViewActivityController viewActivityController = (ViewActivityController)linearLayoutController.getChildAt(0);
			viewActivityController.onBeforeViewDestroyed();
			viewActivityController.onAfterViewDestroyed();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.getBackBtnId){
			finish();
		}
	}
	
	@Override
	public void onTabBarChanged(int tabIndex, String value, Animation animate) {
		// A new widget is created on every change; for example tab index 1 looks up "REC" and
		// index 2 looks up "ACCESS".
		linearLayoutController.show(new FriendListWidget(linearLayoutController, userId, userName, statusMap.get(tabIndex)), animate);
	}

}
