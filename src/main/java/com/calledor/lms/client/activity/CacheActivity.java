/*
 * Lists the user's cached resource downloads, lets them pause, resume, delete or search them, and
 * opens finished files in a matching viewer. onCreate loads every CacheInfo row newest id first
 * into cacheInfoList and indexes the same objects by download code in cacheInfoMap. CacheAdapter
 * shows a name-filtered view of that list, and loadCacheView rebuilds the grid, title and
 * empty-state text from it. A broadcast receiver applies progress, pause, error and completion
 * events from CacheService to the shared CacheInfo objects and redraws only the affected cell.
 * Progress is counted in thousandths, so 1000 is the single value that means a download is
 * complete.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.AppsManageUtil;
import android.enhance.wzlong.utils.FileUtil;
import android.enhance.wzlong.utils.ImageUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.OpenIntentUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.widget.ScrollGridView;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.communication.ICommunication;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.CacheInfo;
import com.calledor.lms.client.entity.SystemPlugin;
import com.calledor.lms.client.entity.resourse.ResourseInfo;
import com.calledor.lms.client.service.CacheService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity itself is the click, grid item, text and editor-action listener for its views, so
 * the overridden methods below are all wired up in onCreate.
 */
@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams", "ViewHolder" })
public class CacheActivity extends LearnMateActivity implements View.OnClickListener, ScrollGridView.OnItemClickListener,
	TextWatcher, TextView.OnEditorActionListener {
	
	private LayoutInflater layoutInflater;
	private TextView headTextView;
	private TextView searchResultText;
	private ImageButton getBackBtn;
	private ImageButton keywordDelBtn;
	private Button mapKeywordSearchBtn;
	private EditText mapKeywordSearchEdit;
	private ScrollGridView cacheGridView;
	private CacheAdapter cacheAdapter;
	// Full, unfiltered cache list in descending id order; the adapter's filtered list either is
	// this same object or is built from it.
	private List<CacheInfo> cacheInfoList;
	// Download code to entry lookup for broadcasts; it holds the same objects as cacheInfoList, so
	// a change made through either is seen by both.
	private Map<String, CacheInfo> cacheInfoMap;
	// Height given to every grid cell, taken from BaseApplication.getWidth for 84.
	private final int dp_84 = BaseApplication.getWidth(84);
	// Handed to the plugin download helper when the office app has to be installed.
	private Handler mHandler;

	private BroadcastReceiver broadcastReceiver;
	
	//加载缓存视图
	private void loadCacheView(){
		// The filter must be reapplied first so that getCount below and the grid both reflect the
		// current searchName.
		cacheAdapter.synchronizedCacheInfo();
		cacheGridView.setScrollBaseAdapter(cacheAdapter);
		//更新标题头
		headTextView.setText(StringUtil.getText(R.string.my_cache) + StringUtil.getText(R.string.resourceCount, String.valueOf(cacheAdapter.getCount())));
		//更新搜索结果提示
		searchResultText.setText(StringUtil.isEmpty(cacheAdapter.searchName)?StringUtil.getText(R.string.noCache):StringUtil.getText(R.string.noSearchResult, cacheAdapter.searchName, StringUtil.getText(R.string.cache)));
		// The hint appears only when the filtered list is empty; for example, no entries and no
		// keyword shows noCache, while the keyword "math" with no match shows noSearchResult
		// naming "math".
		searchResultText.setVisibility(cacheAdapter.getCount()==0?View.VISIBLE:View.GONE);
	}
	
	//onCreate()方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cache);
		
		//初始化
		layoutInflater = LayoutInflater.from(this);
		mHandler = new Handler();
		headTextView = (TextView)findViewById(R.id.headTextViewId);
		headTextView.setText(StringUtil.getText(R.string.my_cache) + StringUtil.getText(R.string.resourceCount, "0"));
		getBackBtn = (ImageButton)findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		mapKeywordSearchEdit = (EditText)findViewById(R.id.mapKeywordSearchEditId);
		mapKeywordSearchEdit.addTextChangedListener(this);
		mapKeywordSearchEdit.setOnEditorActionListener(this);
		keywordDelBtn = (ImageButton)findViewById(R.id.keywordDelBtnId);
		keywordDelBtn.setOnClickListener(this);
		mapKeywordSearchBtn = (Button)findViewById(R.id.mapKeywordSearchBtnId);
		mapKeywordSearchBtn.setOnClickListener(this);
		cacheGridView = (ScrollGridView)findViewById(R.id.entityInfoGridViewId);
		cacheGridView.setHorizontalSpacing(BaseApplication.getWidth(6));
		cacheGridView.setOnItemClickListener(this);
		searchResultText = (TextView)findViewById(R.id.searchResultTextId);
		cacheInfoList = sqlClientDao.getEntityList(CacheInfo.class, null, "id desc");
		// A null result from the DAO becomes an empty list so that size, filtering and removal
		// never meet null.
		cacheInfoList = cacheInfoList==null?new ArrayList<CacheInfo>():cacheInfoList;
		cacheInfoMap = new HashMap<String, CacheInfo>();
		// If two rows share a download code, the later one in the loop (the lower id) overwrites
		// the earlier, so broadcasts for that code update only that entry.
		if(!ListUtil.isEmpty(cacheInfoList)){
			for(CacheInfo cacheInfo:cacheInfoList){
				cacheInfoMap.put(cacheInfo.getDownloadCode(), cacheInfo);
			}
		}
		// The adapter has to exist before loadCacheView, which calls into it.
		cacheAdapter = new CacheAdapter();
		loadCacheView();
		
		//注册广播接收器
		broadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent mIntent) {
				String downloadCode = mIntent.getStringExtra("CACHE_INFO_EXTRA");
				CacheInfo cacheInfo = cacheInfoMap.get(downloadCode);
				// Broadcasts for codes not in the map, such as entries already deleted here, are
				// ignored.
				if(cacheInfo != null){
					String action = mIntent.getAction();
					if(action.equals("com.calledor.lms.client.CACHE_PROGRESS_ACTION")){//进度
						int progress = mIntent.getIntExtra("CACHE_PROGRESS_EXTRA", 0);
						cacheInfo.setProgress(progress);
						cacheInfo.setDownloading(true);
						//更新下载进度
						cacheAdapter.updateView(null, -1, cacheInfo.getId());
					}
					else if(action.equals("com.calledor.lms.client.CACHE_PAUSE_ACTION") || action.equals("com.calledor.lms.client.CACHE_ERROR_ACTION")){//暂停和错误
						cacheInfo.setDownloading(false);
						//更新下载进度
						cacheAdapter.updateView(null, -1, cacheInfo.getId());
					}
					else if(action.equals("com.calledor.lms.client.CACHE_COMPLETED_ACTION")){//完成
						long fileSize = mIntent.getLongExtra("FILE_SIZE_EXTRA", 0);
						// Forcing progress to 1000 marks the entry complete, which hides its
						// progress controls and allows onItemClick to open it.
						cacheInfo.setProgress(1000);
						cacheInfo.setFileSize(fileSize);
						cacheInfo.setDownloading(false);
						//更新下载进度
						cacheAdapter.updateView(null, -1, cacheInfo.getId());
					}
					// Any of the four events means the service has answered, so the pause/continue
					// button accepts taps again.
					cacheInfo.setResponsing(false);
				}
			}
			
		};
		IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.calledor.lms.client.CACHE_PROGRESS_ACTION");
        mIntentFilter.addAction("com.calledor.lms.client.CACHE_PAUSE_ACTION");
        mIntentFilter.addAction("com.calledor.lms.client.CACHE_COMPLETED_ACTION");
        mIntentFilter.addAction("com.calledor.lms.client.CACHE_ERROR_ACTION");
        // Registered here and unregistered in onDestroy, so broadcasts reach this screen only
        // while it exists.
        registerReceiver(broadcastReceiver, mIntentFilter);
	}

	//onDestroy()方法
	@Override
	protected void onDestroy() {
		//取消广播接收器
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
	
	//单击事件
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.getBackBtnId://返回按钮
			this.hiddenKeyboard();
			finish();
			break;
		case R.id.keywordDelBtnId://搜索框删除按钮
			mapKeywordSearchEdit.setText("");
			mapKeywordSearchEdit.requestFocus();
			keywordDelBtn.setVisibility(View.GONE);
			break;
		case R.id.mapKeywordSearchBtnId://搜索按钮
			// The search button takes the same path as the keyboard's search key.
			this.onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
			break;
		}
	}
	
	//判断是否安装了这个插件，没有就提示对其安装
	public final static boolean jurgeAllPluginInstalled(LearnMateActivity learnMateActivity, 
			ICommunication communication, Handler mHandler, String resCssName){
		// Returns true only when the caller may go on to open a file of resCssName; every false
		// path first shows a dialog.
		boolean flag = false;
		// These types are always refused with a message.
		if("scorm".equals(resCssName) ||
				"aicc".equals(resCssName) ||
				"flash".equals(resCssName)){
			ShowText.showInDialog(R.string.resourceNotOpenned);
		}else{
			AppsManageUtil.AppInfo officeAppInfo = AppsManageUtil.getLocalAppInfoByPackage("cn.wps.moffice_");
			// Office-type resources need the app looked up under the "cn.wps.moffice_" package
			// name; without it the user is offered a download of the first system plugin whose
			// package name starts with that prefix.
			if(("doc".equals(resCssName) ||
					"xls".equals(resCssName) ||
					"ppt".equals(resCssName) ||
					"pdf".equals(resCssName) ||
					"other".equals(resCssName)) && officeAppInfo == null){
				new BaseAlertDialog(learnMateActivity, true, 0)
				.setMessage(R.string.wpsNotInstall)
				.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
					@Override
					public void onClick(Button btn) {
						communication.getSystemPluginInfo(new MyCallBack<List<SystemPlugin>>() {
							@Override
							public void onCall(List<SystemPlugin> systemPluginList) {
								if(!ListUtil.isEmpty(systemPluginList)){
									for(SystemPlugin systemPlugin:systemPluginList){
										if(systemPlugin.getPackageName().startsWith("cn.wps.moffice_")){
											PluginManagerActivity.downloadInstallApp(systemPlugin, communication, learnMateActivity, mHandler);
											break;
										}
									}
								}
							}
						});
					}
					
				}).setCancelButton(R.string.cancel, null)
				.show();
			}else{
				// Video, audio, image and other non-office types, and office types once the app is
				// present, are allowed.
				flag = true;
				// The office app's package is stored only when no value has been saved yet, so an
				// existing choice is kept.
				if(officeAppInfo!=null && StringUtil.isEmpty(SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""))){
					SystemConfig.setSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", officeAppInfo.getPackageName());
				}
			}
		}
		return flag;
	}
	
	// The resource type "doc" or a Word extension on the path is enough; callers pass the
	// lowercased path, so "Notes.DOCX" matches via ".docx".
	private boolean isDOCFile(String fileSavedPath, String resCssName){
		if("doc".equals(resCssName) || fileSavedPath.endsWith(".docx") ||
				fileSavedPath.endsWith(".docm") || fileSavedPath.endsWith(".doc") ||
				fileSavedPath.endsWith(".dotx") || fileSavedPath.endsWith(".dotm") ||
				fileSavedPath.endsWith(".dot")){
			return true;
		}
		return false;
	}
	
	// Same rule as isDOCFile for spreadsheet extensions and the "xls" type.
	private boolean isXlsFile(String fileSavedPath, String resCssName){
		if("xls".equals(resCssName) || fileSavedPath.endsWith(".xlsx") ||
				fileSavedPath.endsWith(".xlsm") || fileSavedPath.endsWith(".xlsb") ||
				fileSavedPath.endsWith(".xls") || fileSavedPath.endsWith(".xltx") ||
				fileSavedPath.endsWith(".xltm") || fileSavedPath.endsWith(".xlt")){
			return true;
		}
		return false;
	}
	
	// Same rule for presentation extensions and the "ppt" type.
	private boolean isPPtFile(String fileSavedPath, String resCssName){
		if("ppt".equals(resCssName) || fileSavedPath.endsWith(".pptx") ||
				fileSavedPath.endsWith(".pptm") || fileSavedPath.endsWith(".ppt")||
				fileSavedPath.endsWith(".potx") || fileSavedPath.endsWith(".pot") ||
				fileSavedPath.endsWith(".ppsx") || fileSavedPath.endsWith(".ppsm") ||
				fileSavedPath.endsWith(".pps") || fileSavedPath.endsWith(".ppam") ||
				fileSavedPath.endsWith(".ppa")){
			return true;
		}
		return false;
	}
	
	// Same rule for ".pdf" and the "pdf" type.
	private boolean isPdfFile(String fileSavedPath, String resCssName){
		if("pdf".equals(resCssName) || fileSavedPath.endsWith(".pdf")){
			return true;
		}
		return false;
	}

	//项单击事件
	@Override
	public void onItemClick(View itemView, int position, long itemId,
			int percentOfRawX, int percentOfRawY) {
		// Position indexes the filtered list, so it is checked against the adapter count rather
		// than the full list.
		if(position>=0 && position<cacheAdapter.getCount()){
			CacheInfo cacheInfo = cacheAdapter.resultCacheInfoList.get(position);
			// Only entries that are complete (progress 1000), not downloading and have a saved
			// path can be opened; taps on any other entry do nothing.
			if(cacheInfo.isDownloading() || cacheInfo.getProgress()!=1000 || StringUtil.isEmpty(cacheInfo.getSavedPath())){
				return;
			}
			File savedFile = new File(cacheInfo.getSavedPath());
			// A complete entry whose file is gone is reset to progress 0 both in memory and in its
			// table row, matched by download code, so its cell shows 0% and a continue button for
			// downloading again.
			if(!savedFile.exists()){//不存在重新下载
				cacheInfo.setProgress(0);
				ContentValues contentValues = new ContentValues();
				contentValues.put("_progress", cacheInfo.getProgress());
				sqlClientDao.updateTable("_cache_info", contentValues, MapUtil.getMap(new String[]{"_downloadCode"}, new Object[]{cacheInfo.getDownloadCode()}));
				cacheAdapter.updateView(null, -1, cacheInfo.getId());
				ShowText.showToast(R.string.fileHasDeleted);
			}else{//存在，打开查看
				// May show an install or not-supported dialog and stop here.
				if(!jurgeAllPluginInstalled(this, communication, mHandler, cacheInfo.getResType())){
					return;
				}
				try {
					String fsp = cacheInfo.getSavedPath();
					// Lowercasing with a fixed locale keeps the extension checks independent of
					// the device language.
					String fpl = fsp.toLowerCase(Locale.ENGLISH);
					String cn = cacheInfo.getResType();
					// Audio files below are opened through the same video intent helper.
					if("video".equals(cn) || FileUtil.isVedioFile(fpl)){
						startActivity(OpenIntentUtil.getVideoFileIntent(cacheInfo.getSavedPath(), true));
					}else if("audio".equals(cn) || FileUtil.isAudioFile(fpl)){
						startActivity(OpenIntentUtil.getVideoFileIntent(cacheInfo.getSavedPath(), true));
					}else if(isDOCFile(fpl, cn) || isXlsFile(fpl, cn) || isPPtFile(fpl, cn) || isPdfFile(fpl, cn) || "other".equals(cn)){
						if(isDOCFile(fpl, cn)){
							startActivity(OpenIntentUtil.getWordFileIntent(fsp, SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
						}else if(isXlsFile(fpl, cn)){
							startActivity(OpenIntentUtil.getExcelFileIntent(fsp, SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
						}else if(isPPtFile(fpl, cn)){
							startActivity(OpenIntentUtil.getPptFileIntent(fsp, SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
						}else if(isPdfFile(fpl, cn)){
							startActivity(OpenIntentUtil.getPdfFileIntent(fsp, SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
						}else if("other".equals(cn)){
							if(fpl.endsWith(".txt")){
								startActivity(OpenIntentUtil.getTextFileIntent(fsp, SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
							}else{
								// Remaining "other" files go to a general view intent for any app
								// that handles the type.
								Intent mIntent = new Intent(Intent.ACTION_VIEW);
								// The type, read off the file's extension, lets a viewer of that kind take the file.
								mIntent.setDataAndType(Uri.fromFile(new File(fsp)), MimeTypeMap.getSingleton().getMimeTypeFromExtension(fsp.substring(fsp.lastIndexOf('.') + 1).toLowerCase()));
								mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mIntent);
							}
						}
					}else if("image".equals(cn)){
						IntentUtil.jumpToWebViewActivity(this, cacheInfo.getName(), fsp, false, true
								, null, null, true);
					}else if("flash".equals(cn)){
						IntentUtil.jumpToWebViewActivity(this, cacheInfo.getName(), fsp, false, true
								, null, null, true);
					}
				} catch (Throwable t) {
					String errorMsg = StringUtil.getText(R.string.openFileError, cacheInfo.getName());
					LogUtil.e(t, errorMsg);
					ShowText.showInDialog(errorMsg);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Only text changes made while the search box has focus update the buttons or refresh the
		// list.
		View currentFocusView = this.getCurrentFocus();
		if(currentFocusView == mapKeywordSearchEdit){//键盘搜索词
			boolean keywordIsEmpty = StringUtil.isEmpty(mapKeywordSearchEdit.getText().toString());
			keywordDelBtn.setVisibility(keywordIsEmpty?View.GONE:View.VISIBLE);
			mapKeywordSearchBtn.setVisibility(keywordDelBtn.getVisibility());
			// Clearing the keyword runs the search at once, so the full list returns without
			// pressing search.
			if(keywordIsEmpty){
				this.onEditorAction(mapKeywordSearchEdit, EditorInfo.IME_ACTION_SEARCH, null);
			}
		}
	}
	
	//搜索按钮事件
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other actions are ignored; returning false leaves the default editor handling in place.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			cacheAdapter.searchName = mapKeywordSearchEdit.getText().toString().trim();
			loadCacheView();
		}
		return false;
	}
	
	//缓存适配器
	private final class CacheAdapter extends ScrollGridView.ScrollBaseAdapter implements View.OnClickListener{
		
		/**
		 * Either the same object as cacheInfoList when there is no keyword or a new filtered copy,
		 * so loadCacheView must resync it after the full list changes.
		 */
		private List<CacheInfo> resultCacheInfoList;
		private String searchName;

		//同步缓存信息
		private void synchronizedCacheInfo(){
			if(StringUtil.isEmpty(searchName)){
				resultCacheInfoList = cacheInfoList;
			}else{
				resultCacheInfoList = new ArrayList<CacheInfo>();
				for(CacheInfo cacheInfo:cacheInfoList){
					// Case-sensitive substring match on the name; an entry with a null name would
					// throw here.
					if(cacheInfo.getName().indexOf(searchName)!=-1){
						resultCacheInfoList.add(cacheInfo);
					}
				}
			}
		}

		//单击事件
		@Override
		public void onClick(View v) {
			// The tag is the filtered-list position stored when the cell was bound.
			int position = (Integer)v.getTag();
			final CacheInfo cacheInfo = resultCacheInfoList.get(position);
			switch (v.getId()) {
			case R.id.delBtnId://删除按钮
				new BaseAlertDialog(CacheActivity.this, false, 0)
				.setMessage(R.string.deletePromit)
				.setSureButton(R.string.ok, new BaseAlertDialog.OnClickListener() {
					@Override
					public void onClick(Button btn) {
						// A running download is paused before its record goes, then the entry
						// leaves the list, the map and the database, the grid is rebuilt, and
						// finally the file is deleted.
						if(cacheInfo.isDownloading()){
							CacheService.pauseCacheResourseFile(CacheActivity.this, cacheInfo.getDownloadCode());
						}
						cacheInfoList.remove(cacheInfo);
						cacheInfoMap.remove(cacheInfo.getDownloadCode());
						sqlClientDao.deleteEntityById(CacheInfo.class, cacheInfo.getId());
						//刷新视图
						loadCacheView();
						//删除文件
						FileUtil.deleteFile(cacheInfo.getSavedPath());
					}
				}).setCancelButton(R.string.cancel, null)
				.show();
				break;
			case R.id.downloadBtnId://暂停或者继续按钮
				// Ignored for complete entries or while an earlier request is still awaiting a
				// broadcast; the responsing flag set here is cleared by the receiver.
				if(cacheInfo.getProgress()<1000 && !cacheInfo.isResponsing()){
					cacheInfo.setResponsing(true);
					if(cacheInfo.isDownloading()){//正在下载
						cacheInfo.setDownloading(false);
						CacheService.pauseCacheResourseFile(CacheActivity.this, cacheInfo.getDownloadCode());
					}else{
						cacheInfo.setDownloading(true);
						CacheService.cacheResourseFile(CacheActivity.this, cacheInfo, false);
					}
					// Redraws the cell at once so the button label and bar color reflect the new
					// state before the service replies.
					cacheAdapter.updateView(null, -1, cacheInfo.getId());
				}
				break;
			}
		}
		
		//获取项数
		@Override
		public int getCount() {
			// The count is that of the filtered list, which is also what positions index.
			return resultCacheInfoList.size();
		}
		
		//更新某一项的视图
		public final void updateView(RelativeLayout contentLayout, int position, long id) {
			// With no cell or position given, the entry is found by id in the filtered list and
			// its cell fetched from the grid.
			if(contentLayout == null || position == -1){
				for(int i=0; i<resultCacheInfoList.size(); i++){
					if(resultCacheInfoList.get(i).getId() == id){
						contentLayout = (RelativeLayout)cacheGridView.getItemViewBySpecifyPosition(i);
						position = i;
						break;
					}
				}
			}
			// Stops if the id is not in the filtered list or the grid returns no view for that
			// position.
			if(contentLayout == null || position == -1){
				return;
			}
			CacheInfo cacheInfo = resultCacheInfoList.get(position);
			//进度条图片
			ImageView progressImageView = (ImageView)contentLayout.findViewById(R.id.progressImageViewId);
			progressImageView.setVisibility(cacheInfo.getProgress()>=1000?View.GONE:View.VISIBLE);
			//进度百分比
			TextView progressTextView = (TextView)contentLayout.findViewById(R.id.progressTextViewId);
			progressTextView.setVisibility(cacheInfo.getProgress()>=1000?View.GONE:View.VISIBLE);
			//暂停或“待下载”按钮
			Button downloadBtn = (Button)contentLayout.findViewById(R.id.downloadBtnId);
			downloadBtn.setText(cacheInfo.isDownloading()?R.string.pause:R.string.continueGo);
			downloadBtn.setVisibility(cacheInfo.getProgress()>=1000?View.GONE:View.VISIBLE);
			if(cacheInfo.getProgress()<1000){
				// A 138 by 8 bar filled to progress/1000, e.g. 375 gives 0.375; its fill color
				// shows whether the download is running.
				progressImageView.setImageBitmap(ImageUtil.getProgressBarBitmap(138, 8,
						((float)cacheInfo.getProgress())/1000.0f,
						CacheActivity.this.getResources().getColor(cacheInfo.isDownloading()?R.color.progress_color:R.color.line_0),
						CacheActivity.this.getResources().getColor(R.color.line_2)));
				// Integer percent: 375 * 100 / 1000 = 37, shown as "37%".
				progressTextView.setText(new StringBuilder().append(cacheInfo.getProgress()*100/1000).append("%").toString());
				// The listener is attached only on a cell's first binding; getView inflates a
				// fresh layout each time, so every new cell gets one.
				if(downloadBtn.getTag() == null){
					downloadBtn.setTag(position);
					downloadBtn.setOnClickListener(this);
				}
			}
			//文件大小 - 1
			TextView fileSizeTextView_1 = (TextView)contentLayout.findViewById(R.id.fileSizeTextViewId_1);
			// Both size fields show the same text; this one is visible while downloading and the
			// second only once complete.
			fileSizeTextView_1.setText(CacheInfo.getFileSizeByLength(cacheInfo.getFileSize()));
			fileSizeTextView_1.setVisibility(cacheInfo.getProgress()>=1000?View.GONE:View.VISIBLE);
			//文件大小 - 2
			TextView fileSizeTextView_2 = (TextView)contentLayout.findViewById(R.id.fileSizeTextViewId_2);
			fileSizeTextView_2.setText(CacheInfo.getFileSizeByLength(cacheInfo.getFileSize()));
			fileSizeTextView_2.setVisibility(cacheInfo.getProgress()>=1000?View.VISIBLE:View.GONE);
			//文件下载状态
			contentLayout.findViewById(R.id.fileDownloadStatusTextViewId).setVisibility(cacheInfo.getProgress()>=1000?View.VISIBLE:View.GONE);
		}
		
		//获取项视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CacheInfo cacheInfo = resultCacheInfoList.get(position);
			// A new layout is inflated for every call; convertView is not reused.
			RelativeLayout contentLayout = (RelativeLayout)layoutInflater.inflate(R.layout.cache_info, null, false);
			ImageView resourseImgView = (ImageView)contentLayout.findViewById(R.id.resourseImgViewId);
    		resourseImgView.setImageResource(ResourseInfo.getResourseImgResId(cacheInfo.getResType()));
    		//名称
    		TextView resourseNameTextView = (TextView)contentLayout.findViewById(R.id.resourseNameTextViewId);
			resourseNameTextView.setText(StringUtil.replaceNullToHg(cacheInfo.getName()));
			//删除按钮
			Button delBtn = (Button)contentLayout.findViewById(R.id.delBtnId);
			// The position tag lets the shared onClick find the entry to delete.
			delBtn.setTag(position);
			delBtn.setOnClickListener(this);
			//更新视图
			if(cacheInfo.getProgress()<1000){
				cacheInfo.setDownloading(false);
			}
			// The id argument goes unused here because a cell and position are given.
			updateView(contentLayout, position, 0);
			return contentLayout;
		}

		@Override
		public int getViewWidth(int position) {
			// Each cell is as wide as the grid, which gives one entry per row.
			return cacheGridView.getWidth();
		}

		@Override
		public int getViewHeight(int position) {
			return dp_84;
		}
		//点击按下后的变化
        @Override
        public int getItemPressDownResId(int position) {
            // Color resource shown while a cell is pressed.
            return R.color.content_bg;
        }
	}
	
}
