/*
 * A shared base screen that stores and reads login state in SystemConfig, shows and hides the soft
 * keyboard, builds SD-card folder paths, and sends users to LoginActivity when a login is needed.
 * onCreate sets up sqlClientDao and communication, and the other members rely on them. Login data
 * flows one way: setUserLoginInfo writes it, then hasLogined, getUserId_2 and getUserLoginInfo
 * read it back. reLogin checks the login state on the device, while reLoginJurgeSession asks the
 * server whether its session is still valid.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.activity.BaseActivity;
import android.enhance.wzlong.dao.ISqlClientDao;
import android.enhance.wzlong.dao.SqlClientDaoImpl;
import android.enhance.wzlong.exception.CommunicationException;
import android.enhance.wzlong.utils.FileUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.JsonMapper;
import com.calledor.lms.client.communication.CommunicationImpl;
import com.calledor.lms.client.communication.ICommunication;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dao.LearnMateSQLiteOpenHelper;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.entity.userinfo.LoginInfo;

import java.io.File;
import java.util.List;

/**
 * @Description: 应用内Activity的基类, 提供键盘控制、用户登陆信息存取以及与服务器的通信对象
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class LearnMateActivity extends BaseActivity
{
	// Set in onCreate to the "learn_mate.db" database opened through LearnMateSQLiteOpenHelper;
	// communication is built on top of it.
	public ISqlClientDao sqlClientDao; // 数据库连接对象
	
	// Null until onCreate builds it from sqlClientDao.
	public ICommunication communication; // 与服务器通信连接对象
	
	/**
	 * @Description 隐藏键盘
	 */
	public final boolean hidKeyboard() 
	{
		// Returns false when no view has focus or when the hide call throws; any Throwable is
		// swallowed, so callers can call this without checks.
		boolean hidkey = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View curFocusView=null;
        if (null!=(curFocusView=getCurrentFocus()))
        {
        	try
        	{
        		hidkey = imm.hideSoftInputFromWindow(curFocusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        	}catch (Throwable throwable) {}
        }
        return hidkey;
    }
	
	/**
	 * @Description 显示键盘
	 * @param editText 键盘先要依附的EditText对象 
	 */
	public final boolean showKeyboard(View editText) 
	{
		boolean showkey = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a null argument it falls back to the focused view; with a view, it focuses that
        // view first so the keyboard attaches to it. Returns false if there is no view or the call
        // throws.
        if (null == editText) {
			editText = getCurrentFocus();
		}else {
			editText.requestFocus();
		}
        if (null!=editText)
        {
        	try
	        {
	        	showkey = imm.showSoftInput(editText, 0);
	        }catch (Throwable e) {}
        }
        return showkey;
    }
	
	/**
	 * 从服务器端获取到用户登陆信息后, 将部分登陆信息保存到SystemConfig中
	 * @param loginInfo
	 */
	public final static void setUserLoginInfo(LoginInfo loginInfo)
    {
    	// The session name and value and the token name and value go to SystemConfig. The user id
    	// becomes USER_HEAD_INFO, which getUserId_2 and hasLogined read, and the whole LoginInfo
    	// is kept as JSON for getUserLoginInfo.
    	SystemConfig.setJsessionid(loginInfo.getSessionInfo().getKey());
    	SystemConfig.setJsessionidValue(loginInfo.getSessionInfo().getValue());
    	SystemConfig.setJsessionToken(loginInfo.getSessionTokenInfo().getKey());
    	SystemConfig.setJsessionTokenValue(loginInfo.getSessionTokenInfo().getValue());
    	SystemConfig.setSystemConfig("USER_HEAD_INFO",loginInfo.getUserInfo().getId());
    	SystemConfig.setSystemConfig("CURRENT_USER_INFO",JsonMapper.getInstance().beanToJson(loginInfo));
    }
	
	/**
	 * 获取当前登陆用户的ID
	 * @return
	 */
	public final static long getUserId_2() {
		// Defaults to 0 when nothing is stored, so hasLogined treats a missing id as logged out.
		return SystemConfig.getSystemConfig("USER_HEAD_INFO", 0L);
	}
	
	/**
	 * 判断用户是否已经登陆(已登陆则存储了登陆的sessionid和用户临时id)
	 * @return
	 */
	public final static boolean hasLogined() {
		// Both checks must pass; after clearUserLoginInfo the session value is "" and the id falls
		// back to 0, so this returns false.
		return !SystemConfig.getJsessionidValue().equals("") && getUserId_2()>0; 
	}
	
	/**
	 * 获取用户的当前的登陆信息
	 * @return
	 */
	public final static LoginInfo getUserLoginInfo()
    {
		String json = SystemConfig.getSystemConfig("CURRENT_USER_INFO", "");
		// A missing JSON string and one that fails to parse both give null, so callers must check
		// for null.
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		try {
			return ((LoginInfo)JsonMapper.getInstance().jsonToBean(json, LoginInfo.class));
		} catch (Exception e) {
			return null;
		}
    }
	
	/**
	 * 清除保存的用户登陆信息
	 */
	public final static void clearUserLoginInfo()
	{
		// Only the session values and the user id are cleared. CURRENT_USER_INFO stays, so
		// getUserLoginInfo still returns the last user, and LoginActivity uses that to prefill its
		// form.
		SystemConfig.setJsessionidValue("");
		SystemConfig.setJsessionTokenValue("");
    	SystemConfig.removeSystemConfig("USER_HEAD_INFO");
	}
	
	/**
	 * 获取文件夹主路径
	 * @param folderName
	 * @return
	 */
	public final static String getFolderMainPath(String folderName)
	{
		// For example, folderName "images" gives the SD card main directory followed by
		// "learnmate/images/", ending in a separator. Missing directories are created here, and a
		// failed mkdirs is not reported.
		final String main_path = new StringBuffer().append(FileUtil.getSdCardMainDirectory())
			 		.append("learnmate").append(File.separator).append(folderName).append(File.separator).toString();
		File file = new File(main_path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return main_path;
	}
	
	/**
	 * @Description 当前要访问的内容需要用户登录, jumpToClassName : 跳转的类名  
	 */
	public final boolean reLogin(String jumpToClassName, String[] jumpToClassParamKeys, String[] jumpToClassParamValues)
	{
		// Returns true only when it opened LoginActivity, and callers should then stop their
		// current action. The values array is sent only together with a non-empty keys array, and
		// LoginActivity pairs them by index.
		if (!hasLogined())
		{
			Intent mIntent = new Intent(this, LoginActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (!StringUtil.isEmpty(jumpToClassName))
			{
				mIntent.putExtra(LoginActivity.JUMP_TO_CLASS_NAME, jumpToClassName);
				if (null != jumpToClassParamKeys && jumpToClassParamKeys.length>0) 
				{
					mIntent.putExtra(LoginActivity.JUMP_TO_CLASS_PARAM_KEYS, jumpToClassParamKeys);
					mIntent.putExtra(LoginActivity.JUMP_TO_CLASS_PARAM_VALUES, jumpToClassParamValues);
				}
			}
			startActivity(mIntent);
			return true;
		}
		return false;
	}
	
	/**
	 * @Description 由于本地客户端保存的登陆session与服务器端登陆的session不一致, 因此需要重新登陆, 重新登陆成功后, 
	 * 需要执行接下来的操作, 检测用户登陆
	 * @param jumpToClassName : 跳转的类名 
	 * @param executeActionAble : 重新登陆回调接口
	 */
	public final void reLoginJurgeSession(final String jumpToClassName, final ExecuteActionAble executeActionAble) {
		// Checks the server session by requesting the catalog list; if that succeeds the session
		// is still valid, so the waiting action runs directly.
		communication.getExamCatalogList(new MyCallBack<List<Catalog>>(1) {
			@Override
			public void onCall(List<Catalog> catalogList) {
				executeActionAble.executeAction();
			}
			@Override
			public void onError(Throwable t) {
				if (t instanceof CommunicationException) {
					CommunicationException communicationException = (CommunicationException)t;
					// 错误码31: 服务器端会话未登录
					if (communicationException.errorInCommunication && communicationException.errorCode == 31) 
					{
						ShowText.showToast(communicationException.errorData);
						// Unlike reLogin, only the class name is passed on here, with no parameter
						// keys or values.
						Intent mIntent = new Intent(LearnMateActivity.this, LoginActivity.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (!StringUtil.isEmpty(jumpToClassName)) {
							mIntent.putExtra(LoginActivity.JUMP_TO_CLASS_NAME, jumpToClassName);
						}
						startActivity(mIntent);
					} else {
						// Any other error goes to MyCallBack's default handling, and executeAction
						// is not run.
						super.onError(t);
					}
				}else {
					super.onError(t);
				}
			}
			// A cancelled check does nothing, so executeAction never runs.
			@Override
			public void onCanceled(String entityName) {}
		});
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The DAO must exist before communication because getInstance takes it, so subclasses must
		// call super.onCreate before using either field.
		super.onCreate(savedInstanceState);
		if (null == sqlClientDao) 
		{
			sqlClientDao = SqlClientDaoImpl.getInstance("learn_mate.db", LearnMateSQLiteOpenHelper.class);
		}
		if (null == communication) 
		{
			communication = CommunicationImpl.getInstance(sqlClientDao);
		}
	}
}
