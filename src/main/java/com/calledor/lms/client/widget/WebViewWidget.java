/*
 * Hosts a WebView with a centred loading indicator and loads pages in one of three ways: a local
 * URL as is, a remote page whose HTML is fetched first and injected, or a remote URL that the
 * WebView requests itself with merged headers and a built query string. openWebUrl resets the
 * isBeforeLoad and loaded flags, and the WebViewClient reads them to decide when the indicator
 * runs. Links followed inside the page reuse the headers from the last direct load. Full-screen
 * video swaps the WebView out of this layout for the player's view and notifies the listener.
 * Downloads need setLearnMateActivity to be called first, and destroy(true) rebuilds every child
 * from scratch.
 */
package com.calledor.lms.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.AsynDownloadTask;
import android.enhance.wzlong.communication.AsyncRequestTask;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.OpenIntentUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.CacheActivity;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi", "DefaultLocale"})
public class WebViewWidget extends RelativeLayout
{
	
	private WebView webView;
	private LoadingWidget loadingWidget;
	private OnFullScreenExchangeListener onFullScreenExchangeListener;
	private LearnMateActivity learnMateActivity;
	// Headers built by the last remote direct load in openWebUrl; shouldOverrideUrlLoading passes
	// them again so followed links keep them. Null until such a load happens.
	private Map<String,String> extraHeaders;
	// When true, openWebUrl fetches the HTML itself and has already started the indicator, so
	// onPageStarted does not start it again.
	private boolean isBeforeLoad;
	// Cleared by each openWebUrl call and set on the first finish or error, so later onPageStarted
	// calls for the same load, such as redirects or clicked links, leave the indicator off.
	private boolean loaded;
	// Only passed on to the plugin check that runs before a downloaded document is opened.
	private Handler mHandler;
	
    public WebViewWidget(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		layout(context);
	}
	
    public WebViewWidget(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		layout(context);
	}
	
	public WebViewWidget(Context context) 
	{
		super(context);
		layout(context);
	}
	
