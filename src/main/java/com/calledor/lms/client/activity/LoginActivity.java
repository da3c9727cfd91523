/*
 * A login screen that checks the username and password, sends them through
 * communication.loginSystem, and on success saves the session, tells other screens by broadcast,
 * and registers a JPush alias. The calling screen can pass a target class and parallel key and
 * value arrays, and after login that target is opened unless the oldest tracked activity is not
 * the home page. The alias is set through mHandler2; mAliasCallback reports the result and asks
 * mHandler2 to try again after a timeout. One TextWatcher serves both input fields and shows or
 * hides their delete buttons.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.userinfo.LoginInfo;

import java.util.Set;

/**   
 * 描述：  用户登陆界面, 输入用户名,以及密码,由用户登陆验证, 
*/
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class LoginActivity extends LearnMateActivity implements View.OnClickListener,TextWatcher
{
	// Sent after a successful login so that other screens can react to the new session.
	public static final String RELOGINED_ACTION = "com.calledor.lms.client.RELOGINED_ACTION"; 	// 当前用户重新登陆后, 广播接受的Action
	
	public static final String JUMP_TO_CLASS_NAME = "JUMP_TO_CLASS_NAME"; 				// 当前用户登陆完成后, 跳转页面传递的参数
	
	// The keys and values travel as parallel arrays: the value at index i is put under the key at
	// index i.
	public static final String JUMP_TO_CLASS_PARAM_KEYS = "JUMP_TO_CLASS_PARAM_KEYS"; 				// 当前用户登陆完成后, 跳转页面传递的参数
	
	public static final String JUMP_TO_CLASS_PARAM_VALUES = "JUMP_TO_CLASS_PARAM_VALUES"; 				// 当前用户登陆完成后, 跳转页面传递的参数
	
	// When true, the stored password is not prefilled, and the password field is cleared and
	// focused.
	public static final String PWD_UPDATED_FLAG = "PWD_UPDATED_FLAG"; 				// 用户更改密码后, 返回登陆界面, 用于传递标记值
	
	private TextView headTextView;
	
	private ImageButton getBackBtn;
	
	private EditText userNameEdit;
	
	private ImageButton userNameDelBtn;
	
	private EditText userPwdEdit;
	
	private ImageButton userPwdDelBtn;
	
	private ImageButton loginBtn;
	
	private String jumpToClassName; 	// 当前用户登陆完成后, 需要跳转的类名
	
	private String[] jumpToClassParamKeys;
	
	private String[] jumpToClassParamValues;
	
	private DataDownloadDialog dataDownloadDialog;
	
	private String TAG = LoginActivity.class.getName();
	
	// 设置激光推送模块中的别名的消息反馈回调函数
	private final static int MSG_SET_ALIAS = 1001;
	// Handles MSG_SET_ALIAS by passing msg.obj as the alias, with null tags. mAliasCallback is
	// read only when a message is handled, after construction, so it is fine that it is declared
	// later.
	@SuppressLint("HandlerLeak")
	private final Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
	            case MSG_SET_ALIAS:
	                 // 调用 Handler 来异步设置别名---激光推送模块
	            	Log.d(TAG,"设置激光推送的别名-mHandler2");
	                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
	                break;
            }
        }
    };
    //激光推送设置别名que返回的回调接口
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() 
    {
        @Override
        public void gotResult(int code, String alias, Set<String> tags)
        {
            // Code 0 means success. Code 6002 queues the same alias again after 1000 * 60 = 60000
            // ms, with no limit on retries. Any other code is only logged.
            switch (code)
            {
            	case 0:
            		String logs = "Set tag and alias success极光推送别名设置成功";
            		Log.i(TAG, logs);
            		break;
            	case 6002:
            		logs = "Failed to set alias and tags due to timeout. Try again after 60s.极光推送别名设置失败，60秒后重试";
            		Log.i(TAG, logs);
            		mHandler2.sendMessageDelayed(mHandler2.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
            		break;
            	default:
            		logs = "极光推送设置失败，Failed with errorCode = " + code;
            		Log.e(TAG, logs);
            }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Before this screen is set up, every tracked activity except HomePageActivity entries is
		// finished, going from the end of the list back to the start.
		for (int i = LearnMateActivity.baseActivityList.size()-1; i >=0; --i) {
			if (!(LearnMateActivity.baseActivityList.get(i) instanceof HomePageActivity)) {
				LearnMateActivity.baseActivityList.get(i).finish();
			}
		}
		super.onCreate(savedInstanceState);
		// May be null, in which case nothing extra opens after login.
		this.jumpToClassName = getIntent().getStringExtra(LoginActivity.JUMP_TO_CLASS_NAME);
		this.jumpToClassParamKeys = getIntent().getStringArrayExtra(LoginActivity.JUMP_TO_CLASS_PARAM_KEYS);
		this.jumpToClassParamValues = getIntent().getStringArrayExtra(LoginActivity.JUMP_TO_CLASS_PARAM_VALUES);
		setContentView(R.layout.login);
		headTextView = (TextView)findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.login);
		getBackBtn = (ImageButton)findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		userNameEdit = (EditText)findViewById(R.id.userNameEditId);
		userNameEdit.addTextChangedListener(this);
		userNameDelBtn = (ImageButton)findViewById(R.id.userNameDelBtnId);
		userNameDelBtn.setOnClickListener(this);
		userPwdEdit = (EditText)findViewById(R.id.userPwdEditId);
		userPwdEdit.addTextChangedListener(this);
		userPwdDelBtn = (ImageButton)findViewById(R.id.userPwdDelBtnId);
		userPwdDelBtn.setOnClickListener(this);
		loginBtn = (ImageButton)findViewById(R.id.loginBtnId);
		loginBtn.setOnClickListener(this);
		
		// The last saved login info survives clearUserLoginInfo, so the username, and usually the
		// password, are filled in after a logout.
		LoginInfo loginInfo = getUserLoginInfo();
		if (null != loginInfo) {
			userNameEdit.setText(loginInfo.getUserInfo().getEmployeenumber());
			userNameDelBtn.setVisibility(View.VISIBLE);
			if (!getIntent().getBooleanExtra(LoginActivity.PWD_UPDATED_FLAG, false)) 
			{
				userPwdEdit.setText(loginInfo.getUserInfo().getPassword());
				userPwdEdit.requestFocus();
				userPwdEdit.setSelection(loginInfo.getUserInfo().getPassword().length());
				userPwdDelBtn.setVisibility(View.VISIBLE);
			}
		}
		// Checked again outside the block above so the password is cleared even when no login info
		// is saved.
		if (getIntent().getBooleanExtra(LoginActivity.PWD_UPDATED_FLAG, false)) 
		{
			userPwdEdit.setText("");
			userPwdEdit.requestFocus();
			userPwdDelBtn.setVisibility(View.GONE);
		}
	}

	/* (no-Javadoc)   
	 * @see android.view.View.OnClickListener#onClick(android.view.View)   
	 */
	@Override
	public void onClick(View v) 
	{
		if (v == getBackBtn) 
		{
			this.hiddenKeyboard();
			this.finish();
		}else if (v == this.userNameDelBtn)
		{
			userNameEdit.setText("");
			userNameEdit.requestFocus();
			userNameDelBtn.setVisibility(View.GONE);
		}else if (v == this.userPwdDelBtn)
		{
			userPwdEdit.setText("");
			userPwdEdit.requestFocus();
			userPwdDelBtn.setVisibility(View.GONE);
		}else if (v == this.loginBtn) 
		{
			// Both inputs are trimmed before they are checked and sent.
			final String userName = userNameEdit.getText().toString().trim();
			final String userPwd = userPwdEdit.getText().toString().trim();
			if (StringUtil.isEmpty(userName))
			{
				userNameEdit.requestFocus();
				Toast.makeText(this, R.string.enterUserNamePlease, Toast.LENGTH_SHORT).show();
			}else if (StringUtil.isEmpty(userPwd) || StringUtil.validateStrInRegex(userPwd, "[\\da-zA-Z(!@#$%)]{3,20}")!=1)
			{
				// Reached when the password is empty or fails the pattern: 3 to 20 characters from
				// digits, letters and ( ! @ # $ % ). For example, "ab" is too short and "abc 1"
				// contains a space, while "abc123" passes. A validateStrInRegex result other than
				// 1 counts as a failure.
				userPwdEdit.requestFocus();
				Toast.makeText(this, StringUtil.isEmpty(userPwd) ? R.string.enterUserPwdPlease : R.string.enterRightPwdPlease, Toast.LENGTH_SHORT).show();
			}else
			{
				hiddenKeyboard();
				// A new request starts only when no dialog is showing, so extra taps during a
				// login do not send a second request.
				if (null == dataDownloadDialog || !dataDownloadDialog.isShowing()) {
					dataDownloadDialog = new DataDownloadDialog(this, true);
					dataDownloadDialog.setMessage(R.string.logining, new String[0]);
					dataDownloadDialog.show();
					dataDownloadDialog.addAsyncTask(communication.loginSystem(new MyCallBack<LoginInfo>() {
						@Override
						public void onCall(final LoginInfo loginInfo) 
						{
							if (null != dataDownloadDialog && dataDownloadDialog.isShowing()) {
								dataDownloadDialog.cancel();
							}
							Toast.makeText(LoginActivity.this, R.string.logined, Toast.LENGTH_SHORT).show();
							// Login info is saved first, so the session values are already in
							// SystemConfig when they are synced to WebKit and when the broadcast
							// goes out.
							setUserLoginInfo(loginInfo);
							SystemConfig.synchronizedJsessionToWebKit(communication.getServerMainUrl());
							sendBroadcast(new Intent(LoginActivity.RELOGINED_ACTION));
							
							setAlias(loginInfo.getUserInfo().getEmployeenumber()); // 设置激光别名
							JPushInterface.resumePush(getApplicationContext()); 	// 激光推送
							// Index 0 is the oldest tracked activity. If it is not
							// HomePageActivity, the home page opens instead and jumpToClassName is
							// ignored; otherwise the saved target, if there is one, opens.
							if (!(LearnMateActivity.baseActivityList.get(0) instanceof HomePageActivity))  // 当前登陆界面不是从首页跳转过来的, 从首页跳转过去, 直接关闭当前界面
							{
								Intent mIntent = new Intent(LoginActivity.this, HomePageActivity.class);
								mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mIntent);
							}else if (!StringUtil.isEmpty(jumpToClassName)) {
								try {
									// The target class is found by name. An unknown name or any
									// other exception is swallowed, and the screen just closes.
									Intent mIntent = new Intent(LoginActivity.this, Class.forName(jumpToClassName));
									mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									if (null != jumpToClassParamKeys && jumpToClassParamKeys.length>0) {
										for (int i =0; i<jumpToClassParamKeys.length; ++i) {
											// jumpToClassParamValues must be at least as long as
											// jumpToClassParamKeys; values are matched to keys by
											// index.
											mIntent.putExtra(jumpToClassParamKeys[i], jumpToClassParamValues[i]);
										}
									}
									startActivity(mIntent);
								} catch (Exception e) {
								}
							}
							// The login screen closes in every success branch.
							LoginActivity.this.finish();
						}
						@Override
						public void onError(Throwable t) {
							// The progress dialog is closed before MyCallBack's default error
							// handling runs.
							if (null != dataDownloadDialog && dataDownloadDialog.isShowing()) {
								dataDownloadDialog.cancel();
							}
							super.onError(t);
						}
						@Override
						public void onCanceled(String entityName) 
						{
							if (null != dataDownloadDialog && dataDownloadDialog.isShowing()) {
								dataDownloadDialog.cancel();
							}
							super.onCanceled(entityName);
						}
					}, userName, userPwd));
				}
			}
		}
	}
	
	/**
	 * 设置极光推送的消息接受别名, 用于定点推送
	 * @param alias 用户的员工编号
	 */
	private void setAlias(String alias)
	{
		// The alias is set through the handler, the same way the 60-second retry in mAliasCallback
		// sets it.
		mHandler2.sendMessage(mHandler2.obtainMessage(MSG_SET_ALIAS, alias));
        Log.d(TAG,"设置Jpush推送的别名alias="+alias);
    }
	
	/* (non-Javadoc)   
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)   
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	/* (non-Javadoc)   
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)   
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {}

	/* (non-Javadoc)   
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)   
	 */
	@Override
	public void afterTextChanged(Editable s) 
	{
		// The focused view decides which delete button changes. Text set on a field without focus
		// does not change its button, which is why onCreate and onClick set the buttons'
		// visibility themselves.
		View view = this.getCurrentFocus();
		if (view == this.userNameEdit)
		{
			userNameDelBtn.setVisibility(StringUtil.isEmpty(userNameEdit.getText().toString()) ? View.GONE : View.VISIBLE);
		}else if (view == this.userPwdEdit) {
			userPwdDelBtn.setVisibility(StringUtil.isEmpty(userPwdEdit.getText().toString()) ? View.GONE : View.VISIBLE);
		}
	}
}
