/*
 * Lets the user change their password through three fields: current, new and confirmation. Each
 * field has a clear button, and afterTextChanged shows it only while the focused field holds text.
 * Tapping the top-right button checks the fields in order and stops at the first failure, focusing
 * that field and showing a toast. When all checks pass, a progress dialog is shown and the old and
 * new passwords go to communication.updateUserPassword. On success the saved login data is cleared
 * and the login screen is opened; on error or cancel the dialog is dismissed and the inherited
 * callback handling runs.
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
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;

/**
 * 修改密码  Activity
 *
 */
@SuppressLint({"NewApi","ResourceAsColor"})
public class UpdateUserPwdActivity extends LearnMateActivity implements View.OnClickListener,TextWatcher {
	//标头
	private ImageButton getBackBtn;
	private TextView headTextView;
	private Button rightTopBtn;
	
	private EditText currentPwdEdit;
	private ImageButton currentPwdDelBtn;
	private EditText updatedPwdEdit;
	private ImageButton updatedPwdDelBtn;
	private EditText surePwdEdit;
	private ImageButton surePwdDelBtn;
	
	// Held as a field so that the request callbacks can dismiss it, and so that onClick can see a
	// request is already running while it is showing.
	private DataDownloadDialog dataDownloadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.update_user_pwd);
		
		headTextView = (TextView)findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.updateUserPwd);
		getBackBtn = (ImageButton)findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		
		rightTopBtn = (Button)findViewById(R.id.rightTopBtnId);
		rightTopBtn.setText(R.string.ok);
		rightTopBtn.setOnClickListener(this);
		
		currentPwdEdit = (EditText)findViewById(R.id.currentPwdEditId);
		// One watcher serves all three fields, so afterTextChanged tells them apart by which view
		// has focus rather than by the Editable it receives.
		currentPwdEdit.addTextChangedListener(this);
		currentPwdDelBtn = (ImageButton)findViewById(R.id.currentPwdDelBtnId);
		currentPwdDelBtn.setOnClickListener(this);
		
		updatedPwdEdit = (EditText)findViewById(R.id.updatedPwdEditId);
		updatedPwdEdit.addTextChangedListener(this);
		updatedPwdDelBtn = (ImageButton)findViewById(R.id.updatedPwdDelBtnId);
		updatedPwdDelBtn.setOnClickListener(this);
		
		surePwdEdit = (EditText)findViewById(R.id.surePwdEditId);
		surePwdEdit.addTextChangedListener(this);
		surePwdDelBtn = (ImageButton)findViewById(R.id.surePwdDelBtnId);
		surePwdDelBtn.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Message for a field that is non-empty but fails the pattern; an empty field gets its own
		// field-specific message instead.
		int enterRightPwdMsgId = R.string.enterRightPwdPlease;
		if(v == getBackBtn){
			hiddenKeyboard();
			finish();
		}else if(v == rightTopBtn){
			// Values are trimmed before checking and sending, so "  abc1 " is validated and
			// submitted as "abc1".
			final String currentPwd = currentPwdEdit.getText().toString().trim();
			String updatedPwd = updatedPwdEdit.getText().toString().trim();
			String surePwd = surePwdEdit.getText().toString().trim();
			// The pattern accepts 3 to 20 characters from digits, ASCII letters and the characters
			// inside the brackets, parentheses included. Any result other than 1 from
			// validateStrInRegex counts as a failure. For example, "ab" is too short and gets
			// enterRightPwdPlease, while "" gets enterCurrentPwdPlease.
			if(StringUtil.isEmpty(currentPwd) || StringUtil.validateStrInRegex(currentPwd, "[\\da-zA-Z(!@#$%)]{3,20}") != 1){
				currentPwdEdit.requestFocus();
				Toast.makeText(this, StringUtil.isEmpty(currentPwd) ? R.string.enterCurrentPwdPlease : enterRightPwdMsgId, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(StringUtil.isEmpty(updatedPwd) || StringUtil.validateStrInRegex(updatedPwd, "[\\da-zA-Z(!@#$%)]{3,20}") != 1){
				updatedPwdEdit.requestFocus();
				Toast.makeText(this, StringUtil.isEmpty(updatedPwd) ? R.string.enterPwdPlease : enterRightPwdMsgId, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(StringUtil.isEmpty(surePwd) || StringUtil.validateStrInRegex(surePwd, "[\\da-zA-Z(!@#$%)]{3,20}") != 1){
				surePwdEdit.requestFocus();
				Toast.makeText(this, StringUtil.isEmpty(surePwd) ? R.string.enterSurePwdPlease : enterRightPwdMsgId, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Compared only after both values pass the pattern; equals is case-sensitive, so
			// "Abc1" and "abc1" are rejected, with focus on the confirmation field.
			if(!updatedPwd.equals(surePwd)){
				surePwdEdit.requestFocus();
				Toast.makeText(this, R.string.pwdIsNotSame, Toast.LENGTH_SHORT).show();
				return;
			}
			
			hiddenKeyboard();
			
			// If a dialog from an earlier tap is still showing, the tap does nothing, so a second
			// request is not started.
			if(!(dataDownloadDialog != null && dataDownloadDialog.isShowing())) {
				dataDownloadDialog = new DataDownloadDialog(this, true);
				dataDownloadDialog.setMessage(R.string.dataSubmiting);
				dataDownloadDialog.show();
				
				// The task returned by updateUserPassword is registered with the dialog; the
				// trimmed current and new passwords are passed after the callback.
				dataDownloadDialog.addAsyncTask(communication.updateUserPassword(new MyCallBack<Integer>() {

					/* (non-Javadoc)
					 * @see com.calledor.lms.client.communication.MyCallBack#onCall(java.lang.Object)
					 */
					@Override
					public void onCall(Integer result) {
						// Each callback checks isShowing before cancel because the dialog may
						// already be gone.
						if(dataDownloadDialog != null && dataDownloadDialog.isShowing()){
							dataDownloadDialog.cancel();
						}
						
						Toast.makeText(UpdateUserPwdActivity.this, R.string.pwdUpdated, Toast.LENGTH_SHORT).show();
						
						// Saved login data is cleared first, then LoginActivity is started with
						// FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing LoginActivity
						// in the task are removed. PWD_UPDATED_FLAG marks the arrival as coming
						// from a password change.
						clearUserLoginInfo();
						Intent mIntent = new Intent(UpdateUserPwdActivity.this, LoginActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mIntent.putExtra("PWD_UPDATED_FLAG", true);
						startActivity(mIntent);
						finish();
					}

					/* (non-Javadoc)
					 * @see com.calledor.lms.client.communication.MyCallBack#onError(java.lang.Throwable)
					 */
					@Override
					public void onError(Throwable cause) {
						if(dataDownloadDialog != null && dataDownloadDialog.isShowing()){
							dataDownloadDialog.cancel();
						}
						// After the dialog is dismissed, the base callback's error handling still
						// runs.
						super.onError(cause);
					}

					/* (non-Javadoc)
					 * @see com.calledor.lms.client.communication.MyCallBack#onCanceled(java.lang.String)
					 */
					@Override
					public void onCanceled(String cex) {
						if(dataDownloadDialog != null && dataDownloadDialog.isShowing()){
							dataDownloadDialog.cancel();
						}
						super.onCanceled(cex);
					}}, currentPwd, updatedPwd));
			}
		}else if(v == currentPwdDelBtn){
			// setText fires afterTextChanged, but focus may still be on another field at that
			// moment, so the button is hidden explicitly after focusing the field.
			currentPwdEdit.setText("");
			currentPwdEdit.requestFocus();
			currentPwdDelBtn.setVisibility(View.GONE);
		}else if(v == updatedPwdDelBtn){
			updatedPwdEdit.setText("");
			updatedPwdEdit.requestFocus();
			updatedPwdDelBtn.setVisibility(View.GONE);
		}else if(v == surePwdDelBtn){
			surePwdEdit.setText("");
			surePwdEdit.requestFocus();
			surePwdDelBtn.setVisibility(View.GONE);
		}
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// A text change in a field without focus leaves that field's clear button unchanged; only
		// the focused field's button is updated.
		View currentFocusView = getCurrentFocus();
		if(currentFocusView == currentPwdEdit){
			currentPwdDelBtn.setVisibility(StringUtil.isEmpty(currentPwdEdit.getText().toString()) ? View.GONE : View.VISIBLE);
		}else if(currentFocusView == updatedPwdEdit){
			updatedPwdDelBtn.setVisibility(StringUtil.isEmpty(updatedPwdEdit.getText().toString()) ? View.GONE : View.VISIBLE);
		}else if(currentFocusView == surePwdEdit){
			surePwdDelBtn.setVisibility(StringUtil.isEmpty(surePwdEdit.getText().toString()) ? View.GONE : View.VISIBLE);
		}
	}
}
