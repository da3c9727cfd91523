/*
 * Shows the signed-in user's profile for editing and submits the changes to the server. onCreate
 * binds the views, registers this activity as the click, text and function-item listener, and
 * fills the fields from the stored login info when there is one. The confirm button checks the
 * mobile number and email, then sends every field through communication.updateUserInfo while a
 * DataDownloadDialog is shown. Only on success are the new values copied into the login info,
 * after which the screen closes. The shared TextWatcher hides each clear button while its field is
 * empty, and the single function item opens the password screen.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.userinfo.LoginInfo;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.widget.FunItemBtnWidget;

/**<p>修改用户个人信息类</p>
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class UpdatePersonalInfoActivity extends LearnMateActivity implements View.OnClickListener,TextWatcher,FunItemBtnWidget.OnFunItemBtnClickListener{

	// Passed to the function widget and matched in onFunItemBtnClick to open the password screen.
	private final String FUN_CODE_UPDATE_PWD = "FUN_CODE_UPDATE_PWD";//修改密码功能码
	
	private FunItemBtnWidget funItemBtnWidget;//功能列表响应widget
	private TextView headTextView;//头部textView
	// Null when getUserLoginInfo returns nothing; the fields then start empty and a successful
	// submit updates nothing locally.
	private LoginInfo loginInfo;//用户登录信息，可能无值
	
	private ImageButton getBackBtn;//返回按钮
	private Button rightTopBtn;//右上角按钮

	private TextView userNameText;//显示用户名
	private EditText mobileNumEdit;//手机号输入框
	private ImageButton mobileNumDelBtn;//手机号输入框删除按钮
	private RelativeLayout maleRadioLayout;//男性周围区域
	private ImageButton maleRadioBtn;//选择性别，男
	private RelativeLayout femaleRadioLayout;//女性周围区域
	private ImageButton femaleRadioBtn;//选择性别，女
	private EditText emailEdit;//邮箱输入框
	private ImageButton emailDelBtn;//邮箱输入框删除按钮
	private EditText personalDescEdit;//个人描述输入框
	
	// Kept so the submit callbacks can close it, and so a tap on confirm is ignored while it is
	// showing.
	private DataDownloadDialog dataDownloadDialog;//数据下载
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_personal_info);
		headTextView = (TextView) this.findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.editPersonalInfo);
		getBackBtn = (ImageButton) this.findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		rightTopBtn = (Button) this.findViewById(R.id.rightTopBtnId);
		rightTopBtn.setText(R.string.ok);
		rightTopBtn.setOnClickListener(this);
		
		userNameText = (TextView) this.findViewById(R.id.userNameTextId);
		mobileNumEdit = (EditText) this.findViewById(R.id.mobileNumEditId);
		mobileNumEdit.addTextChangedListener(this);
		mobileNumDelBtn = (ImageButton) this.findViewById(R.id.mobileNumDelBtnId);
		mobileNumDelBtn.setOnClickListener(this);
		maleRadioLayout = (RelativeLayout) this.findViewById(R.id.maleRadioLayoutId);
		maleRadioLayout.setOnClickListener(this);
		maleRadioBtn = (ImageButton) this.findViewById(R.id.maleRadioBtnId);
		maleRadioBtn.setOnClickListener(this);
		femaleRadioLayout = (RelativeLayout) this.findViewById(R.id.femaleRadioLayoutId);
		femaleRadioLayout.setOnClickListener(this);
		femaleRadioBtn = (ImageButton) this.findViewById(R.id.femaleRadioBtnId);
		femaleRadioBtn.setOnClickListener(this);
		emailEdit = (EditText) this.findViewById(R.id.emailEditId);
		emailEdit.addTextChangedListener(this);
		emailDelBtn = (ImageButton) this.findViewById(R.id.emailDelBtnId);
		emailDelBtn.setOnClickListener(this);
		personalDescEdit = (EditText) this.findViewById(R.id.personalDescEditId);
		
		funItemBtnWidget = (FunItemBtnWidget) this.findViewById(R.id.funItemBtnWidgetId);
		funItemBtnWidget.setOnFunItemBtnClickListener(this);
		funItemBtnWidget.reloadFunItemBtn(new String[]{FUN_CODE_UPDATE_PWD},new int[]{R.string.updateUserPwd});
		
		// Null values are shown as empty text, and each clear button is hidden when its value is
		// empty.
		loginInfo = getUserLoginInfo();
		if(loginInfo!=null){
			User currentUser = loginInfo.getUserInfo();
			userNameText.setText(currentUser.getUsername()==null?"":currentUser.getUsername());
			mobileNumEdit.setText(currentUser.getMobilephone()==null?"":currentUser.getMobilephone());
			// Set directly because afterTextChanged acts only on the focused field, so it may skip
			// the setText calls above.
			mobileNumDelBtn.setVisibility(StringUtil.isEmpty(currentUser.getMobilephone())?View.GONE : View.VISIBLE);
			// Any sex value other than 'F' selects male, so an unset or unknown value defaults to
			// male; exactly one option ends up selected.
			maleRadioBtn.setSelected(currentUser.getSex()=='M'||currentUser.getSex()!='F');
			femaleRadioBtn.setSelected(currentUser.getSex()=='F');
			emailEdit.setText(currentUser.getEmail()==null?"":currentUser.getEmail());
			emailDelBtn.setVisibility(StringUtil.isEmpty(currentUser.getEmail())?View.GONE : View.VISIBLE);
			personalDescEdit.setText(currentUser.getRemarks()==null?"":currentUser.getRemarks());
			
		}
	}
	@Override
	public void onClick(View v) {
		
		if(v==getBackBtn){
			this.hiddenKeyboard();
			this.finish();
		} else if(v==rightTopBtn){
			// Values are captured as finals so the success callback writes back exactly what was
			// sent. The user name comes from a TextView and is never written back.
			final String userName = userNameText.getText().toString().trim();
			final String mobileNumber = mobileNumEdit.getText().toString().trim();
			final char sex;
			// Female only when its button is selected; every other state sends 'M'.
			if(femaleRadioBtn.isSelected()) sex = 'F';else sex = 'M';
			final String email = emailEdit.getText().toString().trim();
			final String personalDescription = personalDescEdit.getText().toString().trim();
			
			// Any result other than 1 is rejected. An empty value passes, as do 11 digits starting
			// with 13, 15 or 18: 13812345678 passes, while 14812345678 and 1381234567 fail.
			if(StringUtil.validateStrInRegex(mobileNumber,
					"(^18\\d{9}$)|(^13\\d{9}$)|(^15\\d{9}$)|^$")!=1){//中国手机号码
				mobileNumEdit.requestFocus();
				Toast.makeText(this, R.string.enterRightMobileNumPlease, Toast.LENGTH_SHORT).show();
				return;
			} else if(StringUtil.validateStrInRegex(email,
					"\\w+(\\.\\w+)*\\@\\w+(\\.\\w+)*\\.(com|cn|com.cn|net|org|gov|gov.cn|edu|edu.cn)|^$")!=1){//中国的邮件
				emailEdit.requestFocus();
				Toast.makeText(this, R.string.enterRightEmailPlease, Toast.LENGTH_SHORT).show();
				return;
			}
			this.hiddenKeyboard();
			// A new request starts only when no submit dialog is showing, so repeated taps send no
			// duplicate update.
			if(dataDownloadDialog==null||!dataDownloadDialog.isShowing()){
				
				/** 添加一个数据下载的对话框 */
				dataDownloadDialog = new DataDownloadDialog(this,true);
				dataDownloadDialog.setMessage(R.string.dataSubmiting);
				dataDownloadDialog.show();
				/** 添加一个数据下载的AsyncTask */
				dataDownloadDialog.addAsyncTask(communication.updateUserInfo(new MyCallBack<Integer>(){
					/**
					 * 正确返回
					 * @param obj
					 */
					@Override
					public void onCall(Integer obj) {
						// Each callback closes the dialog only if it is still showing.
						if(dataDownloadDialog!=null&&dataDownloadDialog.isShowing()){
							dataDownloadDialog.cancel();
						}
						//提示用户，个人信息已更新
						Toast.makeText(UpdatePersonalInfoActivity.this, R.string.personalUpdated, Toast.LENGTH_SHORT).show();
						// The local copy changes only after the server reports success, and is
						// then handed back to setUserLoginInfo; the user name is left as it was.
						if(loginInfo!=null){
							loginInfo.getUserInfo().setMobilephone(mobileNumber);
							loginInfo.getUserInfo().setSex(sex);
							loginInfo.getUserInfo().setEmail(email);
							loginInfo.getUserInfo().setRemarks(personalDescription);
							setUserLoginInfo(loginInfo);
						}
						UpdatePersonalInfoActivity.this.finish();
					}
					/**
					 * 失败过程
					 * @param t
					 */
					@Override
					public void onError(Throwable t) {
						if(dataDownloadDialog!=null&&dataDownloadDialog.isShowing()){
							dataDownloadDialog.cancel();
						}
						// Closes the dialog and then runs the inherited error handling; the screen
						// stays open, so the user can submit again.
						super.onError(t);
					}
					/**
					 * 被取消异步线程
					 * @param entityName
					 */
					@Override
					public void onCanceled(String entityName) {
						if(dataDownloadDialog!=null&&dataDownloadDialog.isShowing()){
							dataDownloadDialog.cancel();
						}
						super.onCanceled(entityName);
					}
				},userName,sex,email,mobileNumber,personalDescription));
				
			}
		} else if(v==mobileNumDelBtn){
			// Clearing also triggers afterTextChanged, but the field may not have focus yet, so
			// the button is hidden here directly.
			mobileNumEdit.setText("");
			mobileNumEdit.requestFocus();
			mobileNumDelBtn.setVisibility(View.GONE);
			
		} else if(v==maleRadioLayout||v==maleRadioBtn){
			// The area and the button act alike, and the two selections are kept mutually
			// exclusive by hand.
			maleRadioBtn.setSelected(true);
			femaleRadioBtn.setSelected(false);
			
		} else if(v==femaleRadioLayout||v==femaleRadioBtn){
			maleRadioBtn.setSelected(false);
			femaleRadioBtn.setSelected(true);
			
		} else if(v==emailDelBtn){
			emailEdit.setText("");
			emailEdit.requestFocus();
			emailDelBtn.setVisibility(View.GONE);
			
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void afterTextChanged(Editable s) {
		// One watcher serves both fields and the Editable does not name its source, so the focused
		// view picks which clear button to update; a change to an unfocused field is ignored.
		View currentFocusView = this.getCurrentFocus();
		if(currentFocusView==mobileNumEdit){
			mobileNumDelBtn.setVisibility(StringUtil.isEmpty(mobileNumEdit.getText().toString())?View.GONE : View.VISIBLE);
		} else if(currentFocusView==emailEdit){
			emailDelBtn.setVisibility(StringUtil.isEmpty(emailEdit.getText().toString())?View.GONE : View.VISIBLE);
		}
		
	}
	@Override
	public void onFunItemBtnClick(int itemId,String code,String title,Button funtemBtn) {
		if(code.equals(FUN_CODE_UPDATE_PWD)){//修改密码
			Intent mIntent = new Intent(this,UpdateUserPwdActivity.class);
			// If the password screen is already in the back stack, CLEAR_TOP closes the activities
			// above it instead of adding another copy.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(mIntent);
		}
	}
	
}
