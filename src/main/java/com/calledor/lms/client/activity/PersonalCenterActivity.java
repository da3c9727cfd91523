/*
 * Shows a user's personal space: avatar, name, remarks, friend, access and credit counts, a
 * friend-relation button, and two tabbed diary lists. onCreate reads the user id and optional name
 * from the intent, decides whether the profile belongs to the signed-in user, binds the views and
 * the tab bar, then calls loadPersonnalZone. Its callback fills the header from the server
 * response and stores the friend-relation status string in the button's tag. onClick reads that
 * tag to choose addFriend, cancelAddFriend or approveFocusUser, and on success rewrites the tag
 * and the button. Tab changes swap the diary list shown in the layout controller.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.userinfo.FriendsNumber;
import com.calledor.lms.client.entity.userinfo.PersonnalZone;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.util.ImageProcessUtil;
import com.calledor.lms.client.widget.DiaryListWidget;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.TabBarWidget;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class PersonalCenterActivity extends LearnMateActivity implements TabBarWidget.OnTabBarChangedListener,View.OnClickListener
{
    public static final int OPERATE_FEED = 0;
	
	private TextView userNameTextView,userRemarksTextView;
	private ImageView userHeadImageView;
	private LinearLayout focusOperateBtn;
	private TextView friendTextView,accessTextView,creditPointTextView;
	private LinearLayoutController linearLayoutController;
	private TabBarWidget tabBarWidget;
	// True when the shown profile is the signed-in user's own; it hides the friend-relation button
	// and lets the friend and access counts open the friend list.
	private boolean isMe;
	private long userId;
	private String userName;
	private DataDownloadDialog dataDownloadDialog;
	
	// A false flag always starts a new request; a true flag starts one only when no loading dialog
	// is already showing, so repeated calls do not stack dialogs. The request is handed to the
	// dialog through addAsyncTask.
	private void loadPersonnalZone(boolean show)
	{
		if(!show || dataDownloadDialog == null || !dataDownloadDialog.isShowing())
		{
			dataDownloadDialog = new DataDownloadDialog(this,true);
			dataDownloadDialog.setMessage(R.string.data_loading);
			dataDownloadDialog.show();
			dataDownloadDialog.addAsyncTask(communication.getPersonnalZone(new MyCallBack<PersonnalZone>()
			{
				@Override
				public void onCall(PersonnalZone personnalZone)
				{
					// The dialog is closed before the views are filled; onError and onCanceled
					// repeat the same check, so a dialog that is already closed is not cancelled
					// again.
					if(dataDownloadDialog != null && dataDownloadDialog.isShowing())
					{
						dataDownloadDialog.cancel();
					}
					
					User userInfo = personnalZone.getUserInfo();
					// With no image path the bundled default portrait is used, passed through
					// getRoundRectBitmap with a radius of 0.
					if(!StringUtil.isEmpty(userInfo.getImg()))
					{
						ImageProcessUtil.displayUserHeadImage(userInfo.getImg(),userInfo.getId(), userHeadImageView);
					}
					else
					{
						userHeadImageView.setImageBitmap(ImageUtil.getRoundRectBitmap(BitmapFactory.decodeResource(PersonalCenterActivity.this.getResources(),R.drawable.user_head_portrait), 0));
					}
					// The server name is used only when the intent gave none; for the user's own
					// profile userName already holds the "i" string, so it is never replaced.
					if(StringUtil.isEmpty(userName))
					{
						userName = StringUtil.replaceNullToHg(userInfo.getUsername());
						userNameTextView.setText(userName);
					}
	    		    userRemarksTextView.setText(StringUtil.replaceNullToHg(userInfo.getRemarks()));
	    		    
	    		    focusOperateBtn.setVisibility(isMe ? View.GONE : View.VISIBLE);
	    		    if(!isMe)
	    		    {
	    		    	// The tag keeps the status string for onClick, which has no other copy of
	    		    	// it.
	    		    	focusOperateBtn.setTag(personnalZone.getFocusStatus());
			    		ImageView focusFlagImageView = (ImageView)focusOperateBtn.getChildAt(0);
			    		TextView focusFlagTextView = (TextView)focusOperateBtn.getChildAt(1);
	    				// Four statuses are mapped to an icon and a label, e.g. "approving" shows
	    				// cancel_focus with cancelAddFriend. Any other value leaves the button's
	    				// children as the layout defined them.
	    				if(personnalZone.getFocusStatus().equals("needApproving"))
	    				{
	    					focusFlagImageView.setVisibility(View.VISIBLE);
	    					focusFlagImageView.setBackgroundResource(R.drawable.save_focus);
	    					focusFlagTextView.setText(R.string.accept);
	    				}
	    				else if(personnalZone.getFocusStatus().equals("hasAdded"))
	    				{
	    					focusFlagImageView.setVisibility(View.GONE);
	    					focusFlagTextView.setText(R.string.addedFriend);
	    				}
	    				else if(personnalZone.getFocusStatus().equals("approving"))
	    				{
	    					focusFlagImageView.setVisibility(View.VISIBLE);
	    					focusFlagImageView.setBackgroundResource(R.drawable.cancel_focus);
	    					focusFlagTextView.setText(R.string.cancelAddFriend);
	    				}
	    				else if(personnalZone.getFocusStatus().equals("canAdd"))
	    				{
	    					focusFlagImageView.setVisibility(View.VISIBLE);
	    					focusFlagImageView.setBackgroundResource(R.drawable.save_focus);
	    					focusFlagTextView.setText(R.string.addFriend);
	    				}
	    		    }
	    		    
	    		    // Friend and access counts come from FriendsNumber, the credit points from the
	    		    // user record, each shown as a plain number.
	    		    FriendsNumber friendsNumber = personnalZone.getFriendsNumber();
	    		    friendTextView.setText(String.valueOf(friendsNumber.getFocus()));
	    		    accessTextView.setText(String.valueOf(friendsNumber.getAccess()));
	    		    creditPointTextView.setText(String.valueOf(userInfo.getCreditpoint()));
				}
				
				@Override
				public void onError(Throwable throwable)
				{
					if(dataDownloadDialog != null && dataDownloadDialog.isShowing())
					{
						dataDownloadDialog.cancel();
					}
					super.onError(throwable);
				}
				
				@Override
				public void onCanceled(String requestUrl)
				{
					if(dataDownloadDialog != null && dataDownloadDialog.isShowing())
					{
						dataDownloadDialog.cancel();
					}
					super.onCanceled(requestUrl);
				}
			}, userId));
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center_activity);
                
        // A missing ENTITY_ID gives 0, which is then compared with getUserId_2 to set isMe.
        userId = getIntent().getLongExtra("ENTITY_ID",0);
        isMe = userId == this.getUserId_2();
        userName = isMe ? StringUtil.getText(R.string.i) : getIntent().getStringExtra("ENTITY_NAME");
        
        //设置顶部导航区按钮
		findViewById(R.id.getBackBtnId).setOnClickListener(this);
		((TextView)findViewById(R.id.headTextViewId)).setText(R.string.personal_space);
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		
		userHeadImageView = (ImageView)findViewById(R.id.userHeadImageViewId);
		userNameTextView = (TextView)findViewById(R.id.userNameTextViewId);
		if(!StringUtil.isEmpty(userName))
		{
			userNameTextView.setText(userName);
		}
		userRemarksTextView = (TextView)findViewById(R.id.userRemarksTextViewId);
		focusOperateBtn = (LinearLayout)findViewById(R.id.focusOperateBtnId);
		friendTextView = (TextView)findViewById(R.id.friendTextViewId);
		accessTextView = (TextView)findViewById(R.id.accessTextViewId);
		creditPointTextView = (TextView)findViewById(R.id.creditPointTextViewId);
		
		linearLayoutController = (LinearLayoutController)findViewById(R.id.linearLayoutControllerId);
		tabBarWidget = (TabBarWidget)findViewById(R.id.tabBarWidgetId);
		tabBarWidget.setOnTabBarChangedListener(this);
		// The initial tab comes from BOTTOM_OPERATE_FLAG, defaulting to 0, the personal diary tab.
		tabBarWidget.addTabBarItems(new int[]{ R.string.personalDiary,R.string.friendsDiary },new int[]{ R.drawable.tab_item_bg,R.drawable.tab_item_bg },getIntent().getIntExtra("BOTTOM_OPERATE_FLAG",0),true);
		
		loadPersonnalZone(true);
    }

	@Override
	public void onTabBarChanged(int tabBarIndex, String tabBarName, Animation animation)
	{
		// Tab 0 loads the "feed" list; any other index loads "friends".
		linearLayoutController.show(new DiaryListWidget(linearLayoutController,userId,isMe,userName,tabBarIndex == 0 ? "feed" : "friends"), animation);
	}

	@Override
	public void onClick(View v)
	{
		int vId = v.getId();
		if(vId == R.id.getBackBtnId)
		{
			finish();
		}
		else if(vId == R.id.focusOperateBtnId)
		{
			if(!isMe)
			{
				// The tag holds whatever status the last fetch or click callback stored; onClick
				// relies on it to pick the request.
				final String focusStatus = (String)focusOperateBtn.getTag();
				// "canAdd" and "approving" toggle each other and share one callback. The final
				// focusStatus keeps the state from before the request, so in the callback "canAdd"
				// means an invitation was just sent: the tag becomes "approving", the icon
				// cancel_focus, the label cancelAddFriend, and the addFriendSened toast appears.
				if(focusStatus.equals("canAdd") || focusStatus.equals("approving"))
				{
					MyCallBack<ResponseResult> myCallBack = new MyCallBack<ResponseResult>()
		    		{
						@Override
						public void onCall(ResponseResult responseResult)
						{
							if(responseResult.isSucceed())
							{
								if(focusStatus.equals("canAdd"))
								{
									focusOperateBtn.setTag("approving");
								}
								else if(focusStatus.equals("approving"))
								{
									focusOperateBtn.setTag("canAdd");
								}
								
								ImageView focusFlagImageView = (ImageView)focusOperateBtn.getChildAt(0);
			    				focusFlagImageView.setVisibility(View.VISIBLE);
		    					focusFlagImageView.setBackgroundResource(focusStatus.equals("canAdd") ? R.drawable.cancel_focus : R.drawable.save_focus);
		    					TextView focusFlagTextView = (TextView)focusOperateBtn.getChildAt(1);
		    					focusFlagTextView.setText(focusStatus.equals("canAdd") ? R.string.cancelAddFriend : R.string.addFriend);
		    					
		    					ShowText.showToast(focusStatus.equals("canAdd") ? R.string.addFriendSened : R.string.addFriendCanced);
							}
							else
							{
								ShowText.showToast(responseResult.getMsg());
							}
						}
		    		};
					// The state from before the click picks the request: "canAdd" sends an
					// invitation, "approving" withdraws it.
					if(focusStatus.equals("canAdd"))
					{
						communication.addFriend(myCallBack,userId);
					}
					else if(focusStatus.equals("approving"))
					{
						communication.cancelAddFriend(myCallBack,userId);
					}
				}
				else if(focusStatus.equals("needApproving"))
				{
					communication.approveFocusUser(new MyCallBack<ResponseResult>()
					{
						@Override
						public void onCall(ResponseResult responseResult)
						{
							if(responseResult.isSucceed())
							{
								focusOperateBtn.setTag("hasAdded");
								ImageView focusFlagImageView = (ImageView)focusOperateBtn.getChildAt(0);
		    					focusFlagImageView.setVisibility(View.GONE);
		    					TextView focusFlagTextView = (TextView)focusOperateBtn.getChildAt(1);
		    					focusFlagTextView.setText(R.string.addedFriend);
		    					
		    					// The addFriendPassed text is formatted with userName, the name
		    					// shown in the header.
		    					ShowText.showToast(StringUtil.getText(R.string.addFriendPassed,new String[]{userName}));
							}
							else
							{
								ShowText.showToast(responseResult.getMsg());
							}
						}
					},userId);
				}
			}
		}
		else if(vId == R.id.friendBtnId || vId == R.id.accessBtnId)
		{
			// Only the user's own profile opens the friend list; on other profiles these clicks do
			// nothing.
			if(isMe)
			{
				final Intent mIntent = new Intent(PersonalCenterActivity.this,FriendListActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if a FriendListActivity is already in the task,
				// the activities above it are cleared so it is reused instead of stacked.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("ENTITY_ID",userId);
				mIntent.putExtra("ENTITY_NAME",userName);
				// The friend count opens tab 0 of the friend list and the access count opens tab
				// 2.
				mIntent.putExtra("BOTTOM_OPERATE_FLAG",vId == R.id.friendBtnId ? 0 : 2);
				startActivity(mIntent);
			}
		}
	}
	
}