	// Builds the children and configures the WebView; called from each constructor and again by
	// destroy(true) after removeAllViews. The WebView is added first, so the loading widget draws
	// on top of it.
	private void layout(Context context)
	{
		webView = new WebView(context);
		LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webViewParams.addRule(CENTER_IN_PARENT);
		addView(webView, webViewParams);
		webView.setKeepScreenOn(true);
		
		loadingWidget = new LoadingWidget(context);
		loadingWidget.setMaxLoadDuration(20000);
		LayoutParams loadingWidgetParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingWidgetParams.addRule(CENTER_IN_PARENT);
		addView(loadingWidget, loadingWidgetParams);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page scripts reach a WebAppInterface as the global object "Android"; its one method
		// shows a toast.
		webView.addJavascriptInterface(new WebAppInterface(getContext()), "Android");
		webSettings.setBuiltInZoomControls(true);
		// 隐藏缩放按钮
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// With the app cache off and LOAD_NO_CACHE, every load goes to the network instead of
		// using stored copies.
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				// The indicator starts only for loads the WebView makes itself, and only until the
				// first finish or error.
				if (!isBeforeLoad && !loaded)
				{
					loadingWidget.start();
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) 
			{
				loaded = true;
				loadingWidget.stop();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			{
				loaded = true;
				loadingWidget.stop();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// Loading the URL again through loadUrl with extraHeaders keeps the custom headers
				// on navigation; returning true tells the WebView that the app handled the link.
				view.loadUrl(url, extraHeaders);
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Cancelling makes any certificate error fail the load instead of showing the
				// page.
				handler.cancel();
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient()
		{
			// The custom view currently shown in place of the WebView and its callback; both are
			// null when not in full screen.
			private View myView;   
		    private CustomViewCallback myCallback;
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) 
			{   
				// A show request that arrives while a custom view is held only ends the current
				// one and does not display the new view; the listener is still told full screen
				// began.
				if (myCallback != null) 
			    {      
			        myCallback.onCustomViewHidden();      
			        myCallback = null;     
			    } 
				else 
				{    
				    // The parent is this widget, so the custom view fills the space the WebView
				    // had.
				    ViewGroup parent = (ViewGroup) webView.getParent();   
				    parent.removeView(webView);    
					parent.addView(view);    
					myView = view;    
					myCallback = callback;   
				}
				if (onFullScreenExchangeListener != null)
				{
					onFullScreenExchangeListener.onFullScreenShow();
				}
			}
			
			@Override
			public void onHideCustomView()
			{
				// The player is told its view is hidden before the WebView is put back into the
				// parent that held the custom view.
				if (myCallback != null) 
			    {      
			        myCallback.onCustomViewHidden();      
			        myCallback = null;     
			    }  
				if (myView != null) 
				{    
				    ViewGroup parent = (ViewGroup) myView.getParent();   
				    parent.removeView(myView);    
					parent.addView(webView);    
					myView = null;   
				}
				if (onFullScreenExchangeListener != null)
				{
					onFullScreenExchangeListener.onFullScreenHidden();
				}
			}
		});
		
		webView.setDownloadListener(new DownloadListener() 
        {    
            @Override    
            public void onDownloadStart(final String url, String userAgent,    
                    String contentDisposition, String mimetype, long contentLength) 
            {
            	// Downloads are ignored until setLearnMateActivity has given an activity for the
            	// dialog and for opening the file.
            	if(learnMateActivity != null)
				{
            		final DataDownloadDialog dataDownloadDialog = new DataDownloadDialog(learnMateActivity, true);
					dataDownloadDialog.show();
					// The name is the last URL path segment, decoded and then cut to its last path
					// part by getName. If decoding yields "a/b.pdf", the saved name is "b.pdf", so
					// it stays in the temp folder; if decoding gives "." or "..", the raw segment
					// is used instead.
					String urlFileName = url.substring(url.lastIndexOf("/") + 1);
					String savedFileName = new File(StringUtil.decode(urlFileName)).getName();
					if(savedFileName.equals("..") || savedFileName.equals("."))
					{
						savedFileName = new File(urlFileName).getName();
					}
					// The task is registered with the dialog through addAsyncTask and runs on a
					// new SerialExecutor of its own.
					AsynDownloadTask asynDownloadTask = new AsynDownloadTask(url, null, null, LearnMateActivity.getFolderMainPath("temp") 
						+ savedFileName, true, new AsynDownloadTask.DownloadedCallBack() 
					{
						@Override
						public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) 
						{
							dataDownloadDialog.hide();
							try 
							{
								// The extension is the text after the last dot, lower-cased:
								// "Report.PDF" gives "pdf". A path with no dot gives the whole
								// lower-cased path, which falls through to the generic viewer.
								String extname = fileSavedPath.substring(fileSavedPath.lastIndexOf(".") + 1).toLowerCase();
								if(extname.equals("docx") || extname.equals("doc")|| extname.equals("docm")|| extname.equals("dotx")
										|| extname.equals("dotm")|| extname.equals("dot")
										|| extname.equals("xlsx") || extname.equals("xls") || extname.equals("xlsm") 
										|| extname.equals("xlsb") || extname.equals("xltx") || extname.equals("xltm")
										|| extname.equals("pptx") || extname.equals("pptm") || extname.equals("ppt") 
										|| extname.equals("potx")
										|| extname.equals("ppsx") || extname.equals("pot") || extname.equals("ppsm") 
										|| extname.equals("pps") || extname.equals("ppam") || extname.equals("ppa")
										|| extname.equals("pdf") || extname.equals("txt"))
								{
									// Office, PDF and text files first need the "doc" plugin check
									// to pass; if it fails, nothing is opened, though the file
									// stays saved.
									if(!CacheActivity.jurgeAllPluginInstalled(learnMateActivity, learnMateActivity.communication, mHandler, "doc"))
									{
										return;
									}
								}
								if(extname.equals("docx") || extname.equals("doc")|| extname.equals("docm")|| extname.equals("dotx")
										|| extname.equals("dotm")|| extname.equals("dot"))
								{
									// Each typed intent gets the package name from
									// OFFICE_OPEN_APP_PACKAGE_NAME in config, or an empty string
									// if it is not set.
									learnMateActivity.startActivity(OpenIntentUtil.getWordFileIntent(fileSavedPath, 
											 SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
								}
								else if(extname.equals("xlsx") || extname.equals("xls") || extname.equals("xlsm") 
										|| extname.equals("xlsb") || extname.equals("xltx") || extname.equals("xltm"))
								{
									learnMateActivity.startActivity(OpenIntentUtil.getExcelFileIntent(fileSavedPath, 
											 SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
								}
								else if(extname.equals("pptx") || extname.equals("pptm") || extname.equals("ppt") 
										|| extname.equals("potx")
										|| extname.equals("ppsx") || extname.equals("pot") || extname.equals("ppsm") 
										|| extname.equals("pps") || extname.equals("ppam") || extname.equals("ppa"))
								{
									learnMateActivity.startActivity(OpenIntentUtil.getPptFileIntent(fileSavedPath, 
											 SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
								}
								else if(extname.equals("pdf"))
								{
									learnMateActivity.startActivity(OpenIntentUtil.getPdfFileIntent(fileSavedPath, 
											 SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
								}
								else if(extname.equals("txt"))
								{
									learnMateActivity.startActivity(OpenIntentUtil.getTextFileIntent(fileSavedPath, 
											 SystemConfig.getSystemConfig("OFFICE_OPEN_APP_PACKAGE_NAME", ""), true));
								}
								else
								{
									// Any other type is offered to the system as ACTION_VIEW on
									// the file URI, without a MIME type.
									Intent mIntent = new Intent(Intent.ACTION_VIEW);
									mIntent.setData(Uri.fromFile(new File(fileSavedPath)));
									mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									learnMateActivity.startActivity(mIntent);
								}
							} 
							catch (Exception e) 
							{
								// Any exception while choosing or starting an activity, such as no
								// app able to open the file, is reported in a dialog.
								String errorMsg = StringUtil.getText(R.string.loadContentError);
								ShowText.showInDialog(errorMsg);
							}
						}
					});
					dataDownloadDialog.addAsyncTask(asynDownloadTask);
					asynDownloadTask.executeOnExecutor(new SerialExecutor());
				}
            }
		});
	}
	
	public void setOnFullScreenExchangeListener(OnFullScreenExchangeListener onFullScreenExchangeListener) 
	{
		this.onFullScreenExchangeListener = onFullScreenExchangeListener;
	}
	
	public void setLearnMateActivity(LearnMateActivity learnMateActivity)
	{
		this.learnMateActivity = learnMateActivity;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * 加载某个ＵＲＬ
	 * @param webUrl
	 * @param isBeforeLoad
	 * @param isLocal
	 * @param headerMap
	 * @param paramMap
	 */
	public final void openWebUrl(String webUrl, boolean isBeforeLoad, boolean isLocal, Map<String,String> headerMap, Map<String, Object> paramMap)
	{
		// Resetting both flags here is what lets the WebViewClient callbacks manage the indicator
		// for this new load.
		this.isBeforeLoad = isBeforeLoad;
		this.loaded = false;
		if(!isLocal)
		{
			if(!webUrl.startsWith("http://") && !webUrl.startsWith("https://"))
			{
				// Relative remote paths get the server main URL as a prefix. The cast requires the
				// widget's context to be a LearnMateActivity.
				webUrl = ((LearnMateActivity) getContext()).communication.getServerMainUrl() + webUrl;
			}
			// Only one trailing separator is removed: "page?" becomes "page", and "page?&" becomes
			// "page?".
			if(webUrl.endsWith("?") || webUrl.endsWith("&"))
			{
				webUrl = webUrl.substring(0, webUrl.length() - 1);
			}
			// When a cookie is set in config, session cookies are cleared and that cookie is set
			// for this URL; sync then writes the cookie store before the load starts.
			CookieSyncManager.createInstance(BaseApplication.getAppContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			String cookieValue = SystemConfig.getCookieValue();
			if(!StringUtil.isEmpty(cookieValue))
			{
				cookieManager.removeSessionCookie();
				cookieManager.setCookie(webUrl, cookieValue);
			}
			CookieSyncManager.getInstance().sync();
		}
		// Fetch mode: the HTML is requested with headerMap and paramMap and shown with loadData.
		// The indicator stops on success, error or cancel, and an empty response leaves the
		// current page in place.
		if(isBeforeLoad && !isLocal)
		{
			loadingWidget.start();
			new AsyncRequestTask<String>(new MyCallBack<String>() 
			{
				@Override
				public void onCall(String data) 
				{
					loadingWidget.stop();
					if(!StringUtil.isEmpty(data))
					{
						webView.loadData(data, "text/html; charset=UTF-8", null);
					}
				}
				
				@Override
				public void onError(Throwable t)
				{
					loadingWidget.stop();
					super.onError(t);
				};
				
				@Override
				public void onCanceled(String msg)
				{
					loadingWidget.stop();
					super.onCanceled(msg);
				};
			}, String.class, webUrl, headerMap, paramMap, true).execute();
		}
		else if(isLocal)
		{
			// Local URLs load with no headers, cookie handling or query parameters.
			webView.loadUrl(webUrl);
		}
		else
		{
			extraHeaders = new LinkedHashMap<String,String>();
			// The config header template is JSON; the quoted placeholder "${user_info}", quotes
			// included, is replaced by the login header info before parsing. A parse failure is
			// logged and the config headers are skipped.
			String requestHeaderStr = SystemConfig.getSystemConfig("REQUEST_HEADER_INFO", "");
			requestHeaderStr = requestHeaderStr.replace("\"${user_info}\"", BaseApplication.getAppContext().getUserLoginHeadInfo());
			Map<String, Object> requestHeaderInfoMap = null;
			try 
			{
				requestHeaderInfoMap = (Map<String, Object>) JsonUtil.jsonToMap(requestHeaderStr);
			} 
			catch (Exception e) 
			{
				LogUtil.e(e, "Json parse failred.\n");
			}
			if(!MapUtil.isEmpty(requestHeaderInfoMap))
			{
				Set<String> requestHeaderNameSet = requestHeaderInfoMap.keySet();
				for(String requestHeaderName : requestHeaderNameSet)
				{
					extraHeaders.put(requestHeaderName, requestHeaderInfoMap.get(requestHeaderName).toString());
				}
			}
			// Caller headers are added after the config headers, so a caller value replaces a
			// config value with the same name.
			if(!MapUtil.isEmpty(headerMap))
			{
				extraHeaders.putAll(headerMap);
			}
			// Parameters join with "?" or "&" depending on whether the URL already has "?". For
			// example, "list?x=1" with {id:[3,4], q:null} becomes "list?x=1&id=3&id=4&q=". Values
			// are appended as their toString text without encoding.
			StringBuffer webUrlBuff = new StringBuffer(webUrl);
			if(!MapUtil.isEmpty(paramMap))
			{
				webUrlBuff.append(webUrl.indexOf("?") == -1 ? "?" : "&");
				for(Iterator<String> iterator = paramMap.keySet().iterator(); iterator.hasNext();)
				{
					String paramKey = iterator.next();
					Object paramVal = paramMap.get(paramKey);
					// Arrays and collections repeat the key once for each element; arrays become
					// lists first through ListUtil.arrayToList.
					if(paramVal != null && (paramVal.getClass().isArray() || paramVal instanceof Collection<?>))
					{
						if(paramVal instanceof Collection<?>)
						{
							paramVal = (Collection<?>) paramVal;
						}
						else
						{
							paramVal = ListUtil.arrayToList(paramVal);
						}
						for(Iterator<?> it = ((Collection<?>)paramVal).iterator(); it.hasNext();)
						{
							Object paramSingleVal = it.next();
							webUrlBuff.append(paramKey).append("=").append(paramSingleVal == null ? "" : paramSingleVal);
							if(it.hasNext())
							{
								webUrlBuff.append("&");
							}
						}
					}
					else
					{
						webUrlBuff.append(paramKey).append("=").append(paramVal == null ? "" : paramVal);
					}
					if(iterator.hasNext())
					{
						webUrlBuff.append("&");
					}
				}
			}
			webView.loadUrl(webUrlBuff.toString(), extraHeaders);
		}
	}
	
    // Page scripts reach an instance of this class as "Android"; showToast passes its text to
    // ShowText.showToast.
    public static final class WebAppInterface 
    {
        public Context mContext;
        
        public WebAppInterface(Context c) {
            mContext = c;
        }
        
        public void showToast(String toast) 
        {
        	ShowText.showToast(toast);
        }
    }
	
	// Told when the full-screen custom view is shown and when it is hidden, so the host can adjust
	// around it.
	public interface OnFullScreenExchangeListener
	{
		public void onFullScreenShow();
		public void onFullScreenHidden();
	}
	
	// Stops the indicator and destroys the WebView. With needReloadAgain, every child is removed
	// and layout builds a fresh, configured WebView so the widget can load again. The listener,
	// activity, handler and extraHeaders fields keep their values, and any exception is swallowed.
	public void destroy(boolean needReloadAgain)
	{
		try{
			if (loadingWidget!=null) {
				loadingWidget.stop();
			}
			if(webView!=null){
				webView.destroy();
			}
			if(needReloadAgain)
			{
				removeAllViews();
				layout(getContext());
			}
		}catch (Throwable e) {
			// 忽略销毁时的异常
		}
	}
	
	// Reloads the current page through the WebView without going through openWebUrl, so the flags,
	// cookies and headers built there are not refreshed.
	public void reload()
	{
		try {
			if(webView!=null) webView.reload();
		} catch (Throwable e) {
			// 忽略重新加载时的异常
		}
	}
}
