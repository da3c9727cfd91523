/*
 * Shows the learning report for one resource module. onCreate reads the module name and attempt id
 * from the launching Intent and binds the header and report TextViews. It then shows a
 * DataDownloadDialog and hands it the request built by communication.getResModLearnReport. The
 * request's callback closes the dialog on success, error or cancel, and on success fills the five
 * report fields. The back button finishes the activity.
 */
package com.calledor.lms.client.activity.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.entity.course.ResModLearnReport;

/**
 * 资源模块的学习报告
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class ResModLearnReportActivity extends LearnMateActivity implements
		View.OnClickListener {public final static String RES_MOD_ATT_ID="RES_MOD_ATT_ID";
	// Intent extra key for the module name; RES_MOD_ATT_ID is the key for the attempt id, which is
	// read as a long with 0 as default.
	public final static String RES_MODULE_NAME="RES_MODULE_NAME";
	// 得到头标题
	private TextView headTextView;
	// 获取返回按钮
	private ImageButton getBackBtn;
	// 资源模块名称
	private TextView resourseModuleNameText;
	// 学习状态
	private TextView learnStatusTextView;
	// 学习时长
	private TextView learnDurationTextView;
	// 尝试次数
	private TextView attemptTimesTextView;
	// 第一次尝试时间
	private TextView firstAttemptTimeTextView;
	// 最后的尝试时间
	private TextView lastAttemptTimeTextView;
	//加载数据的提示框
	private DataDownloadDialog dataDownloadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_mod_learn_report);
		Intent mIntent=getIntent();
		// 获得头标题
		headTextView = (TextView) findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.learnReport);
		// 得到返回按钮
		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		
		// The right-top button of the shared header is hidden on this screen.
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		// 资源课程名称
		resourseModuleNameText = (TextView) findViewById(R.id.resourseModuleNameTextId);
		// getStringExtra returns null when the extra is absent, so the name view is then left
		// empty.
		resourseModuleNameText.setText(mIntent.getStringExtra(ResModLearnReportActivity.RES_MODULE_NAME));
		
		learnStatusTextView=(TextView)findViewById(R.id.learnStatusTextViewId);
		learnDurationTextView=(TextView)findViewById(R.id.learnDurationTextViewId);
		attemptTimesTextView=(TextView)findViewById(R.id.attemptTimesTextViewId);
		firstAttemptTimeTextView=(TextView)findViewById(R.id.firstAttemptTimeTextViewId);
		lastAttemptTimeTextView=(TextView)findViewById(R.id.lastAttemptTimeTextViewId);
		
		
		// Starts a request only when no loading dialog is already showing; on a fresh onCreate the
		// field is null, so this branch runs.
		if(dataDownloadDialog ==null||!dataDownloadDialog.isShowing()){
			dataDownloadDialog =new DataDownloadDialog(this, true);
			dataDownloadDialog.show();
			// The request returned by getResModLearnReport is registered with the dialog, and each
			// callback below closes that dialog.
			dataDownloadDialog.addAsyncTask(communication.getResModLearnReport(
					new MyCallBack<ResModLearnReport>() {
						@Override
						public void onCall(ResModLearnReport resModLearnReport) {
							// Each callback closes the dialog first; checking null and isShowing
							// avoids cancelling it twice.
							if(dataDownloadDialog !=null&&dataDownloadDialog.isShowing()){
								dataDownloadDialog.cancel();
							}
							
							// String values pass through StringUtil.replaceNullToHg before
							// display, while the attempt count goes through String.valueOf
							// instead.
							learnStatusTextView.setText(StringUtil.replaceNullToHg(resModLearnReport.getAttStatus()));
							learnDurationTextView.setText(StringUtil.replaceNullToHg(resModLearnReport.getAttemptperiod()));
							attemptTimesTextView.setText(String.valueOf(resModLearnReport.getAttemptcount()));
							firstAttemptTimeTextView.setText(StringUtil.replaceNullToHg(resModLearnReport.getFirstattemptdate()));
							lastAttemptTimeTextView.setText(StringUtil.replaceNullToHg(resModLearnReport.getLastattemptdate()));
						}
						
						@Override
						public void onError(Throwable ex) {
							if(dataDownloadDialog !=null&&dataDownloadDialog.isShowing()){
								dataDownloadDialog.cancel();
							}
							// Once the dialog is closed, handling of the error falls back to
							// MyCallBack's default.
							super.onError(ex);
						}
						
						@Override
						public void onCanceled(String str) {
							if(dataDownloadDialog !=null&&dataDownloadDialog.isShowing()){
								dataDownloadDialog.cancel();
							}
							super.onCanceled(str);
						}
					}
			, mIntent.getLongExtra(ResModLearnReportActivity.RES_MOD_ATT_ID, 0L)));	
		}
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any other view is ignored.
		if (v == getBackBtn) {
			finish();
		} 
	}
}
