/*
 * Shows one learning resource and lets the user comment on it, collect it and cache it. onCreate
 * builds a stub from the intent's id, name and type, sets up the views, player and controller
 * popup, then asks the server for the full resource. The reply picks the viewer by type: a
 * MediaPlayer on a SurfaceView, a downloaded PDFView, a decoded bitmap, a WebViewWidget, or a
 * button that hands the file to an outside app. One Handler carries the once-a-second playback
 * tick from a Timer and the delayed hiding of the controller. Fullscreen states are undone by the
 * back key before the activity closes.
 */
package com.calledor.lms.client.activity.resourse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.utils.FileUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.calledor.lms.client.AndroidBug5497Workaround;
import com.calledor.lms.client.ExecuteActionAble;
import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.enhance.AsynDownloadTask;
import com.calledor.lms.client.entity.CacheInfo;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.resourse.Resource;
import com.calledor.lms.client.service.CacheService;
import com.calledor.lms.client.widget.LinearLayoutController;
import com.calledor.lms.client.widget.LoadingWidget;
import com.calledor.lms.client.widget.WebViewWidget;
import com.calledor.lms.client.widget.resourse.ResCommentListWidget;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * The activity is the click listener for every button, the receiver of messages from the comment
 * list through executeAction, and the page listener of the PDF viewer.
 */
@SuppressLint({ "InlinedApi", "SimpleDateFormat", "ClickableViewAccessibility", "InflateParams", "HandlerLeak", "DefaultLocale" })
public class ResourcePlayActivity extends LearnMateActivity implements View.OnClickListener, ExecuteActionAble, OnPageChangeListener,OnPageScrollListener {
	
	// Pixel sizes are computed once through BaseApplication.getWidth. 240 is the normal height of
	// the web, document and picture panels, 180 is the portrait video height, and 30 is the
	// controller popup's height and also its upward offset.
	private final int dp_240 = BaseApplication.getWidth(240);
	private final int dp_180 = BaseApplication.getWidth(180);
	private final int dp_30 = BaseApplication.getWidth(30);
	
	//视频播放相关变量--------------begin
	private static final int HIDDEN_TIME = 5 * 1000;//5 seconds
	
	// Holds the video surface, the preview image and the play overlay. Its layout height is
	// swapped in onConfigurationChanged.
	private RelativeLayout videoSurfaceLayout = null;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	// Set to null whenever the player is released; initMediaPlayer creates it again. Every path
	// that uses it must allow for it being absent after the surface was destroyed or the activity
	// was torn down.
	private MediaPlayer mediaPlayer = null;
	private ImageView previewImageView = null;
	// The large play overlay. It is disabled until onPrepared runs. While it is visible, touches
	// on the surface do not toggle the controller.
	private ImageView mainPlayImageView = null;
	// Spinner shown over the video while playback is on but the position has not moved since the
	// previous tick.
	private LoadingWidget videoLoadingWidget;
	
	// When true, the next surfaceDestroyed pauses the player instead of releasing it.
	// surfaceCreated clears the flag again, so it lasts for one surface cycle. It is set by the
	// ENTER_COMMENT message.
	private boolean notReleaseMediaPlayer;
	
	// Inflated from video_controll and shown inside popupWindow. It owns the play, fullscreen,
	// seek and time views.
	private View controllerView;
	private PopupWindow popupWindow;
	private ImageButton controllPlayImageButton;
	private ImageButton controllFullscreenImageButton;
	private SeekBar seekBar;
	private TextView controllPlayTimeTextView;
	private TextView controllTotalTimeTextView;
	
	// Posted with a HIDDEN_TIME delay after the controller is shown. Because it calls the toggle,
	// it dismisses a popup that is still open. Dismissing, seek dragging and onDestroy remove it.
	private Runnable showOrHiddenControllerRunnable = new Runnable() {
		
		@Override
		public void run() {
			showOrHiddenController();
		}
	};
	
	// Created in onPrepared to drive the progress tick. It is cancelled when the surface is
	// destroyed without keeping the player, and in onDestroy.
	private Timer timer = null;
	// Message code for the progress tick that the timer sends to handler.
	private static final int WHAT = 0;
	// Playback position from the last tick in which it changed. The tick compares it with the
	// current position to detect a stall.
	private int lastPosition = 0;
	//视频播放相关变量--------------end
	
	private DataDownloadDialog dataDownloadDialog;
	
	private ImageButton getBackBtn;
	private ImageButton downloadBtn;
	private TextView headTextView;
	// Starts as a stub filled from the intent. The server reply replaces it, and from then on it
	// also carries the URL, comment id, download and collect flags.
	private Resource resource;
	
	//文件播放相关变量--------------begin
	private FrameLayout fileLayout;
	private ImageButton filePlayImageView;
	private LoadingWidget fileLoadingWidget;
	//文件播放相关变量--------------end
	
	//文档播放相关变量--------------begin
	private FrameLayout documentLayout;
	private PDFView documentView;
	private LoadingWidget documentLoadingWidget;
	//文档播放相关变量--------------end
	
	private TextView docPageNumberView;
	
	//js播放相关变量--------------begin
	private FrameLayout webViewLayout;
	private WebViewWidget webViewWidget;
	private ImageButton webViewFullscreenBtn;
	//js播放相关变量--------------end
	
	//图片播放相关变量--------------begin
	private FrameLayout pictureLayout;
	private ImageButton pictureFullscreenBtn;
	private ImageView pictureImageView;
	private LoadingWidget pictureLoadingWidget;
	private ImageButton documentFullscreenBtn;
	//图片播放相关变量--------------end
	
	private RelativeLayout headLayout;
	
	private RelativeLayout resourceCommentLayout;
	private LinearLayoutController linearLayoutController;
	
	private ImageButton resourceCommentInput;
    private TextView resourceCommentMsgCnt;
    private ImageButton resourceCommentCollect;
    private ImageButton resourceCommentCache;
    
