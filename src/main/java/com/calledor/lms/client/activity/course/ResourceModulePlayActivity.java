/*
 * Shows one course resource on a single screen and picks the viewer from the resource type. VIDEO
 * and AUDIO play in a MediaPlayer drawn on a SurfaceView, OFFICE and PDF open in a PDFView, IMAGE
 * goes to an ImageView, FLASH, WEBFILE, AICC and SCORM load in a WebViewWidget, and OTHER is
 * handed to an outside app. onCreate builds a placeholder resource from the Intent extras, lays
 * out the views and the player, then asks the server for the full resource; that reply replaces
 * the placeholder and starts the load for its type. A Timer tick sent through the Handler every
 * second moves the seek bar and the stall spinner, and counts the seconds played, which are
 * reported when the video surface is destroyed. One onClick dispatcher handles comment entry,
 * caching and fullscreen, and the back key first leaves any fullscreen state.
 */
package com.calledor.lms.client.activity.course;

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
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.calledor.lms.client.entity.course.ResourseModule;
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
 * 课程资源播放
 */
@SuppressLint({ "InlinedApi", "SimpleDateFormat", "ClickableViewAccessibility", "InflateParams", "HandlerLeak", "DefaultLocale" })
public class ResourceModulePlayActivity extends LearnMateActivity implements OnClickListener, ExecuteActionAble,
		OnPageChangeListener, OnPageScrollListener {
	// Message code the once-per-second Timer sends to handler; it is the only code handleMessage
	// acts on.
	private static final int WHAT = 0;
	// Milliseconds the controller popup stays visible before showOrHiddenControllerRunnable hides
	// it again.
	private static final int HIDDEN_TIME = 5000;
	// Flags read from params[0] in executeAction: SET_COMMNET_COUNT brings the count text in
	// params[1], and ENTER_COMMENT makes the next surface teardown pause the player rather than
	// release it.
	public static final int SET_COMMNET_COUNT = 1;
	public static final int ENTER_COMMENT = 2;
	// Intent extra keys for the attempt id and module id read in onCreate; both default to 0 when
	// the extra is absent.
	public static final String COURSE_ATTID = "COURSE_ATTID", COURSE_MODID = "COURSE_MODID";
	private RelativeLayout headLayout;
	private ResourseModule resource;
	private DataDownloadDialog dataDownloadDialog;
	private LinearLayoutController linearLayoutController;
	private ImageButton getBackBtn, downloadBtn;
	private TextView headTextView;
	// Pixel sizes computed once through BaseApplication.getWidth: 240 is the windowed height of
	// the document, web and picture areas, 180 the windowed video height, and 30 both the
	// controller popup height and its upward offset.
	private final int dp_240 = BaseApplication.getWidth(240f), dp_180 = BaseApplication.getWidth(180f), dp_30 = BaseApplication.getWidth(30f);
	// 视频播放
	private RelativeLayout videoSurfaceLayout = null;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	// Player shared by VIDEO and AUDIO; it is set to null after release in surfaceDestroyed and
	// onDestroy, and rebuilt by reopenMediaPlayer when a new surface is created.
	private MediaPlayer mediaPlayer = null;
	// previewImageView holds the downloaded cover or the audio background; mainPlayImageView is
	// the large play button, and while it is visible, taps on the surface do not toggle the
	// controller.
	private ImageView previewImageView = null, mainPlayImageView = null;
	// 音频文件播放
	private LoadingWidget videoLoadingWidget;
	// 视频和音频控制器设置
	private View controllerView;
	// Shows controllerView as a focusable full-width bar dp_30 high over the bottom of the video
	// area; dismissing it also cancels any pending auto-hide.
	private PopupWindow popupWindow;
	private ImageButton controllPlayImageButton, controllFullscreenImageButton;
	private TextView controllPlayTimeTextView, controllTotalTimeTextView;
	private SeekBar seekBar;
	// Posted with a HIDDEN_TIME delay so a shown controller hides itself, and removed while the
	// user drags the seek bar so it stays up during seeking.
	private Runnable showOrHiddenControllerRunnable = new Runnable() {
		public void run() {
			showOrHiddenController();
		}
	};
	// 文件播放
	private FrameLayout fileLayout;
	private LoadingWidget fileLoadingWidget;
	private ImageButton filePlayImageView;
	// PDF文档播放
	private FrameLayout documentLayout;
	private LoadingWidget documentLoadingWidget;
	private PDFView documentView;
	private ImageButton documentFullscreenBtn;
	private TextView docPageNumberView;
	// WebView播放
	private FrameLayout webViewLayout;
	private WebViewWidget webViewWidget;
	private ImageButton webViewFullscreenBtn;
	// 图片文件播放
	private FrameLayout pictureLayout;
	private ImageButton pictureFullscreenBtn;
	private ImageView pictureImageView;
	private LoadingWidget pictureLoadingWidget;
	// 资源评论窗口
	private RelativeLayout resourceCommentLayout, commentWindowLayout;
	private ImageButton resourceCommentInput, resourceCommentCache, commentCommitBtn;
	private TextView resourceCommentMsgCnt;
	private LinearLayout commentContentLayout;
	private EditText commentEditText;
	// Created in onPrepared to post WHAT every 1000 ms; cancelled when the surface teardown
	// releases the player and in onDestroy.
	private Timer timer = null;
	// Player position at the previous tick; if the position has not moved while playing, the tick
	// treats it as buffering and starts the spinner.
	private int lastPosition = 0;
	// Counts ticks in which playback advanced, about one per second played; it is sent with the
	// current position by saveResourseAccessPeriod and reset to 0 only when that call succeeds.
	private long attemptTime;
	// Set by executeAction(ENTER_COMMENT); while true, a destroyed surface only pauses the player
	// instead of reporting time and releasing it, and the next surfaceCreated clears it.
	private boolean notReleaseMediaPlayer;

	// Order matters: the placeholder must hold the Intent's type and name before initView uses
	// them to pick the visible layout and title, and dataDownloadDialog must exist before the
	// server reply, because loadResourceFile adds its download tasks to it.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resource_player);
		AndroidBug5497Workaround.assistActivity(this);
		resource = new ResourseModule();
		// Absent extras give 0 for the ids and null for name and type; a null type matches no
		// branch in initView, so every content layout stays hidden.
		resource.setId(getIntent().getLongExtra("ENTITY_ID", 0));
		resource.setActAttId(getIntent().getLongExtra(COURSE_ATTID, 0));
		resource.setModId(getIntent().getLongExtra(COURSE_MODID, 0));
		resource.setName(getIntent().getStringExtra("ENTITY_NAME"));
		resource.setType(getIntent().getStringExtra("ENTITY_TYPE"));
		initView();
		initMediaPlayer();
		initController();
		dataDownloadDialog = new DataDownloadDialog(this, true);
		dataDownloadDialog.show();
		// The server request is added to the dialog shown just above; each of the three callbacks
		// closes that dialog if it is still showing.
		dataDownloadDialog.addAsyncTask(communication.enterResourseModule(new MyCallBack<ResourseModule>() {
			@Override
			public void onCall(ResourseModule result) {
				// From here on, the server's copy replaces the placeholder, so its url, type and
				// comment id are used; the layout initView picked from the Intent type is not
				// redone.
				resource = result;
				if (resource.isAllowdownload()) {
					resourceCommentCache.setVisibility(View.VISIBLE);
				}
				if ("VIDEO".equals(resource.getType()) || "AUDIO".equals(resource.getType())) {
					try {
						// The data source and a synchronous prepare() run inside this callback; an
						// IOException disables the large play button and shows an error dialog,
						// while an IllegalStateException is only printed.
						mediaPlayer.setDataSource(resource.getUrl());
						if (!StringUtil.isEmpty(resource.getImageUrl())) {
							// The cover is saved in the folder getFolderMainPath gives for
							// resourse/<id>, under the last path segment of the image url; for
							// example, /upload/cover.jpg for id 7 becomes cover.jpg in the folder
							// for resourse/7.
							String fileSavedPath = getFolderMainPath(new StringBuffer("resourse").append(File.separator)
									.append(resource.getId()).toString())
									+ resource.getImageUrl().substring(resource.getImageUrl().lastIndexOf("/") + 1);
							// Absolute http and https urls are used as they are; any other value
							// counts as server-relative and gets communication.getServerMainUrl()
							// in front of it.
							AsynDownloadTask asynDownloadTask = new AsynDownloadTask((resource.getImageUrl().startsWith("http://")
									|| resource.getImageUrl().startsWith("https://") ? resource
									.getImageUrl() : (communication.getServerMainUrl() + resource.getImageUrl())), null, null, fileSavedPath,
									true, new AsynDownloadTask.DownloadedCallBack() {
										@Override
										public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
											// An empty saved path means no file is available, so
											// the preview keeps its current look.
											if (!StringUtil.isEmpty(fileSavedPath)) {
												previewImageView.setImageBitmap(BitmapFactory.decodeFile(fileSavedPath));
											}
										}
									});
							asynDownloadTask.executeOnExecutor(new SerialExecutor());
						} else if ("AUDIO".equals(resource.getType())) {
							previewImageView.setBackgroundResource(R.drawable.audio_bg);
						}
						mediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						mainPlayImageView.setEnabled(false);
						ShowText.showInDialog(StringUtil.getText(R.string.loadContentError));
					}
				} else if ("OFFICE".equals(resource.getType()) || "PDF".equals(resource.getType())) {
					// No launch button is passed, so the base callback only stops the spinner; the
					// PDF view, page counter and fullscreen button appear only once the file is on
					// disk.
					loadResourceFile(documentLoadingWidget, null, new FileDownloadCallBack() {
						@Override
						public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
							super.onCompleted(downloadCode, downloadUrl, fileSavedPath);
							try {
								documentFullscreenBtn.setVisibility(View.VISIBLE);
								docPageNumberView.setVisibility(View.VISIBLE);
								documentView.setVisibility(View.VISIBLE);
								// The document opens at page 0 with vertical swiping, and this
								// activity receives page changes to update docPageNumberView.
								documentView.fromFile(new File(fileSavedPath)).enableSwipe(true).swipeHorizontal(false).defaultPage(0)
										.onPageChange(ResourceModulePlayActivity.this).onPageScroll(ResourceModulePlayActivity.this).load();
							} catch (Exception e) {
								String errorMsg = StringUtil.getText(R.string.loadContentError);
								ShowText.showInDialog(errorMsg);
							}
						}
					});
				} else if ("IMAGE".equals(resource.getType())) {
					loadResourceFile(pictureLoadingWidget, null, new FileDownloadCallBack() {
						@Override
						public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
							super.onCompleted(downloadCode, downloadUrl, fileSavedPath);
							try {
								pictureImageView.setImageBitmap(BitmapFactory.decodeFile(fileSavedPath));
							} catch (OutOfMemoryError e) {
								// 可能会发生OOM异常（显示过大的图片引起的）
								BitmapFactory.Options opts = new BitmapFactory.Options();
								// If a full decode runs out of memory, this bounds-only pass reads
								// the image size without allocating pixels, so computeSampleSize
								// can pick a sample size for a 700 * 700 = 490000 pixel limit
								// before the second, real decode.
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(fileSavedPath, opts);
								opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1, 700 * 700);
								opts.inJustDecodeBounds = false;
								pictureImageView.setImageBitmap(BitmapFactory.decodeFile(fileSavedPath, opts));
							}
						}
					});
				} else if ("FLASH".equals(resource.getType()) || "WEBFILE".equals(resource.getType())
						|| "AICC".equals(resource.getType()) || "SCORM".equals(resource.getType())) {
					// Web-type resources load their url straight into the widget; nothing is
					// downloaded first.
					webViewWidget.openWebUrl(resource.getUrl(), true, false, null, null);
				}
				// The dialog closes once the type-specific load has been started; file downloads
				// show their own LoadingWidget until they finish.
				if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					dataDownloadDialog.cancel();
				}
				// Puts the comment list for resource.getCommentId() into the controller as child
				// 0; onResume and a successful comment post call executeAction on that child to
				// refresh it.
				linearLayoutController.show(new ResCommentListWidget(linearLayoutController, resource.getCommentId()), null);
			}

			@Override
			public void onError(Throwable t) {
				// The error and cancel paths only close the dialog and fall back to MyCallBack's
				// default handling; no content is loaded.
				if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					dataDownloadDialog.cancel();
				}
				super.onError(t);
			}

			@Override
			public void onCanceled(String entityName) {
				if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
					dataDownloadDialog.cancel();
				}
				super.onCanceled(entityName);
			}
		}, resource.getActAttId(), resource.getId(), resource.getModId()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the comment list on every resume; before the server reply adds the list, the
		// controller has no child and nothing happens.
		if (linearLayoutController != null && linearLayoutController.getChildCount() > 0) {
			((ExecuteActionAble) linearLayoutController.getChildAt(0)).executeAction();
		}
	}

	/**
	 * 格式化时间字符串
	 */
	private String formatTime(long time) {
		// Formats milliseconds as minutes:seconds in UTC so the date adds no zone offset; for
		// example, 75000 gives 01:15, and since minutes wrap at the hour, 3725000 shows 02:05.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(new Date(time));
	}

	private void initController() {
		// The controller bar is inflated once; its popup, seek bar and buttons are reused for the
		// rest of the activity.
		controllerView = LayoutInflater.from(this).inflate(R.layout.video_controll, null, false);
		popupWindow = new PopupWindow(controllerView, LayoutParams.MATCH_PARENT, dp_30, true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				handler.removeCallbacks(showOrHiddenControllerRunnable);
			}
		});
		controllPlayImageButton = (ImageButton) controllerView.findViewById(R.id.controllPlayImageButtonId);
		controllFullscreenImageButton = (ImageButton) controllerView.findViewById(R.id.controllFullscreenImageButtonId);
		seekBar = (SeekBar) controllerView.findViewById(R.id.controllSeekbarId);
		controllPlayTimeTextView = (TextView) controllerView.findViewById(R.id.controllPlayTimeTextViewId);
		controllTotalTimeTextView = (TextView) controllerView.findViewById(R.id.controllTotalTimeTextViewId);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Auto-hide restarts only after the drag ends, because onStartTrackingTouch
				// removed it.
				handler.postDelayed(showOrHiddenControllerRunnable, HIDDEN_TIME);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				handler.removeCallbacks(showOrHiddenControllerRunnable);
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// The seek bar runs from 0 to 100, so the target is that percent of the
					// duration; for example, progress 25 on a 200000 ms clip seeks to 50000 ms.
					// Only user drags seek, so setProgress from the tick never feeds back into
					// seekTo.
					int playtime = (progress * mediaPlayer.getDuration()) / 100;
					mediaPlayer.seekTo(playtime);
				}
			}
		});

		controllPlayImageButton.setOnClickListener(this);
		controllFullscreenImageButton.setOnClickListener(this);
	}

	private void showOrHiddenController() {
		// Showing anchors the bar below videoSurfaceLayout and shifts it up by its own height
		// dp_30 so it covers the bottom of the video, then schedules the hide; dismissing runs the
		// dismiss listener, which clears that pending hide.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(videoSurfaceLayout, 0, -dp_30);
			handler.postDelayed(showOrHiddenControllerRunnable, HIDDEN_TIME);
		}
	}

	private void initMediaPlayer() {
		// A player is created and configured only when none exists, but the listeners are attached
		// on every call, so the instance that reopenMediaPlayer creates gets them too.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			// 可以使用reset方法对MediaPlayer进行重置
			mediaPlayer.reset();
			// 设置是否循环播放
			mediaPlayer.setLooping(false);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// 获取视频文件的时间可以在onPrepared中，在其他地方时间为0
				controllTotalTimeTextView.setText(formatTime(mediaPlayer.getDuration()));

				// A new Timer starts on each prepare and posts WHAT from its own thread to
				// handler, so the views are updated on the main thread.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(WHAT);
					}
				}, 0, 1000);
			}
		});

		/*
		 * 监听MediaPlayer缓冲进度
		 */
		mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Buffer percent shares the 0 to 100 scale of the seek bar's main progress.
				seekBar.setSecondaryProgress(percent);
			}
		});

		/*
		 * 监听MediaPlayer错误事件 当MediaPlayer prepare异常时，调用Reset可以马上重置
		 */
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			// Returning false means the error is not marked as handled, so MediaPlayer goes on to
			// call the completion listener.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// 把mediaPlayer重置到idle状态以避免再次调用mediaPlayer.stop()、mediaPlayer.pause()等操作
				mp.reset();
				return false;
			}
		});

		/*
		 * 监听MediaPlayer播放完成事件
		 */
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to 0 and brings back the preview and play button, so the next press
				// starts from the beginning.
				mp.seekTo(0);
				previewImageView.setVisibility(View.VISIBLE);
				mainPlayImageView.setVisibility(View.VISIBLE);
				if (videoLoadingWidget.isRunning()) {
					videoLoadingWidget.stop();
				}
			}
		});
	}

	private void reopenMediaPlayer() {
		// Rebuilds the player after surface teardown released it: a new instance with listeners,
		// controls reset to the play state, then a synchronous prepare() from resource's url; any
		// failure is only printed.
		initMediaPlayer();
		mainPlayImageView.setVisibility(View.VISIBLE);
		previewImageView.setVisibility(View.VISIBLE);
		controllPlayImageButton.setBackgroundResource(R.drawable.video_play_ico);
		((TextView) controllerView.findViewById(R.id.controllPlayTextViewId)).setText(R.string.play);
		try {
			mediaPlayer.setDataSource(resource.getUrl());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// The type and name come from the placeholder built from the Intent; the type sets are
		// disjoint, so at most one content layout becomes visible, and none for an unknown or null
		// type.
		headLayout = (RelativeLayout) findViewById(R.id.headLayoutId);
		getBackBtn = (ImageButton) findViewById(R.id.getBackBtnId);
		getBackBtn.setOnClickListener(this);
		headTextView = (TextView) findViewById(R.id.headTextViewId);
		headTextView.setText(resource.getName());
		videoSurfaceLayout = (RelativeLayout) findViewById(R.id.videoSurfaceLayoutId);
		videoSurfaceLayout
				.setVisibility("VIDEO".equals(resource.getType()) || "AUDIO".equals(resource.getType()) ? View.VISIBLE
						: View.GONE);
		previewImageView = (ImageView) findViewById(R.id.previewImageViewId);
		mainPlayImageView = (ImageView) findViewById(R.id.mainPlayImageViewId);
		mainPlayImageView.setOnClickListener(this);
		videoLoadingWidget = (LoadingWidget) findViewById(R.id.videoLoadingWidgetId);
		surfaceView = (SurfaceView) findViewById(R.id.videoSurfaceViewId);
		surfaceHolder = surfaceView.getHolder();
		// SURFACE_TYPE_PUSH_BUFFERS(3)表示MediaPlayer会把生成的图像不是直接显示出来的
		// 而是在硬件解码之前到Buffer中去
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(new Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				// A player released by an earlier surface teardown is rebuilt here before it is
				// attached to the new surface.
				if (mediaPlayer == null) {
					reopenMediaPlayer();
				}
				if (mediaPlayer != null) {
					// Clears the pause-only mode set for comment entry, so the next teardown
					// releases the player again.
					if (notReleaseMediaPlayer) {
						notReleaseMediaPlayer = false;
					}
					// The display is attached after every surface creation because video output is
					// bound to this holder, and the screen stays on while playing.
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.setScreenOnWhilePlaying(true);
					surfaceHolder.setKeepScreenOn(true);
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mediaPlayer != null) {
					// Comment-entry mode keeps the player and its position; it only pauses and
					// shows the play state.
					if (notReleaseMediaPlayer) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							mainPlayImageView.setVisibility(View.VISIBLE);
							controllPlayImageButton.setBackgroundResource(R.drawable.video_play_ico);
							((TextView) controllerView.findViewById(R.id.controllPlayTextViewId)).setText(R.string.play);
						}
					} else {
						// Otherwise the played ticks and current position are reported first,
						// while the player is still usable, and then the player is stopped and
						// released.
						if (attemptTime > 0) {
							communication.saveResourseAccessPeriod(new MyCallBack<String>() {
								@Override
								public void onCall(String success) {
									attemptTime = 0;
								}
							}, resource.getActAttId(), resource.getModId(), resource.getId(), resource.getSession_id(), true, attemptTime,
									mediaPlayer.getCurrentPosition());
						}
						// 销毁主播放器
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
						// Stops the tick so handler no longer polls a released player.
						if (timer != null) {
							timer.cancel();
						}
					}
				}
			}
		});

		surfaceView.setOnTouchListener(new OnTouchListener() {
			// Taps toggle the controller only once playback has begun, that is, once the large
			// play button is hidden; returning true consumes every touch on the surface.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mainPlayImageView.getVisibility() == View.GONE) {
						showOrHiddenController();
					}
					break;
				}
				return true;
			}
		});
		fileLayout = (FrameLayout) findViewById(R.id.fileLayoutId);
		// OTHER resources are not shown here; the play button downloads the file and hands it to
		// another app.
		fileLayout.setVisibility("OTHER".equals(resource.getType()) ? View.VISIBLE : View.GONE);
		filePlayImageView = (ImageButton) findViewById(R.id.filePlayImageViewId);
		filePlayImageView.setOnClickListener(this);
		fileLoadingWidget = (LoadingWidget) findViewById(R.id.fileLoadingWidgetId);
		documentLayout = (FrameLayout) findViewById(R.id.documentLayoutId);
		documentLayout.setVisibility("OFFICE".equals(resource.getType()) || "PDF".equals(resource.getType()) ? View.VISIBLE
				: View.GONE);
		documentView = (PDFView) findViewById(R.id.documentViewId);
		documentFullscreenBtn = (ImageButton) findViewById(R.id.docFullscreenBtnId);
		documentFullscreenBtn.setOnClickListener(this);
		documentLoadingWidget = (LoadingWidget) findViewById(R.id.documentLoadingWidgetId);
		docPageNumberView = (TextView) findViewById(R.id.docPageNumberViewId);
		webViewLayout = (FrameLayout) findViewById(R.id.webViewLayoutId);
		webViewLayout.setVisibility("FLASH".equals(resource.getType()) || "WEBFILE".equals(resource.getType())
				|| "AICC".equals(resource.getType()) || "SCORM".equals(resource.getType()) ? View.VISIBLE : View.GONE);
		webViewWidget = (WebViewWidget) findViewById(R.id.webViewWidgetId);
		webViewFullscreenBtn = (ImageButton) findViewById(R.id.webViewFullscreenBtnId);
		webViewFullscreenBtn.setOnClickListener(this);

		pictureLayout = (FrameLayout) findViewById(R.id.pictureLayoutId);
		pictureLayout.setVisibility("IMAGE".equals(resource.getType()) ? View.VISIBLE : View.GONE);
		pictureFullscreenBtn = (ImageButton) findViewById(R.id.pictureFullscreenBtnId);
		pictureFullscreenBtn.setOnClickListener(this);
		pictureImageView = (ImageView) findViewById(R.id.pictureImageViewId);
		pictureLoadingWidget = (LoadingWidget) findViewById(R.id.pictureLoadingWidgetId);
		// 资源评论窗口
		resourceCommentLayout = (RelativeLayout) findViewById(R.id.resourceCommentLayoutId);
		// Holds the comment list view that the server reply fills and that onResume and comment
		// posting refresh.
		linearLayoutController = (LinearLayoutController) findViewById(R.id.linearLayoutControllerId);
		resourceCommentInput = (ImageButton) findViewById(R.id.resourceCommentInputId);
		// 资源评论输入
		resourceCommentInput.setOnClickListener(this);
		// 资源评论条数
		resourceCommentMsgCnt = (TextView) findViewById(R.id.resourceCommentMsgCntId);
		// 收藏
		findViewById(R.id.resourceCommentCollectId).setVisibility(View.GONE);
		// 资源缓存
		resourceCommentCache = (ImageButton) findViewById(R.id.resourceCommentCacheId);
		resourceCommentCache.setOnClickListener(this);
		// The cache button stays hidden until the server reply says downloads are allowed.
		resourceCommentCache.setVisibility(View.GONE);
		// 评论内容
		commentWindowLayout = (RelativeLayout) findViewById(R.id.commentWindowLayoutId);
		// The dimmed window area is clickable itself, so a tap outside the input runs the
		// slide-out branch in onClick.
		commentWindowLayout.setOnClickListener(this);
		commentContentLayout = (LinearLayout) findViewById(R.id.commentContentLayoutId);
		commentEditText = (EditText) findViewById(R.id.commentEditTextId);
		commentCommitBtn = (ImageButton) findViewById(R.id.commentCommitBtnId);
		commentCommitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mainPlayImageView) {
			// Audio keeps its preview or background image during playback, since there is no video
			// frame to show.
			previewImageView.setVisibility("AUDIO".equals(resource.getType()) ? View.VISIBLE : View.GONE);
			mainPlayImageView.setVisibility(View.GONE);
			// Needs a player already prepared by onCreate's reply or by reopenMediaPlayer.
			mediaPlayer.start();
			controllPlayImageButton.setBackgroundResource(R.drawable.video_pause_ico);
			((TextView) controllerView.findViewById(R.id.controllPlayTextViewId)).setText(R.string.pause);
		} else if (v == getBackBtn) {
			hiddenKeyboard();
			finish();
		} else if (v == downloadBtn) {
			String savedPath = getFolderMainPath(new StringBuffer().append("cache").append(File.separator).append(2)
					.append("_").append(resource.getId()).toString());
			String downloadUrl = (resource.getUrl().startsWith("http://") || resource.getUrl().startsWith("https://") ? resource.getUrl() : (communication.getServerMainUrl() + resource.getUrl()));
			CacheInfo cacheInfo = new CacheInfo(2, resource.getType(), resource.getName(), downloadUrl, savedPath
					+ getCacheFileName(downloadUrl));
			CacheService.cacheResourseFile(this, cacheInfo, true);
		} else if (v == controllPlayImageButton) {
			// The same button pauses or resumes, and its icon and label switch between play and
			// pause to match.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				controllPlayImageButton.setBackgroundResource(R.drawable.video_play_ico);
				((TextView) controllerView.findViewById(R.id.controllPlayTextViewId)).setText(R.string.play);
			} else {
				mainPlayImageView.setVisibility(View.GONE);
				mediaPlayer.start();
				controllPlayImageButton.setBackgroundResource(R.drawable.video_pause_ico);
				((TextView) controllerView.findViewById(R.id.controllPlayTextViewId)).setText(R.string.pause);
			}
		} else if (v == controllFullscreenImageButton) { // 全屏或小屏按钮
			// Only the requested orientation changes here; the video area's size and the header
			// and comment bar visibility are set in onConfigurationChanged. If neither landscape
			// nor portrait was requested, the press only hides the controller.
			popupWindow.dismiss();
			handler.removeCallbacks(showOrHiddenControllerRunnable);
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (v == filePlayImageView) {
			// Hides the launch button and starts the spinner while downloading; the base callback
			// brings the button back on completion, error or stop.
			loadResourceFile(fileLoadingWidget, filePlayImageView, new FileDownloadCallBack() {
				@Override
				public void onCompleted(String downloadCode, String downloadUrl, String fileSavedPath) {
					super.onCompleted(downloadCode, downloadUrl, fileSavedPath);
					try {
						Intent mIntent = new Intent(Intent.ACTION_VIEW);
						// Hands the downloaded file to any app that can view it. A launch failure
						// shows the load error dialog.
						// The type, read off the file's extension, lets a viewer of that kind take the file.
						mIntent.setDataAndType(Uri.fromFile(new File(fileSavedPath)), MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileSavedPath.substring(fileSavedPath.lastIndexOf('.') + 1).toLowerCase()));
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
					} catch (Exception e) {
						String errorMsg = StringUtil.getText(R.string.loadContentError);
						ShowText.showInDialog(errorMsg);
					}
				}
			});
		} else if (v == webViewFullscreenBtn) { // WebView全屏
			// The button's tag holds the fullscreen state, where null or false means windowed.
			// Going windowed restores the dp_240 height with the header and comment bar; going
			// fullscreen hides both and fills the parent.
			LayoutParams lp = webViewLayout.getLayoutParams();
			if (webViewFullscreenBtn.getTag() != null && ((Boolean) webViewFullscreenBtn.getTag())) {
				headLayout.setVisibility(View.VISIBLE);
				resourceCommentLayout.setVisibility(View.VISIBLE);
				lp.height = dp_240;
				webViewFullscreenBtn.setTag(false);
				webViewFullscreenBtn.setBackgroundResource(R.drawable.max_screen);
				((TextView) findViewById(R.id.webViewFullscreenTextViewId)).setText(R.string.fullscreen);
			} else {
				headLayout.setVisibility(View.GONE);
				resourceCommentLayout.setVisibility(View.GONE);
				lp.height = LayoutParams.MATCH_PARENT;
				webViewFullscreenBtn.setTag(true);
				webViewFullscreenBtn.setBackgroundResource(R.drawable.min_screen);
				((TextView) findViewById(R.id.webViewFullscreenTextViewId)).setText(R.string.exitFullscreen);
			}
			webViewLayout.setLayoutParams(lp);
		} else if (v == documentFullscreenBtn) { // PDF文档全屏
			// Same tag-based toggle as the web view, applied to the document area and its label.
			LayoutParams lp = documentLayout.getLayoutParams();
			if (documentFullscreenBtn.getTag() != null && ((Boolean) documentFullscreenBtn.getTag())) {
				headLayout.setVisibility(View.VISIBLE);
				resourceCommentLayout.setVisibility(View.VISIBLE);
				lp.height = dp_240;
				documentFullscreenBtn.setTag(false);
				documentFullscreenBtn.setBackgroundResource(R.drawable.max_screen);
				((TextView) findViewById(R.id.docFullscreenTextViewId)).setText(R.string.fullscreen);
			} else {
				headLayout.setVisibility(View.GONE);
				resourceCommentLayout.setVisibility(View.GONE);
				lp.height = LayoutParams.MATCH_PARENT;
				documentFullscreenBtn.setTag(true);
				documentFullscreenBtn.setBackgroundResource(R.drawable.min_screen);
				((TextView) findViewById(R.id.docFullscreenTextViewId)).setText(R.string.exitFullscreen);
			}
			documentLayout.setLayoutParams(lp);
		} else if (v == pictureFullscreenBtn) { // 图片文件全屏
			// Same tag-based toggle again, for the picture area.
			LayoutParams lp = pictureLayout.getLayoutParams();
			if (pictureFullscreenBtn.getTag() != null && ((Boolean) pictureFullscreenBtn.getTag())) {
				headLayout.setVisibility(View.VISIBLE);
				resourceCommentLayout.setVisibility(View.VISIBLE);
				lp.height = dp_240;
				pictureFullscreenBtn.setTag(false);
				pictureFullscreenBtn.setBackgroundResource(R.drawable.max_screen);
				((TextView) findViewById(R.id.pictureFullscreenTextViewId)).setText(R.string.fullscreen);
			} else {
				headLayout.setVisibility(View.GONE);
				resourceCommentLayout.setVisibility(View.GONE);
				lp.height = LayoutParams.MATCH_PARENT;
				pictureFullscreenBtn.setTag(true);
				pictureFullscreenBtn.setBackgroundResource(R.drawable.min_screen);
				((TextView) findViewById(R.id.pictureFullscreenTextViewId)).setText(R.string.exitFullscreen);
			}
			pictureLayout.setLayoutParams(lp);
		} else if (v == resourceCommentInput) {
			// The panel is shown first so the slide-in can be seen; focus and the soft keyboard
			// are requested only when the animation ends.
			commentWindowLayout.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.enter_from_bottom);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					commentEditText.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) commentEditText.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentEditText, 0);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			commentContentLayout.startAnimation(anim);
		} else if (v == commentWindowLayout) {
			hiddenKeyboard();
			// The panel is hidden only at the end of the slide-out, so the animation plays on a
			// visible view.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.exit_to_bottom);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					commentWindowLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			commentContentLayout.startAnimation(anim);
		} else if (v == resourceCommentCache) {
			// The cache folder name is built from the literal 2 and the resource id, and the file
			// name comes from getCacheFileName.
			String savedPath = getFolderMainPath(new StringBuffer().append("cache").append(File.separator).append(2)
					.append("_").append(resource.getId()).toString());
			String downloadUrl = (resource.getUrl().startsWith("http://") || resource.getUrl().startsWith("https://") ? resource.getUrl() : (communication.getServerMainUrl() + resource.getUrl()));
			// The category label is the lower-case type, except that OFFICE is narrowed by the
			// url's extension: spreadsheet extensions give xls, presentation ones ppt, and all
			// others doc. For example, a url ending in report.PPTX gives ppt.
			String cssname = resource.getType().toLowerCase();
			if (resource.getType().equals("OFFICE")) {
				String extname = resource.getUrl().substring(resource.getUrl().lastIndexOf(".") + 1).toLowerCase();
				if (extname.equals("xlsx") || extname.equals("xls") || extname.equals("xlsm") || extname.equals("xlsb")
						|| extname.equals("xltx") || extname.equals("xltm")) {
					cssname = "xls";
				} else if (extname.equals("pptx") || extname.equals("pptm") || extname.equals("ppt") || extname.equals("potx")
						|| extname.equals("ppsx") || extname.equals("pot") || extname.equals("ppsm") || extname.equals("pps") ||
						extname.equals("ppam") || extname.equals("ppa")) {
					cssname = "ppt";
				} else {
					cssname = "doc";
				}
			}
			CacheInfo cacheInfo = new CacheInfo(2, cssname, resource.getName(), downloadUrl, savedPath
					+ getCacheFileName(downloadUrl));
			CacheService.cacheResourseFile(this, cacheInfo, true);
		} else if (v == commentCommitBtn) {
			// Input that is only whitespace counts as empty and shows a prompt instead of being
			// sent.
			final String text = commentEditText.getText().toString().trim();
			if (StringUtil.isEmpty(text)) {
				ShowText.showToast(R.string.inputComment);
			} else {
				communication.saveComment(new MyCallBack<ResponseResult>() {
					@Override
					public void onCall(ResponseResult responseResult) {
						// On success, closes the panel the same way a tap outside it does, clears
						// the text and refreshes the list at child 0.
						if (responseResult.isSucceed()) {
							hiddenKeyboard();
							onClick(commentWindowLayout);
							commentEditText.setText("");
							((ExecuteActionAble) linearLayoutController.getChildAt(0)).executeAction();
							ShowText.showToast(responseResult.getMsg());
						} else {
							ShowText.showToast(R.string.knowQuestionUnSubmited);
						}
					}
				}, resource.getCommentId(), text);
			}
		}
	}

	/**
	 * 从下载地址中取得缓存文件名（仅保留文件名部分）
	 */
	private String getCacheFileName(String downloadUrl) {
		// Takes the text after the last slash, decodes it, and keeps only File.getName() of the
		// result; empty, . or .. fall back to the resource id. For example, /docs/a.pdf gives
		// a.pdf, and a url ending in / gives the id.
		String name = new File(StringUtil.decode(downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1))).getName();
		if (StringUtil.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
			name = String.valueOf(resource.getId());
		}
		return name;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 屏幕方向改变时切换视频区域的全屏和小屏布局
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The cast requires videoSurfaceLayout to sit in a LinearLayout. Portrait restores the
		// header, comment bar and dp_180 height; landscape hides them and fills the screen, and
		// other orientations leave the params as they are.
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) videoSurfaceLayout.getLayoutParams();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			headLayout.setVisibility(View.VISIBLE);
			resourceCommentLayout.setVisibility(View.VISIBLE);
			controllFullscreenImageButton.setBackgroundResource(R.drawable.video_fullscreen);
			((TextView) controllerView.findViewById(R.id.controllFullscreenTextViewId)).setText(R.string.fullscreen);
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = dp_180;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			headLayout.setVisibility(View.GONE);
			resourceCommentLayout.setVisibility(View.GONE);
			controllFullscreenImageButton.setBackgroundResource(R.drawable.video_exit_fullscreen);
			((TextView) controllerView.findViewById(R.id.controllFullscreenTextViewId)).setText(R.string.exitFullscreen);
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
		}
		videoSurfaceLayout.setLayoutParams(lp);
	}

	@Override
	protected void onDestroy() {
		// The tick is cancelled before the player is released, and removeCallbacksAndMessages then
		// drops any queued ticks and the auto-hide runnable.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (webViewWidget != null) {
			webViewWidget.destroy(false);
		}
		if (fileLoadingWidget != null && fileLoadingWidget.isRunning()) {
			fileLoadingWidget.stop();
		}
		if (documentLoadingWidget != null && documentLoadingWidget.isRunning()) {
			documentLoadingWidget.stop();
		}
		if (pictureLoadingWidget != null && pictureLoadingWidget.isRunning()) {
			pictureLoadingWidget.stop();
		}
		if (videoLoadingWidget != null && videoLoadingWidget.isRunning()) {
			videoLoadingWidget.stop();
		}
		handler.removeCallbacksAndMessages(null);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; each WHAT tick updates the time label and seek bar from the
			// player and treats a position that does not move during playback as a stall.
			switch (msg.what) {
			case WHAT:
				try {
					if (mediaPlayer != null) {
						int currentPosition = mediaPlayer.getCurrentPosition();
						if (currentPosition > 0) {
							controllPlayTimeTextView.setText(formatTime(currentPosition));
							// Progress is the percent of the duration played; for example, 30000
							// ms of 120000 ms gives 25.
							int progress = (int) (((float) currentPosition / mediaPlayer.getDuration()) * 100);
							seekBar.setProgress(progress);
						} else {
							controllPlayTimeTextView.setText("00:00");
							seekBar.setProgress(0);
						}

						if (mediaPlayer.isPlaying()) {
							// If the position has not changed since the last tick while playing,
							// the spinner shows buffering; once it moves, the spinner stops, the
							// position is stored and one more played tick is counted.
							if (currentPosition == lastPosition) {
								if (!videoLoadingWidget.isRunning()) {
									videoLoadingWidget.start();
								}
							} else {
								if (videoLoadingWidget.isRunning()) {
									videoLoadingWidget.stop();
								}
								lastPosition = currentPosition;
								attemptTime++;
							}
						}
					}
				} catch (Exception e) {
					// Any exception from querying the player is printed, and that tick is skipped.
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with no repeat leaves, in this order, landscape video, then web, document
		// and picture fullscreen, each by replaying its toggle click; only if none applies does
		// default back handling run. flag stays false on the toggle paths.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 退出全屏
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				onClick(controllFullscreenImageButton);
			} else if (webViewFullscreenBtn.getTag() != null && ((Boolean) webViewFullscreenBtn.getTag())) {
				onClick(webViewFullscreenBtn);
			} else if (documentFullscreenBtn.getTag() != null && ((Boolean) documentFullscreenBtn.getTag())) {
				onClick(documentFullscreenBtn);
			} else if (pictureFullscreenBtn.getTag() != null && ((Boolean) pictureFullscreenBtn.getTag())) {
				onClick(pictureFullscreenBtn);
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// Base callback for resource downloads: on completion, error or stop it stops its spinner and
	// shows the launch button again. Subclasses call super.onCompleted first and then use the
	// saved file; loadResourceFile sets the widgets before the download starts.
	private static class FileDownloadCallBack extends AsynDownloadTask.DownloadedCallBack {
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
			// The launch button comes back only if the spinner was still running, so a repeated
			// callback changes nothing.
			if (loadingWidget != null && loadingWidget.isRunning()) {
				loadingWidget.stop();
				if (launchImageButton != null) {
					launchImageButton.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onError(Throwable t, String downloadCode, String downloadUrl, String fileSavedPath) {
			if (loadingWidget != null && loadingWidget.isRunning()) {
				loadingWidget.stop();
				if (launchImageButton != null) {
					launchImageButton.setVisibility(View.VISIBLE);
				}
			}
			// After restoring the widgets, the error goes on to AsynDownloadTask's default
			// handling.
			super.onError(t, downloadCode, downloadUrl, fileSavedPath);
		}

		@Override
		public void onStop(String downloadCode, String downloadUrl, String fileSavedPath) {
			if (loadingWidget != null && loadingWidget.isRunning()) {
				loadingWidget.stop();
				if (launchImageButton != null) {
					launchImageButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 加载资源文件到本地缓存
	 * 
	 * @param loadingWidget
	 *            等候动画
	 * @param launchImageButton
	 *            开始播放按钮
	 * @param fileDownloadCallBack
	 *            文件下载回调对象
	 */
	private void loadResourceFile(LoadingWidget loadingWidget, ImageButton launchImageButton, FileDownloadCallBack fileDownloadCallBack) {
		// Gives the widgets to the callback before the task starts, so every outcome can restore
		// them.
		fileDownloadCallBack.setLoadingWidget(loadingWidget);
		fileDownloadCallBack.setLaunchImageButton(launchImageButton);
		if (loadingWidget != null) {
			if (launchImageButton != null) {
				// 开始显示装载预览图片就隐藏开始播放按钮
				launchImageButton.setVisibility(View.GONE);
			}
			loadingWidget.start();
		}
		String url = resource.getUrl();
		// OFFICE resources download their PDF version when the server gives one, which PDFView can
		// open; otherwise the original url is used.
		if ("OFFICE".equals(resource.getType())) {
			if (!StringUtil.isEmpty(resource.getPdfUrl())) {
				url = resource.getPdfUrl();
			}
		}

		// The file name is the decoded last url segment, made legal by FileUtil.getLegalFileName
		// with the resource name; for example, a url ending in lesson.pdf for id 12 is saved as
		// lesson.pdf in the folder for resourse/12.
		String savedFileName = url.substring(url.lastIndexOf("/") + 1);
		savedFileName = FileUtil.getLegalFileName(StringUtil.decode(savedFileName), resource.getName());
		AsynDownloadTask asynDownloadTask = new AsynDownloadTask(url, null, null, new StringBuffer().append(
				getFolderMainPath(new StringBuffer().append("resourse").append(File.separator).append(resource.getId()).toString()))
				.append(savedFileName).toString(), true, fileDownloadCallBack);
		// The task is added to dataDownloadDialog and runs on a new SerialExecutor of its own.
		dataDownloadDialog.addAsyncTask(asynDownloadTask);
		asynDownloadTask.executeOnExecutor(new SerialExecutor());
	}

	@Override
	public void executeAction(Object... params) {
		// params[0] must be an Integer flag, and SET_COMMNET_COUNT needs a String in params[1];
		// other flag values do nothing.
		int headInfoFlag = (Integer) params[0];
		if (headInfoFlag == SET_COMMNET_COUNT) {
			resourceCommentMsgCnt.setText((String) params[1]);
		} else if (headInfoFlag == ENTER_COMMENT) {
			// The next surfaceDestroyed will pause instead of release, and surfaceCreated clears
			// the flag afterward.
			notReleaseMediaPlayer = true;
		}
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		// Shows page+1 over pageCount. For example, with pageCount 10, page 0 shows "1/10" and page
		// 9 shows "10/10".
		if (page + 1 <= pageCount) {
			docPageNumberView.setText(new StringBuilder().append(page + 1).append("/").append(pageCount));
		}
	}

	// Scroll offsets are ignored; only page changes update the counter.
	@Override
	public void onPageScrolled(int page, float positionOffset) {

	}
}
