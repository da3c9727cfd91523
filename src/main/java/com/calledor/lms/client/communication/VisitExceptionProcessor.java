/*
 * Handles errors from async requests and acts only on CommunicationException. A server error with
 * a positive code either returns the user to login on session timeout, shows a fixed
 * file-not-found message, or shows the server's text. A local failure with a positive resource id
 * shows that string with its params.
 */
package com.calledor.lms.client.communication;

import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsyncRequestTask;
import android.enhance.wzlong.exception.CommunicationException;
import android.widget.Button;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.activity.LoginActivity;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.ShowText;

public class VisitExceptionProcessor implements AsyncRequestTask.ErrorProcessor {
	
	/**
	 * 会话超时并要求重新登录
	 */
	public static final int GETOUT_SESSION_TIMEOUT_FLAG = 1;
	
	/** ********************* server exception code ********************* **/
	/** session对象超时或被销毁 */
	public static final int ERROR_SESSION_OUT = 31;
	/** 登录验证失败 */
	public static final int ERROR_LOGIN_VERIFY = 32;
	/** 要访问的课程或考试不存在 */
	public static final int ERROR_COURSE_OR_EXAM_NOT_EXIST = 33;
	/** 用户权限不足 */
	public static final int ERROR_NO_POWER_COURSE_OR_EXAM = 34;
	/** 用户没有报名课程 */
	public static final int ERROR_NO_ENROLLMENT_NO_ENTER = 35;
	/** 未知的系统运行时异常 */
	public static final int ERROR_UNKNOW_SYSTEM = 36;
	/** 要访问的考试没有测试试题 */
	public static final int ERROR_EXAM_NO_TEST = 37;
	/** 要访问的路径不存在或底层文件丢失 */
	public static final int FILE_NOT_FOUND = 38;
	/** 要访问的问题不存在 */
	public static final int QUESTION_NOT_EXISTS = 39;
	
	/**
	 * Defaults to 0. Only GETOUT_SESSION_TIMEOUT_FLAG changes behaviour: a timeout then asks or
	 * toasts before relogin instead of relogging at once.
	 */
	private int flag = 0;
	
	public VisitExceptionProcessor() {
		super();
	}
	
	public VisitExceptionProcessor(int flag) {
		super();
		this.flag = flag;
	}

	/**
	 * 重新登录系统
	 */
	private static void reLoginSystem() {
		// Login info is cleared even when no resumed activity is there to show the login screen.
		LearnMateActivity.clearUserLoginInfo();
		
		// —————— 回到界面登录界面 ——————————————
		LearnMateActivity currentActivity = (LearnMateActivity) BaseApplication.getCurrentActivity();
		if(currentActivity != null && currentActivity.isResumeInd()){
			currentActivity.reLogin(null, null, null);
		}
	}
	
	@Override
	public void process(Throwable throwable, AsyncRequestTask.CallBack<?> callback) {
		
		// Null and other throwable types are ignored here.
		if (throwable == null || !(throwable instanceof CommunicationException)) {
			return;
		}

		CommunicationException commuExce = (CommunicationException) throwable;
		int errorCode = commuExce.errorCode;
		int resId = commuExce.resId;
		
		// Server errors need errorInCommunication plus a positive code. Otherwise only a positive
		// resId is handled, so errors with neither show nothing.
		if (commuExce.errorInCommunication && errorCode > 0) {
			if(errorCode == ERROR_SESSION_OUT){
				LearnMateActivity currentActivity = (LearnMateActivity) BaseApplication.getCurrentActivity();
				
				// A timeout with no current activity, or while the login screen is current,
				// triggers nothing.
				if(currentActivity != null && !(currentActivity instanceof LoginActivity)){
					if(flag == GETOUT_SESSION_TIMEOUT_FLAG){
						
						// A visible activity gets a dialog whose OK relogs and whose Cancel does
						// nothing. A hidden one gets a toast and is relogged at once.
						if(currentActivity.isResumeInd()){
							new BaseAlertDialog(currentActivity, false, 0).setMessage(commuExce.errorData).setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
								
								@Override
								public void onClick(Button button) {
									reLoginSystem();
								}
							}).setCancelButton(R.string.cancel, null).show();
						}else{
							ShowText.showToast(commuExce.errorData);
							reLoginSystem();
						}
						
					}else{
						reLoginSystem();
					}
				}
			}else if(errorCode == FILE_NOT_FOUND){
				ShowText.showInDialog(R.string.fileNotFound);
			}else{
				ShowText.showInDialog(commuExce.errorData);
			}
		} else if (resId > 0) {
			ShowText.showInDialog(resId, commuExce.params);
		}
	}

}