    private RelativeLayout commentWindowLayout;
    private LinearLayout commentContentLayout;
    private EditText commentEditText;
    private ImageButton commentCommitBtn;
    
    // Codes for the first argument of executeAction: SET_COMMNET_COUNT comes with a count string,
    // and ENTER_COMMENT keeps the player alive across the next surface loss.
    public static final int SET_COMMNET_COUNT = 1;
    public static final int ENTER_COMMENT = 2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_player);
		AndroidBug5497Workaround.assistActivity(this);
		
		// A missing ENTITY_ID extra gives id 0. The type read here decides which panel initView
		// makes visible, before the server has replied.
		resource = new Resource();
		resource.setId(getIntent().getLongExtra("ENTITY_ID", 0));
		resource.setName(getIntent().getStringExtra("ENTITY_NAME"));
		resource.setType(getIntent().getStringExtra("ENTITY_TYPE"));
		
		// initView must come first, because the player's listeners and initController's buttons
		// are used by the surface callbacks that initView registers. The stub resource must exist
		// before initView, which reads its name and type.
		initView();
		initMediaPlayer();
		initController();
		
		// The server request is registered with the dialog. Each of the callback's outcomes
		// (reply, error, cancel) closes the dialog if it is still showing.
		dataDownloadDialog = new DataDownloadDialog(this, true);
		dataDownloadDialog.show();
		
		dataDownloadDialog.addAsyncTask(this.communication.enterResourseModule(new MyCallBack<Resource>() {

			@Override
			public void onCall(Resource result) {
				// The reply replaces the stub. Its type picks the viewer, but panel visibility was
				// already fixed from the intent's type.
				resource = result;
				
				// Only an allowdownload value of exactly 1 reveals the cache button; initView
				// hides it.
				if(resource.getAllowdownload() == 1){//可以下载
					resourceCommentCache.setVisibility(View.VISIBLE);
				}
				
				if(resource.isHasCollected()){//已收藏
					resourceCommentCollect.setBackgroundResource(R.drawable.res_collectselected_btn);
					((TextView) findViewById(R.id.resourceCommentCollectTextViewId)).setText(R.string.collected);
				}
				
				if("VIDEO".equals(resource.getType()) || "AUDIO".equals(resource.getType())){
					try {
						mainPlayImageView.setEnabled(false);
						// The player can be null here if the surface was destroyed and released it
						// before the reply arrived.
						if (mediaPlayer == null)
							initMediaPlayer();
						mediaPlayer.setDataSource(resource.getUrl());
						
						if (!StringUtil.isEmpty(resource.getImageUrl())) {
							// The preview image is stored under the folder path for
							// "resourse/<id>" plus the image URL's last segment. For id 7 and
							// "/img/cover.png", that is the folder returned for "resourse/7"
							// followed by "cover.png".
							String fileSavedPath = new StringBuffer(
									LearnMateActivity.getFolderMainPath("resourse"+File.separator+resource.getId()))
									.append(resource.getImageUrl().substring(resource.getImageUrl().lastIndexOf("/")+1)).toString();
									
							// An image URL without an http or https scheme is treated as relative
							// and prefixed with the server's main URL. With "/img/cover.png", the
							// download goes to getServerMainUrl() + "/img/cover.png".
							AsynDownloadTask asynDownloadTask = new AsynDownloadTask(
									(resource.getImageUrl().startsWith("http://") || resource.getImageUrl().startsWith("https://")) ? resource.getImageUrl() : 
										(communication.getServerMainUrl()+resource.getImageUrl()),
									null, null, fileSavedPath, true, new AsynDownloadTask.DownloadedCallBack() {
										
										@Override
										public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
											// An empty saved path leaves the preview unchanged.
											if (!StringUtil.isEmpty(fileSavedPath)) {
												previewImageView.setImageBitmap(BitmapFactory.decodeFile(fileSavedPath));
											}
										}
									});
							
							asynDownloadTask.executeOnExecutor(new SerialExecutor(), new Integer[0]);
						}else if("AUDIO".equals(resource.getType())){
							previewImageView.setBackgroundResource(R.drawable.audio_bg);
						}
						
						// prepareAsync() returns at once. onPrepared enables the play button and
						// starts the timer. If the source cannot be set, an error is shown and the
						// play button stays disabled.
						mediaPlayer.prepareAsync();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						ShowText.showInDialog(StringUtil.getText(R.string.loadContentError));
					} catch (IOException e) {
						e.printStackTrace();
						ShowText.showInDialog(StringUtil.getText(R.string.loadContentError));
					}
				}else if("OFFICE".equals(resource.getType()) || "PDF".equals(resource.getType())){//文档
					// Documents are downloaded first. The base callback stops the document
					// spinner, then the file is opened in the PDF viewer.
					loadResourceFile(documentLoadingWidget, null, new FileDownloadCallBack() {
						
						@Override
						public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
							super.onCompleted(downloadCode, downloadUrl, fileSavedPath);
							
							try {
								documentFullscreenBtn.setVisibility(View.VISIBLE);
								
								docPageNumberView.setVisibility(View.VISIBLE);
								
								documentView.setVisibility(View.VISIBLE);
								// Vertical swiping, starting at page 0. The activity receives page
								// changes, and those keep docPageNumberView current.
								documentView.fromFile(new File(fileSavedPath)).enableSwipe(true)
									.swipeHorizontal(false).defaultPage(0).onPageChange(ResourcePlayActivity.this)
									.onPageScroll(ResourcePlayActivity.this).load();
							} catch (Exception e) {
								// Any failure while opening the file ends in the generic load
								// error dialog.
								String errorMsg = StringUtil.getText(R.string.loadContentError);
								ShowText.showInDialog(errorMsg);
							}
						}
					});
				}else if("IMAGE".equals(resource.getType())){//图片
					// Images are downloaded with the picture spinner and decoded at full size.
					loadResourceFile(pictureLoadingWidget, null, new FileDownloadCallBack() {
						
						@Override
						public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
							super.onCompleted(downloadCode, downloadUrl, fileSavedPath);
							
							try {
								pictureImageView.setImageBitmap(BitmapFactory.decodeFile(fileSavedPath));
							} catch (OutOfMemoryError e) {
								// After an OutOfMemoryError, the file is read for its dimensions
								// only. IntentUtil.computeSampleSize then picks a sample size for
								// a budget of 700*700 pixels, and the decode is retried with that
								// reduction.
								BitmapFactory.Options opts = new BitmapFactory.Options();
							    opts.inJustDecodeBounds = true;
							    BitmapFactory.decodeFile(fileSavedPath,opts);
							    opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1, 700 * 700);
							    opts.inJustDecodeBounds = false;
							    pictureImageView.setImageBitmap(BitmapFactory.decodeFile(fileSavedPath,opts));
							}
						}
					});
				}else if("FLASH".equals(resource.getType()) || "WEBFILE".equals(resource.getType())
						|| "AICC".equals(resource.getType()) || "SCORM".equals(resource.getType())){//js,FLASH/WEBFILE/AICC/SCORM
					// Web-based types are opened directly from the resource URL without a download
					// step.
					webViewWidget.openWebUrl(resource.getUrl(), true, false, null, null);
				}
				
				// The dialog is closed once a viewer has been chosen. File downloads started above
				// keep running behind their own spinners.
				if(dataDownloadDialog != null && dataDownloadDialog.isShowing())
					dataDownloadDialog.cancel();
				
				// The comment list is loaded into the controller under the resource's comment id.
				// onResume and a posted comment refresh it through its first child.
				linearLayoutController.show(new ResCommentListWidget(linearLayoutController, resource.getCommentId()), null);
			}
			
			// The dialog is closed before the default error handling runs, so the error does not
			// stay hidden behind the spinner.
			public void onError(Throwable t){
				if(dataDownloadDialog != null && dataDownloadDialog.isShowing())
					dataDownloadDialog.cancel();
				
				super.onError(t);
			}

			public void onCanceled(String entityName) {
				if(dataDownloadDialog != null && dataDownloadDialog.isShowing())
					dataDownloadDialog.cancel();
				super.onCanceled(entityName);
			}
		}, resource.getId()));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On the first resume the list is still empty and nothing is refreshed. Later resumes,
		// such as returning from an outside viewer, make the first child reload.
		if(linearLayoutController != null && linearLayoutController.getChildCount() > 0)
			((ExecuteActionAble)linearLayoutController.getChildAt(0)).executeAction();
	}

	private String formatTime(long time) {
		// Only minutes and seconds are shown, so times of an hour or more wrap. For example,
		// 3,900,000 ms prints "05:00". The Date is formatted in UTC.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(time));
	}
	
	private void initController(){
		// Inflated without a parent because it is displayed only through the popup.
		controllerView = LayoutInflater.from(this).inflate(R.layout.video_controll, null, false);
		// Full width and dp_30 high. The popup is focusable, so it takes touches while shown.
		popupWindow = new PopupWindow(controllerView, ViewGroup.LayoutParams.MATCH_PARENT, dp_30, true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Whatever way the popup closes, a pending auto-hide is dropped, so a stale
				// runnable cannot reopen it later.
				handler.removeCallbacks(showOrHiddenControllerRunnable);
			}
		});
		
		controllPlayImageButton = (ImageButton)controllerView.findViewById(R.id.controllPlayImageButtonId);
		controllFullscreenImageButton = (ImageButton)controllerView.findViewById(R.id.controllFullscreenImageButtonId);
		seekBar = (SeekBar)controllerView.findViewById(R.id.controllSeekbarId);
		controllPlayTimeTextView = (TextView)controllerView.findViewById(R.id.controllPlayTimeTextViewId);
		controllTotalTimeTextView = (TextView)controllerView.findViewById(R.id.controllTotalTimeTextViewId);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Auto-hide is suspended while the user drags the thumb and rearmed for a fresh
				// HIDDEN_TIME when the drag ends.
				handler.postDelayed(showOrHiddenControllerRunnable,HIDDEN_TIME);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeCallbacks(showOrHiddenControllerRunnable);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Maps the 0–100 bar to milliseconds, multiplying before dividing so integer
					// division does not lose precision. With a 200,000 ms duration, progress 25
					// seeks to 50,000 ms. Progress set by the tick has fromUser false and causes
					// no seek.
					int playtime = (mediaPlayer.getDuration() * progress) / 100;
					mediaPlayer.seekTo(playtime);
				}
			}
		});
		
		controllPlayImageButton.setOnClickListener(this);
		controllFullscreenImageButton.setOnClickListener(this);
	}
	
	private void showOrHiddenController() {
		// Toggles the controller popup.
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			// showAsDropDown puts the popup below the video layout. The -dp_30 offset lifts it by
			// its own height so it covers the bottom strip of the video. A new hide is scheduled
			// after each showing.
			popupWindow.showAsDropDown(videoSurfaceLayout, 0, -dp_30);
			handler.postDelayed(showOrHiddenControllerRunnable,HIDDEN_TIME);
		}
	}
	
	private void initMediaPlayer(){
		// A new player is made only when none exists. The listeners below are reattached on every
		// call, including the call that rebuilds the player after a release.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setLooping(false);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Runs once preparation finishes. It shows the total length, enables the play
				// overlay and starts a timer whose first tick is immediate and then repeats every
				// 1000 ms.
				controllTotalTimeTextView.setText(formatTime(mediaPlayer.getDuration()));
				mainPlayImageView.setEnabled(true);
				timer = new Timer();
				timer.schedule(new TimerTask() {
		            @Override
		            public void run() {
		                // The timer thread only sends a message; handler then updates the views on
		                // the thread that created it.
		                handler.sendEmptyMessage(WHAT);
		            }
		        }, 0, 1000);
			}
		});
		
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

		    @Override
		    public void onBufferingUpdate(MediaPlayer mp, int percent) {
		        // The buffered percentage uses the same 0–100 scale as the main progress, so it
		        // can go straight into the secondary progress.
		        seekBar.setSecondaryProgress(percent);
		    }
		    
		});
		
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

		    @Override
		    public boolean onError(MediaPlayer mp, int what, int extra) {
		        // The player is reset and the play overlay disabled. Returning false lets
		        // MediaPlayer go on to call the completion listener.
		        mp.reset();
		        mainPlayImageView.setEnabled(false);
		        ShowText.showInDialog(StringUtil.getText(R.string.loadContentError));
		        return false;
		    }
		});
		
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the player rewinds to the start and the preview and overlay
				// return, so a tap replays from the beginning. A running spinner is stopped
				// because playback is over.
				mp.seekTo(0);
				
				previewImageView.setVisibility(View.VISIBLE);
				mainPlayImageView.setVisibility(View.VISIBLE);
				
				if(videoLoadingWidget.isRunning())
					videoLoadingWidget.stop();
			}
		});
	}
	
	private void initView(){
		headLayout = (RelativeLayout)findViewById(R.id.headLayoutId);
		
		getBackBtn = (ImageButton)findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		
		headTextView = (TextView)findViewById(R.id.headTextViewId);
		headTextView.setText(resource.getName());
		
		videoSurfaceLayout = (RelativeLayout)findViewById(R.id.videoSurfaceLayoutId);
		// Panel visibility comes from the intent's type. Exactly one panel shows for the types
		// handled here, and none for an unknown type.
		videoSurfaceLayout.setVisibility("VIDEO".equals(resource.getType()) || "AUDIO".equals(resource.getType()) ? View.VISIBLE : View.GONE);
		
		previewImageView = (ImageView)findViewById(R.id.previewImageViewId);
		
		mainPlayImageView = (ImageView)findViewById(R.id.mainPlayImageViewId);
		mainPlayImageView.setOnClickListener(this);
		
		videoLoadingWidget = (LoadingWidget)findViewById(R.id.videoLoadingWidgetId);
		
		surfaceView = (SurfaceView)findViewById(R.id.videoSurfaceViewId);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// There are two modes. If the comment screen flagged the player to be kept,
				// playback is only paused and the play state is shown. Otherwise the player is
				// stopped, released and nulled, and the timer is cancelled.
				if (mediaPlayer != null) {
					if(notReleaseMediaPlayer){
						if(mediaPlayer.isPlaying()){
							mediaPlayer.pause();
							mainPlayImageView.setVisibility(View.VISIBLE);
							controllPlayImageButton.setBackgroundResource(R.drawable.video_play_ico);
							((TextView) controllerView.findViewById(R.id.controllPlayTextViewId)).setText(R.string.play);
						}
					}else{
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						if(timer != null)
							timer.cancel();
						// After a release the preview and overlay return, matching the state of a
						// player that has not started.
						previewImageView.setVisibility(View.VISIBLE);
						mainPlayImageView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// A player is rebuilt only after a release and only once the server has supplied a
				// URL. On the first surface creation the URL is usually still unknown, and the
				// onCreate callback prepares the player instead.
				if (mediaPlayer == null && resource.getUrl() != null) {
					initMediaPlayer();
					try {
						mainPlayImageView.setEnabled(false);
						mediaPlayer.setDataSource(resource.getUrl());
						mediaPlayer.prepareAsync();
					} catch (IOException e) {
						ShowText.showInDialog(StringUtil.getText(R.string.loadContentError));
					}
				}
				
				if (mediaPlayer != null) {
					// The keep-player flag lasts for one destroy/create cycle, so it is cleared as
					// soon as the surface comes back.
					if(notReleaseMediaPlayer){
						notReleaseMediaPlayer = false;
					}
					
					// The display must be attached again on every new surface, whether the player
					// was kept or rebuilt.
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.setScreenOnWhilePlaying(true);
					surfaceHolder.setKeepScreenOn(true);
				}
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}
		});
		
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles the controller, and only after playback has hidden the
				// overlay. Returning true consumes every touch event on the surface.
				switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN:
					if(mainPlayImageView.getVisibility() == View.GONE){
						showOrHiddenController();
					}
					
					break;
				}
				
				return true; 
			}
		});
		
		fileLayout = (FrameLayout)findViewById(R.id.fileLayoutId);
		// The OTHER type gets the launch panel, whose button downloads the file and opens it
		// outside the app.
		fileLayout.setVisibility("OTHER".equals(resource.getType()) ? View.VISIBLE : View.GONE);
		
		filePlayImageView = (ImageButton)findViewById(R.id.filePlayImageViewId);
		filePlayImageView.setOnClickListener(this);
		
		fileLoadingWidget = (LoadingWidget)findViewById(R.id.fileLoadingWidgetId);
		
		documentLayout = (FrameLayout)findViewById(R.id.documentLayoutId);
		documentLayout.setVisibility("OFFICE".equals(resource.getType()) || "PDF".equals(resource.getType()) ? View.VISIBLE : View.GONE);
		
		documentView = (PDFView)findViewById(R.id.documentViewId);
		
		documentFullscreenBtn = (ImageButton)findViewById(R.id.docFullscreenBtnId);
		documentFullscreenBtn.setOnClickListener(this);
		
		documentLoadingWidget = (LoadingWidget)findViewById(R.id.documentLoadingWidgetId);
		
		docPageNumberView = (TextView)findViewById(R.id.docPageNumberViewId);
		
		webViewLayout = (FrameLayout)findViewById(R.id.webViewLayoutId);
		webViewLayout.setVisibility("FLASH".equals(resource.getType()) || "WEBFILE".equals(resource.getType())
				|| "AICC".equals(resource.getType()) || "SCORM".equals(resource.getType()) ? View.VISIBLE : View.GONE);
		
		webViewWidget = (WebViewWidget)findViewById(R.id.webViewWidgetId);
		
		webViewFullscreenBtn = (ImageButton)findViewById(R.id.webViewFullscreenBtnId);
		webViewFullscreenBtn.setOnClickListener(this);
		
		pictureLayout = (FrameLayout)findViewById(R.id.pictureLayoutId);
		pictureLayout.setVisibility("IMAGE".equals(resource.getType()) ? View.VISIBLE : View.GONE);
		
		pictureFullscreenBtn = (ImageButton)findViewById(R.id.pictureFullscreenBtnId);
		pictureFullscreenBtn.setOnClickListener(this);
		
		pictureImageView = (ImageView)findViewById(R.id.pictureImageViewId);
		
		pictureLoadingWidget = (LoadingWidget)findViewById(R.id.pictureLoadingWidgetId);
		
		resourceCommentLayout = (RelativeLayout)findViewById(R.id.resourceCommentLayoutId);
		
		linearLayoutController = (LinearLayoutController)findViewById(R.id.linearLayoutControllerId);
		
		resourceCommentInput = (ImageButton)findViewById(R.id.resourceCommentInputId);
		resourceCommentInput.setOnClickListener(this);
		
		resourceCommentMsgCnt = (TextView)findViewById(R.id.resourceCommentMsgCntId);
		
		resourceCommentCollect = (ImageButton)findViewById(R.id.resourceCommentCollectId);
		resourceCommentCollect.setOnClickListener(this);
		
		resourceCommentCache = (ImageButton)findViewById(R.id.resourceCommentCacheId);
		resourceCommentCache.setOnClickListener(this);
		// Hidden until the server reply reports that downloads are allowed.
		resourceCommentCache.setVisibility(View.GONE);
		
		commentWindowLayout = (RelativeLayout)findViewById(R.id.commentWindowLayoutId);
		commentWindowLayout.setOnClickListener(this);
		
		commentContentLayout = (LinearLayout)findViewById(R.id.commentContentLayoutId);
		commentEditText = (EditText)findViewById(R.id.commentEditTextId);
		
		commentCommitBtn = (ImageButton)findViewById(R.id.commentCommitBtnId);
		commentCommitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The overlay starts playback. Audio keeps the preview image visible because there is no
		// video frame to show.
		if(v == mainPlayImageView){
			previewImageView.setVisibility("AUDIO".equals(resource.getType()) ? 
					View.VISIBLE : View.GONE);
			mainPlayImageView.setVisibility(View.GONE);
			mediaPlayer.start();
			controllPlayImageButton.setBackgroundResource(R.drawable.video_pause_ico);
			((TextView) controllerView.findViewById(R.id.controllPlayTextViewId)).setText(R.string.pause);
		} else if(v == getBackBtn){
			hiddenKeyboard();
			finish();
		} else if(v == downloadBtn){
			String savedPath = LearnMateActivity.getFolderMainPath(new StringBuffer()
					.append("cache").append(File.separator)
					.append(2).append("_").append(resource.getId()).toString());
			
			String downloadUrl = resource.getUrl();
			if("OFFICE".equals(resource.getType()) && !StringUtil.isEmpty(resource.getPdfUrl())){
				downloadUrl = resource.getPdfUrl();
			}
			
			CacheInfo cacheInfo = new CacheInfo(2, resource.getType(), resource.getName(),
					downloadUrl, new StringBuilder(String.valueOf(savedPath)).append(StringUtil
							.decode(downloadUrl.substring(downloadUrl.lastIndexOf("/")+1))).toString());
			
			CacheService.cacheResourseFile(this, cacheInfo, true);
		} else if(v == controllPlayImageButton){
			// The controller's button flips between pause and play. Each direction updates its
			// icon and label so they show the action the next tap will take.
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				controllPlayImageButton.setBackgroundResource(R.drawable.video_play_ico);
				((TextView) controllerView.findViewById(R.id.controllPlayTextViewId)).setText(R.string.play);
			} else {
				// Starting from the controller also hides the overlay, which would otherwise block
				// touch toggling on the surface.
				mainPlayImageView.setVisibility(View.GONE);
				mediaPlayer.start();
				controllPlayImageButton.setBackgroundResource(R.drawable.video_pause_ico);
				((TextView) controllerView.findViewById(R.id.controllPlayTextViewId)).setText(R.string.pause);
			}
		} else if(v == controllFullscreenImageButton){
			// The popup is closed and its auto-hide dropped before rotating. The layout change
			// then happens in onConfigurationChanged.
			popupWindow.dismiss();
		
			handler.removeCallbacks(showOrHiddenControllerRunnable);
			
			// Only a requested orientation of exactly landscape or portrait is flipped. Any other
			// requested value leaves the orientation as it is.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if(v == filePlayImageView){
			// The launch button is hidden behind the file spinner during the download. The base
			// callback shows it again when the download ends, fails or stops.
			loadResourceFile(fileLoadingWidget, filePlayImageView, new FileDownloadCallBack() {
				
				public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
					super.onCompleted(downloadCode, downloadUrl, fileSavedPath);

					try {
						Intent mIntent = new Intent(Intent.ACTION_VIEW);
						// The type, read off the file's extension, lets a viewer of that kind take the file.
						mIntent.setDataAndType(Uri.fromFile(new File(fileSavedPath)), MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileSavedPath.substring(fileSavedPath.lastIndexOf('.') + 1).toLowerCase()));
						// CLEAR_TOP is added to the viewer intent. Any failure, such as no app for
						// the type, shows the generic load error.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
					} catch (Exception e) {
						String errorMsg = StringUtil.getText(R.string.loadContentError);
						ShowText.showInDialog(errorMsg);
					}
				}
			});
		} else if(v == webViewFullscreenBtn){
			// The button's tag records the state: null or false means normal, true means
			// fullscreen. Fullscreen hides the header and comment area and gives the panel the
			// full height. Leaving fullscreen restores dp_240 and both areas.
			ViewGroup.LayoutParams lp = webViewLayout.getLayoutParams();
			if(webViewFullscreenBtn.getTag() != null
					&& (Boolean)webViewFullscreenBtn.getTag()){
				headLayout.setVisibility(View.VISIBLE);
				resourceCommentLayout.setVisibility(View.VISIBLE);
				
				lp.height = dp_240;
				
				webViewFullscreenBtn.setTag(false);
				webViewFullscreenBtn.setBackgroundResource(R.drawable.max_screen);
				((TextView) findViewById(R.id.webViewFullscreenTextViewId)).setText(R.string.fullscreen);
			}else{
				headLayout.setVisibility(View.GONE);
				resourceCommentLayout.setVisibility(View.GONE);
				
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				
				webViewFullscreenBtn.setTag(true);
				webViewFullscreenBtn.setBackgroundResource(R.drawable.min_screen);
				((TextView) findViewById(R.id.webViewFullscreenTextViewId)).setText(R.string.exitFullscreen);
			}
			webViewLayout.setLayoutParams(lp);
		} else if(v == documentFullscreenBtn){
			// Same toggle as the web panel, applied to the document panel and its own tag.
			ViewGroup.LayoutParams lp = documentLayout.getLayoutParams();
			if(documentFullscreenBtn.getTag() != null
					&& (Boolean)documentFullscreenBtn.getTag()){
				headLayout.setVisibility(View.VISIBLE);
				resourceCommentLayout.setVisibility(View.VISIBLE);
				
				lp.height = dp_240;
				
				documentFullscreenBtn.setTag(false);
				documentFullscreenBtn.setBackgroundResource(R.drawable.max_screen);
				((TextView) findViewById(R.id.docFullscreenTextViewId)).setText(R.string.fullscreen);
			}else{
				headLayout.setVisibility(View.GONE);
				resourceCommentLayout.setVisibility(View.GONE);
				
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				
				documentFullscreenBtn.setTag(true);
				documentFullscreenBtn.setBackgroundResource(R.drawable.min_screen);
				((TextView) findViewById(R.id.docFullscreenTextViewId)).setText(R.string.exitFullscreen);
			}
			documentLayout.setLayoutParams(lp);
		} else if(v == pictureFullscreenBtn){
			// Same toggle again, for the picture panel and its tag.
			ViewGroup.LayoutParams lp = pictureLayout.getLayoutParams();
			if(pictureFullscreenBtn.getTag() != null
					&& (Boolean)pictureFullscreenBtn.getTag()){
				headLayout.setVisibility(View.VISIBLE);
				resourceCommentLayout.setVisibility(View.VISIBLE);
				
				lp.height = dp_240;
				
				pictureFullscreenBtn.setTag(false);
				pictureFullscreenBtn.setBackgroundResource(R.drawable.max_screen);
				((TextView) findViewById(R.id.pictureFullscreenTextViewId)).setText(R.string.fullscreen);
			}else{
				headLayout.setVisibility(View.GONE);
				resourceCommentLayout.setVisibility(View.GONE);
				
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				
				pictureFullscreenBtn.setTag(true);
				pictureFullscreenBtn.setBackgroundResource(R.drawable.min_screen);
				((TextView) findViewById(R.id.pictureFullscreenTextViewId)).setText(R.string.exitFullscreen);
			}
			pictureLayout.setLayoutParams(lp);
		} else if(v == resourceCommentInput){
			// The comment window appears at once, while its content slides up from the bottom.
			// Focus and the soft keyboard wait until the slide ends.
			commentWindowLayout.setVisibility(View.VISIBLE);
			
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					commentEditText.requestFocus();
					InputMethodManager inputManager = (InputMethodManager)commentEditText.getContext()
					                    .getSystemService(Context.INPUT_METHOD_SERVICE);
					
					inputManager.showSoftInput(commentEditText, 0);
				}
			});
			commentContentLayout.startAnimation(anim);
		} else if(v == commentWindowLayout){
			// A tap on the backdrop hides the keyboard and slides the content down. The window is
			// hidden only when the animation ends, so the slide stays visible.
			hiddenKeyboard();
			
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					commentWindowLayout.setVisibility(View.GONE);
				}
			});
			commentContentLayout.startAnimation(anim);
		} else if(v == resourceCommentCollect){
			// The server is sent the wished-for state, the opposite of the current one. The local
			// flag, icon and label flip only when the reply reports success, and the reply's
			// message is toasted either way.
			communication.setCollectedResourse(new MyCallBack<ResponseResult>() {

				@Override
				public void onCall(ResponseResult responseResult) {
					ShowText.showToast(responseResult.getMsg());

					if(responseResult.isSucceed()){
						if(resource.isHasCollected()){//已收藏
							resource.setHasCollected(false);
							resourceCommentCollect.setBackgroundResource(R.drawable.collect_btn_bg);
							((TextView) findViewById(R.id.resourceCommentCollectTextViewId)).setText(R.string.collect);
						}else{
							resource.setHasCollected(true);
							resourceCommentCollect.setBackgroundResource(R.drawable.res_collectselected_btn);
							((TextView) findViewById(R.id.resourceCommentCollectTextViewId)).setText(R.string.collected);
						}
					}
				}
			}, resource.getId(), !resource.isHasCollected());
		} else if(v == resourceCommentCache){
			// Cached files go to the folder path for "cache/2_<id>", under the decoded last
			// segment of the download URL. For id 7 and ".../a.pdf", the target is that folder
			// followed by "a.pdf".
			String savedPath = LearnMateActivity.getFolderMainPath(new StringBuffer()
			.append("cache").append(File.separator)
			.append(2).append("_").append(resource.getId()).toString());
			
			String downloadUrl = "" ;
			// As with the preview image, a URL without an http or https scheme is prefixed with
			// the server's main URL.
			if(resource.getUrl().startsWith("http://") || resource.getUrl().startsWith("https://"))
				downloadUrl = resource.getUrl();
			else
				downloadUrl = communication.getServerMainUrl()+resource.getUrl();
			
			// The category is the lowercased type, except for OFFICE, which is narrowed by the
			// URL's extension. "plan.XLSX" gives "xlsx" and then "xls", "deck.pps" gives "ppt",
			// and "notes.docx" or anything else gives "doc".
			String cssname = resource.getType().toLowerCase();
			if(resource.getType().equals("OFFICE")){
				String extname = resource.getUrl().substring(resource.getUrl().lastIndexOf(".")+1).toLowerCase();
				
				if(extname.equals("xlsx") || extname.equals("xls") || extname.equals("xlsm")
						|| extname.equals("xlsb") || extname.equals("xltx") || extname.equals("xltm")){//excel文件
					cssname = "xls";
				}else if(extname.equals("pptx") || extname.equals("pptm") || extname.equals("ppt")
						|| extname.equals("potx") || extname.equals("ppsx") || extname.equals("pot")
						|| extname.equals("ppsm") || extname.equals("pps") || extname.equals("ppam")
						|| extname.equals("ppa")){//ppt文件
					cssname = "ppt";
				}else{//其他为doc文件
					cssname = "doc";
				}
			}
			
			CacheInfo cacheInfo = new CacheInfo(2, cssname, resource.getName(),
					downloadUrl, new StringBuilder(String.valueOf(savedPath)).append(StringUtil
							.decode(downloadUrl.substring(downloadUrl.lastIndexOf("/")+1))).toString());
			
			CacheService.cacheResourseFile(this, cacheInfo, true);
		} else if(v == commentCommitBtn){
			String text = commentEditText.getText().toString().trim();
			// After trimming, blank input is rejected with a hint and nothing is sent.
			if(StringUtil.isEmpty(text)){
				ShowText.showToast(R.string.inputComment);
			}else{
				communication.saveComment(new MyCallBack<ResponseResult>() {

					@Override
					public void onCall(ResponseResult responseResult) {
						// On success the keyboard is hidden, the backdrop click is reused to slide
						// the panel away, the field is cleared, and the list's first child reloads
						// to show the new comment. On failure the text is kept so it can be sent
						// again.
						if(responseResult.isSucceed()){
							hiddenKeyboard();
							
							ResourcePlayActivity.this.onClick(commentWindowLayout);
						
							commentEditText.setText("");
							
							((ExecuteActionAble)linearLayoutController.getChildAt(0)).executeAction();
						
							ShowText.showToast(responseResult.getMsg());
						}else{
							ShowText.showToast(R.string.knowQuestionUnSubmited);
						}
					}
				}, resource.getCommentId(), text);
			}	
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The video layout is resized for the new orientation: full width and dp_180 high in
		// portrait with the header and comments shown, and all of the screen in landscape with
		// both hidden. The controller's fullscreen icon and label follow the orientation.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoSurfaceLayout.getLayoutParams();

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//设为竖屏
			headLayout.setVisibility(View.VISIBLE);
			resourceCommentLayout.setVisibility(View.VISIBLE);
			
			controllFullscreenImageButton.setBackgroundResource(R.drawable.video_fullscreen);
			((TextView) controllerView.findViewById(R.id.controllFullscreenTextViewId)).setText(R.string.fullscreen);
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = dp_180;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			headLayout.setVisibility(View.GONE);
			resourceCommentLayout.setVisibility(View.GONE);
			
			controllFullscreenImageButton.setBackgroundResource(R.drawable.video_exit_fullscreen);
			((TextView) controllerView.findViewById(R.id.controllFullscreenTextViewId)).setText(R.string.exitFullscreen);
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		
		videoSurfaceLayout.setLayoutParams(lp);
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Cleanup stops the timer before the player is released, so no further ticks are sent for
    	// the released player.
    	if(timer != null)
    		timer.cancel();
    	
    	if(mediaPlayer != null){
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    	
    	// The web widget and every spinner still running are stopped.
    	if(webViewWidget != null)
    		webViewWidget.destroy(false);
    	
    	if(fileLoadingWidget != null && fileLoadingWidget.isRunning())
    		fileLoadingWidget.stop();
    	
    	if(documentLoadingWidget != null && documentLoadingWidget.isRunning())
    		documentLoadingWidget.stop();
    	
    	if(pictureLoadingWidget != null && pictureLoadingWidget.isRunning())
    		pictureLoadingWidget.stop();
    	
    	if(videoLoadingWidget != null && videoLoadingWidget.isRunning())
    		videoLoadingWidget.stop();
    	
    	// Passing null removes every pending message and runnable, including queued ticks and the
    	// delayed controller hide.
    	handler.removeCallbacksAndMessages(null);
    }
    
  //返回键：处于全屏时先退出全屏，否则按默认处理
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
      // Only the first back press of a repeat is handled here. When a landscape or panel
      // fullscreen state is undone, super is not called, so the activity stays open and false is
      // returned. With no such state, the default back handling closes the activity.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    	  boolean intercept = false;
    	  
    	  if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
    		  onClick(controllFullscreenImageButton);
    	  } else if(webViewFullscreenBtn.getTag() != null
					&& (Boolean)webViewFullscreenBtn.getTag()){
    		  onClick(webViewFullscreenBtn);
    	  } else if(documentFullscreenBtn.getTag() != null
					&& (Boolean)documentFullscreenBtn.getTag()){
    		  onClick(documentFullscreenBtn);
    	  } else if(pictureFullscreenBtn.getTag() != null
					&& (Boolean)pictureFullscreenBtn.getTag()){
    		  onClick(pictureFullscreenBtn);
    	  } else{
    		  intercept = super.onKeyDown(keyCode, event);
    	  }
    	  
    	  return intercept;
      } else{
    	  return super.onKeyDown(keyCode, event);
      }
    }
    
    // Downloads the resource's file into the folder path for "resourse/<id>" and reports the
    // result to the callback. The spinner and optional launch button are handed to the callback
    // first, so the base callback can restore them on every outcome.
    private void loadResourceFile(LoadingWidget loadingWidget, ImageButton launchImageButton, FileDownloadCallBack fileDownloadCallBack){
    	fileDownloadCallBack.setLoadingWidget(loadingWidget);
    	fileDownloadCallBack.setLaunchImageButton(launchImageButton);
    	
    	if(loadingWidget != null){
    		// While the spinner runs, the launch button is hidden so the same download cannot be
    		// started again.
    		if(launchImageButton != null)
    			launchImageButton.setVisibility(View.GONE);
    		
    		loadingWidget.start();
		}
    	
    	String url = resource.getUrl();
    	// An OFFICE resource with a non-empty PDF URL downloads the PDF instead, because the
    	// document viewer renders only that format.
    	if("OFFICE".equals(resource.getType()) && !StringUtil.isEmpty(resource.getPdfUrl())){
    		url = resource.getPdfUrl();
    	}
    	
    	// The file name comes from the URL's last segment after StringUtil.decode.
    	// FileUtil.getLegalFileName turns it into a usable name, with the resource name passed as
    	// the second argument.
    	String savedFileName = FileUtil.getLegalFileName(StringUtil.decode(url.substring(url.lastIndexOf("/")+1)), resource.getName());
    	
		AsynDownloadTask asynDownloadTask = new AsynDownloadTask(url, null, null,
				LearnMateActivity.getFolderMainPath(new StringBuffer()
					.append("resourse").append(File.separator).append(resource.getId()).toString())
				+ savedFileName, true, fileDownloadCallBack);
		
		// The download is registered with the shared dialog, the same one that carried the first
		// server request.
		dataDownloadDialog.addAsyncTask(asynDownloadTask);
		
		asynDownloadTask.executeOnExecutor(new SerialExecutor(), new Integer[0]);
    }

    // Static, so it holds no reference to the activity; its only state is the two views set before
    // the download starts. Completion, error and stop all stop the spinner and show the launch
    // button again, but only if the spinner is still running.
    private static class FileDownloadCallBack extends AsynDownloadTask.DownloadedCallBack{
    	private LoadingWidget loadingWidget;
    	private ImageButton launchImageButton;
    	
    	public void setLoadingWidget(LoadingWidget loadingWidget) {
			this.loadingWidget = loadingWidget;
		}
    	
    	public void setLaunchImageButton(ImageButton launchImageButton) {
    		this.launchImageButton = launchImageButton;
		}

		@Override
		public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
			// Subclasses call this first, so the spinner is gone before they open the file.
			if(loadingWidget != null && loadingWidget.isRunning()){
				loadingWidget.stop();
				
				if(launchImageButton != null)
	    			launchImageButton.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onError(Throwable t, String downloadCode, String downloadUrl, String fileSavedPath) {
			if(loadingWidget != null && loadingWidget.isRunning()){
				loadingWidget.stop();
				
				if(launchImageButton != null)
	    			launchImageButton.setVisibility(View.VISIBLE);
			}

			// The default error handling runs after the spinner and button are restored.
			super.onError(t, downloadCode, downloadUrl, fileSavedPath);
		}
		
		@Override
		public void onStop(String downloadCode, String downloadUrl, String fileSavedPath) {
			if(loadingWidget != null && loadingWidget.isRunning()){
				loadingWidget.stop();
				
				if(launchImageButton != null)
	    			launchImageButton.setVisibility(View.VISIBLE);
			}
		}
    }
    
    @Override
	public void executeAction(Object... params) {
		// params[0] must be an Integer code. For SET_COMMNET_COUNT, params[1] must be the count as
		// a String. Any other code is ignored.
		int headInfoFlag = (Integer)params[0];
		
		if(headInfoFlag == SET_COMMNET_COUNT)
			resourceCommentMsgCnt.setText((String)params[1]);
		else if(headInfoFlag == ENTER_COMMENT)//进入评论
			notReleaseMediaPlayer = true;
	}
    
    @Override
    public void onPageChanged(int page, int pageCount) {
    	// The label shows page + 1 over pageCount. With pageCount 10, page 0 shows "1/10" and page 9
    	// shows "10/10".
    	if(page + 1 <= pageCount)
    		docPageNumberView.setText(new StringBuilder().append(page + 1).append("/")
    				.append(pageCount).toString());
    }
    
    // Needed by the scroll listener interface; scrolling changes nothing here, page numbers come
    // from onPageChanged.
    @Override
    public void onPageScrolled(int page, float positionOffset) {}
    
    // Created while the activity is being built, so it runs on the main thread. That makes it safe
    // to touch views from the timer's messages.
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT:
            	try {
                    if (mediaPlayer != null) {
                        int position = mediaPlayer.getCurrentPosition();
                        
                        // A position of 0 shows "00:00" and empty progress. Otherwise the elapsed
                        // time is shown, and progress is the fraction of the duration as a
                        // percent: 30,000 ms of 120,000 ms gives 25.
                        if (position > 0) {
                            controllPlayTimeTextView.setText(formatTime(position));
                            int progress = (int) (((float) position / mediaPlayer.getDuration()) * 100);
                            
                            seekBar.setProgress(progress);
                        } else {
                        	controllPlayTimeTextView.setText("00:00");
                        	seekBar.setProgress(0);
                        }
                        
                        if(mediaPlayer.isPlaying()){
                            // While playing, an unchanged position since the previous tick (about
                            // one second) counts as buffering and shows the spinner. Movement
                            // hides the spinner and becomes the new reference. A paused player
                            // leaves the spinner alone.
                            if(position == lastPosition){
                            	if(!videoLoadingWidget.isRunning())
                            		videoLoadingWidget.start();
                            }else{
                            	if(videoLoadingWidget.isRunning())
                            		videoLoadingWidget.stop();
                            	
                            	lastPosition = position;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        };
    };
}
