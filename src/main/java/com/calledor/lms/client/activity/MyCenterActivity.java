/*
 * Runs the personal center screen: a header with back and settings buttons, the user's name,
 * credit points, department and position, a set of function buttons, and an exit button. onCreate
 * only binds views and listeners. The data arrives in onResume, which fetches the user's info
 * behind a download dialog, saves it with setUserLoginInfo, fills the text fields and builds the
 * function buttons from funcItemCodeTextMap. Codes from that map come back through
 * onFunItemBtnClick and become screen launches. The exit button asks for confirmation, ends the
 * server session and returns to the home page.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calledor.lms.client.Constants;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.course.MyActivityInfoActivity;
import com.calledor.lms.client.activity.knowquestion.MyKnowQuestionActivity;
import com.calledor.lms.client.activity.resourse.ResourseCenterActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.userinfo.LoginInfo;
import com.calledor.lms.client.entity.userinfo.User;
import com.calledor.lms.client.widget.FunItemBtnWidget;

import java.util.Map;
import java.util.Set;

/**
 * 个人中心
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class MyCenterActivity extends LearnMateActivity implements
		View.OnClickListener, FunItemBtnWidget.OnFunItemBtnClickListener {

	/**
	 * 功能项代码与其文字资源的对应
	 */
	private final Map<String, Integer> funcItemCodeTextMap = MapUtil.getMap(
			new String[] { "MYCOURSE", "MYCLASS",
					"EXAM_ONLINE", "RESOURCE",
					"KNOWLEDGE", "PERSONAL_CENTER",
					"CACHE" }, new Integer[] { R.string.mylearning,
					R.string.myclass, R.string.exam_online, R.string.resource,
					R.string.knowledge, R.string.personal_space,
					R.string.my_cache });

	private ImageButton getBackBtn;
	private TextView headTextView;
	private Button rightTopBtn;
	private TextView userNameText;
	private TextView creditpointTextView;
	private Button personalInfoBtn;
	private FunItemBtnWidget funItemBtnWidget;
	private TextView deptTextView;
	private TextView positionTextView;
	private ImageButton exitBtn;
	// Dialog shown while the user info request runs; it is handed that request through
	// addAsyncTask, and onCall, onError and onCanceled each close it if it is still showing.
	private DataDownloadDialog dataDownloadDialog;

	// No data is requested here; onResume does that so it can also retry after a failed load.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		headTextView = (TextView) findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.ho_fun_personal_center);
		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		rightTopBtn = (Button) findViewById(R.id.rightTopBtnId);
		rightTopBtn.setText(R.string.setting);
		rightTopBtn.setOnClickListener(this);
		personalInfoBtn = (Button) findViewById(R.id.personalInfoBtnId);
		personalInfoBtn.setOnClickListener(this);
		userNameText = (TextView) findViewById(R.id.userNameTextId);
		creditpointTextView = (TextView) findViewById(R.id.creditpointTextViewId);
		deptTextView = (TextView) findViewById(R.id.deptTextViewId);
		positionTextView = (TextView) findViewById(R.id.positionTextViewId);
		funItemBtnWidget = (FunItemBtnWidget) findViewById(R.id.funItemBtnWidgetId);
		funItemBtnWidget.setOnFunItemBtnClickListener(this);
		exitBtn = (ImageButton) findViewById(R.id.exitBtnId);
		exitBtn.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		// Loads only when logged in, while the function buttons have not been built and no
		// download dialog is showing. Once the buttons exist, later resumes skip the request and
		// the shown info is not refreshed. A failed load leaves the buttons unbuilt, so the next
		// resume tries again.
		if (hasLogined() && funItemBtnWidget.getChildCount() == 0
				&& (dataDownloadDialog == null || !dataDownloadDialog.isShowing())) {
			dataDownloadDialog = new DataDownloadDialog(this, true);
			dataDownloadDialog.setMessage(R.string.downloadingPersonalInfo);
			dataDownloadDialog.show();
			dataDownloadDialog.addAsyncTask(communication
					.getUserInfo(new MyCallBack<LoginInfo>(1) {

						public void onCall(LoginInfo loginInfo) {
							if (dataDownloadDialog != null
									&& dataDownloadDialog.isShowing()) {
								// The dialog is closed before the null check, so it also goes away
								// when the server returns no login info.
								dataDownloadDialog.cancel();
							}
							if (loginInfo != null) {
								// Stores the fresh login info before the fields are filled from
								// it.
								setUserLoginInfo(loginInfo);
								User userInfo = loginInfo.getUserInfo();
								userNameText.setText(StringUtil
										.replaceNullToHg(userInfo.getUsername()));
								// Shows the credit point number followed directly by the score
								// text.
								creditpointTextView.setText(userInfo
										.getCreditpoint()
										+ StringUtil.getText(R.string.score));
								deptTextView.setText(StringUtil
										.replaceNullToHg(userInfo.getDept()));
								positionTextView.setText(StringUtil
										.replaceNullToHg(userInfo.getPosition()));
								Set<String> funcItemSet = funcItemCodeTextMap
										.keySet();
								// textRess walks the same key set that listToArray turns into the
								// code array, so a code and its text resource share an index; i
								// starts at -1 because ++i runs before each store, giving indexes
								// 0 to size - 1.
								int[] textRess = new int[funcItemSet.size()];
								int i = -1;
								for (String funcItemStr : funcItemSet) {
									textRess[++i] = MapUtil.getInt(
											funcItemCodeTextMap, funcItemStr);
								}
								funItemBtnWidget.reloadFunItemBtn(
										ListUtil.listToArray(funcItemSet),
										textRess);
							}
						}

						public void onError(Throwable t) {
							if (dataDownloadDialog != null
									&& dataDownloadDialog.isShowing()) {
								dataDownloadDialog.cancel();
							}
							super.onError(t);
						}

						public void onCanceled(String entityName) {
							if (dataDownloadDialog != null
									&& dataDownloadDialog.isShowing()) {
								dataDownloadDialog.cancel();
							}
							super.onCanceled(entityName);
						}

					}));
		}
	}

	// Compares the clicked view with the stored fields by identity, so each listener set in
	// onCreate maps to exactly one branch.
	public void onClick(View v) {
		if (v == getBackBtn) {
			finish();
		} else if (v == rightTopBtn) {
			Intent mIntent = new Intent(this, UpdateSystemInfoActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		} else if (v == personalInfoBtn) {
			Intent mIntent = new Intent(this, UpdatePersonalInfoActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		} else if (v == exitBtn) {
			// Logging out waits for the sure button; the cancel button is given a null listener.
			new BaseAlertDialog(this, false).setMessage(R.string.exitPromit)
					.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {

						public void onClick(Button btn) {
							// The stored session token is overwritten before the exit request is
							// sent, whatever that request returns.
							SystemConfig.setJsessionTokenValue("");
							communication
									.exitSystem(new MyCallBack<String>() {

										@Override
										public void onCall(String success) {
											// Local login info is cleared and push is stopped only
											// when exitSystem reports success. The saved login
											// record goes too, so the login screen offers no
											// password after a log out.
											clearUserLoginInfo();
											SystemConfig.removeSystemConfig(Constants.CURRENT_USER_INFO);
											// 停止推送功能
											JPushInterface.stopPush(getApplicationContext());
											// If HomePageActivity is already in the task,
											// FLAG_ACTIVITY_CLEAR_TOP finishes every activity
											// above it, this one included.
											Intent mIntent = new Intent(
													MyCenterActivity.this,
													HomePageActivity.class);
											mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(mIntent);
										}

									});
						}

					}).setCancelButton(R.string.cancel, null).show();
		}
	}

	// Maps each button code to its screen. The three learning codes share MyActivityInfoActivity
	// and differ only in ENTITY_TYPE: ONLINE, CLASS or EXAM. A code with no branch does nothing.
	public void onFunItemBtnClick(int index, String code, String text,
			Button funtemBtn) {
		if ("MYCOURSE".equals(code)) {// 我的课程
			Intent mIntent = new Intent(this, MyActivityInfoActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ENTITY_TYPE", "ONLINE");
			startActivity(mIntent);
		} else if ("MYCLASS".equals(code)) {// 我的面授课程
			Intent mIntent = new Intent(this, MyActivityInfoActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ENTITY_TYPE", "CLASS");
			startActivity(mIntent);
		} else if ("EXAM_ONLINE".equals(code)) {// 我的考试
			Intent mIntent = new Intent(this, MyActivityInfoActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("ENTITY_TYPE", "EXAM");
			startActivity(mIntent);
		} else if ("RESOURCE".equals(code)) {// 资源中心
			Intent mIntent = new Intent(this, ResourseCenterActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("BOTTOM_OPERATE_FLAG", 2);
			startActivity(mIntent);
		} else if ("KNOWLEDGE".equals(code)) {// 知识问答
			Intent mIntent = new Intent(this, MyKnowQuestionActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		} else if ("PERSONAL_CENTER".equals(code)) {// 个人空间
			// Opens the personal space for the getUserId_2() value, labelled with the i string.
			IntentUtil.jumpToPersonalCenterActivity(this, getUserId_2(), StringUtil.getText(R.string.i));
		} else if ("CACHE".equals(code)) {// 缓存
			Intent mIntent = new Intent(this, CacheActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		}
	}
}
