/*
 * Lets the user change the server address and run two maintenance actions. onCreate fills the
 * address field from communication.getServerMainUrl and registers a plugin-manager item and a
 * clear-cache item with the function widget. Confirming stores the trimmed, non-empty address as
 * the SERVER_URL_CONFIG system setting, then shows a dialog whose OK button returns to the home
 * page. Clearing the cache, once confirmed, pauses active downloads, deletes each CacheInfo row it
 * reads and removes the learnmate directory under the SD card main directory.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.utils.FileUtil;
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
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.CacheInfo;
import com.calledor.lms.client.service.CacheService;
import com.calledor.lms.client.widget.FunItemBtnWidget;

import java.util.List;

/**<p>修改系统信息</p>
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class UpdateSystemInfoActivity extends LearnMateActivity implements View.OnClickListener,FunItemBtnWidget.OnFunItemBtnClickListener, TextWatcher {
	
	// Codes handed to the function widget and compared in onFunItemBtnClick to choose the screen
	// or action.
	public static final String SYSTEM_SETTING_PLUGIN_MANAGER = "SYSTEM_SETTING_PLUGIN_MANAGER";//插件管理器
	public static final String SYSTEM_SETTING_CLEAR_CACHE = "SYSTEM_SETTING_CLEAR_CACHE";//清除缓存
	
	private FunItemBtnWidget funItemBtnWidget;//功能列表响应widget
	private TextView headTextView;//头部textView
	
	private ImageButton getBackBtn;//返回按钮
	private Button rightTopBtn;//右上角按钮
	
	private EditText webUrlEdit;
	private ImageButton webUrlDelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_system_info);
		headTextView = (TextView) this.findViewById(R.id.headTextViewId);
		headTextView.setText(R.string.systemSetting);
		getBackBtn = (ImageButton) this.findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		rightTopBtn = (Button) this.findViewById(R.id.rightTopBtnId);
		rightTopBtn.setOnClickListener(this);
		
		webUrlEdit = (EditText) this.findViewById(R.id.webUrlEditId);
		webUrlEdit.addTextChangedListener(this);
		// The text is set after the watcher is attached, but afterTextChanged ignores an unfocused
		// field, so the clear button's starting visibility is set explicitly below.
		webUrlEdit.setText(communication.getServerMainUrl());
		webUrlDelBtn = (ImageButton) this.findViewById(R.id.webUrlDelBtnId);
		webUrlDelBtn.setOnClickListener(this);
		webUrlDelBtn.setVisibility(StringUtil.isEmpty(webUrlEdit.getText().toString())?View.GONE:View.VISIBLE);
		
		funItemBtnWidget = (FunItemBtnWidget) this.findViewById(R.id.funItemBtnWidgetId);
		funItemBtnWidget.setOnFunItemBtnClickListener(this);
		funItemBtnWidget.reloadFunItemBtn(new String[]{SYSTEM_SETTING_PLUGIN_MANAGER,SYSTEM_SETTING_CLEAR_CACHE},
				new int[]{R.string.pluginManager,R.string.clearCache});
		
	}
	@Override
	public void onClick(View v) {
		
		if(v==getBackBtn){
			this.hiddenKeyboard();
			this.finish();
		} else if(v==rightTopBtn){
			String webUrlStr = webUrlEdit.getText().toString().trim();
			// Only an empty address is rejected here; any other text is saved as entered after
			// trimming.
			if(StringUtil.isEmpty(webUrlStr)){
				webUrlEdit.requestFocus();
				Toast.makeText(this, R.string.enterServerUrlPlease, Toast.LENGTH_SHORT).show();
				return;
			}
			this.hiddenKeyboard();
			// Stored as soon as confirm is tapped, before the dialog appears, so the value is kept
			// however the dialog is closed.
			SystemConfig.setSystemConfig("SERVER_URL_CONFIG", webUrlStr);
			new BaseAlertDialog(this,false,0)
				.setMessage(R.string.systemInfoUpdated)
				.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
					
					@Override
					public void onClick(Button button) {
						Intent mIntent = new Intent(UpdateSystemInfoActivity.this,
								HomePageActivity.class);
						// If the home page is already in the back stack, CLEAR_TOP closes the
						// activities above it, this one included.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						UpdateSystemInfoActivity.this.startActivity(mIntent);
					}
				})
				.show();
		} else if(v==webUrlDelBtn){
			webUrlEdit.setText("");
			webUrlEdit.requestFocus();
			webUrlDelBtn.setVisibility(View.GONE);
			
		}
	}
	@Override
	public void onFunItemBtnClick(int itemId,String code,String title, Button funtemBtn) {
		if(SYSTEM_SETTING_PLUGIN_MANAGER.equals(code)){
			Intent mIntent = new Intent(this,PluginManagerActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(mIntent);
			
		} else if(SYSTEM_SETTING_CLEAR_CACHE.equals(code)){
			new BaseAlertDialog(this, false)
			.setMessage(R.string.clearCachePromit)
			.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
				@Override
				public void onClick(Button button) {
					// Rows are read with the highest id first and handled one by one in that
					// order.
					List<CacheInfo> cacheInfoList = sqlClientDao.getEntityList(CacheInfo.class,null,"id desc");
					for(CacheInfo cacheInfo:cacheInfoList){
						// An active download is paused through CacheService first; its row is
						// deleted right after, whether or not it was downloading.
						if(cacheInfo.isDownloading()){//正在下载
							//1、停止后台服务
							CacheService.pauseCacheResourseFile(UpdateSystemInfoActivity.this, cacheInfo.getDownloadCode());
						}
						sqlClientDao.deleteEntityById(CacheInfo.class, cacheInfo.getId());
					}
					// The files are removed only after every row has been handled, and the toast
					// follows the deletion.
					FileUtil.deleteDirectory(FileUtil.getSdCardMainDirectory()+"learnmate");
					ShowText.showToast(R.string.cacheCleared,new String[]{});
				}
			})
			.setCancelButton(R.string.cancel, null)
			.show();
		}
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override
	public void afterTextChanged(Editable s) {
		
		View currentFocusView = this.getCurrentFocus();
		// This watcher serves only the URL field, yet focus is still checked, so text changed
		// while the field is unfocused leaves the button as it is.
		if(currentFocusView==webUrlEdit){
			webUrlDelBtn.setVisibility(StringUtil.isEmpty(webUrlEdit.getText().toString())?View.GONE:View.VISIBLE);
		}
		
	}
}
