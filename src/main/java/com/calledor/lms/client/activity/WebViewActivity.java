/*
 * Hosts a WebViewWidget that opens a page described by Intent extras. The header bar and its
 * divider are shown only when the TITLE extra is non-empty. The widget's full-screen callbacks
 * hide and restore that header and do nothing when there is no title, because the header is
 * already hidden. The widget is reloaded in onPause and destroyed in onDestroy.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.enhance.wzlong.utils.StringUtil;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.calledor.lms.client.R;
import com.calledor.lms.client.widget.WebViewWidget;

import java.util.Map;

/**
 * WebView Activity
 *
 */
@SuppressLint({"NewApi","ResourceAsColor"})
public class WebViewActivity extends LearnMateActivity implements View.OnClickListener,
																  WebViewWidget.OnFullScreenExchangeListener{
	
	private String title;
	private WebViewWidget webViewWidget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_view);
		
		Intent mIntent = getIntent();
		title = mIntent.getStringExtra("TITLE");
		
		// Without a title the header stays hidden for the activity's whole life, and the back
		// button gets no listener.
		if(StringUtil.isEmpty(title)){
			findViewById(R.id.headLayoutId).setVisibility(View.GONE);
			findViewById(R.id.hori_line_1_id).setVisibility(View.GONE);
		}else{
			TextView headTextView = (TextView) findViewById(R.id.headTextViewId);
			headTextView.setText(title);
			findViewById(R.id.getBackBtnId).setOnClickListener(this);
			findViewById(R.id.rightTopBtnId).setVisibility(View.GONE);
		}
		
		webViewWidget = (WebViewWidget) findViewById(R.id.webViewWidgetId);
		webViewWidget.setOnFullScreenExchangeListener(this);
		webViewWidget.setLearnMateActivity(this);
		// The Handler is created in onCreate on the main thread, so it posts to the main looper.
		webViewWidget.setmHandler(new Handler());
		// WEB_URL and the two flags, which default to false, are passed through. The two map
		// extras are cast from serializable extras and are passed as null when absent.
		webViewWidget.openWebUrl(  mIntent.getStringExtra("WEB_URL"),
									   mIntent.getBooleanExtra("IS_BEFORE_LOAD", false),
									   mIntent.getBooleanExtra("IS_LOCAL_FILE", false),
									   (Map)mIntent.getSerializableExtra("REQUEST_HEAD_INFO"),
									   (Map)mIntent.getSerializableExtra("REQUEST_PARAM_INFO"));
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(newConfig.orientation == 1){//竖屏
			
		}else if(newConfig.orientation == 2){//横屏
			
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		if(webViewWidget != null){
			webViewWidget.reload();
		}
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if(webViewWidget != null){
			// The widget is torn down with false before the activity's own onDestroy runs.
			webViewWidget.destroy(false);
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.getBackBtnId){//后退按钮
			finish();
		}
	}

	@Override
	public void onFullScreenShow() {
		// Only a visible header needs hiding; with no title it is already gone.
		if(!StringUtil.isEmpty(title)){
			findViewById(R.id.headLayoutId).setVisibility(View.GONE);
			findViewById(R.id.hori_line_1_id).setVisibility(View.GONE);
		}
	}

	@Override
	public void onFullScreenHidden() {
		if(!StringUtil.isEmpty(title)){
			findViewById(R.id.headLayoutId).setVisibility(View.VISIBLE);
			findViewById(R.id.hori_line_1_id).setVisibility(View.VISIBLE);
		}
	}
}
