/*
 * Shows a boot image, then builds the home page: a flipping poster gallery with a page indicator
 * and tiles that open the app's feature screens. A delayed task from onCreate, or a tap on the
 * boot image, runs setContentLayout and then setHomePageLogo; onResume also calls setHomePageLogo,
 * but it does nothing until hasContentLayout is set. Posters come from communication callbacks
 * into HomePageLogoAdapter, and onCurrentViewChanged attaches images to its empty pages only when
 * they become current. onResume also routes one JPush payload per process, onActivityResult
 * handles QR scans, and leaving takes two back presses, with any tap disarming the second.
 */
package com.calledor.lms.client.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.app.BaseApplication;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.StringUtil;
import android.enhance.wzlong.utils.ViewProcessUtil;
import android.enhance.wzlong.widget.FlingGallery;
import android.enhance.wzlong.widget.FlingGallery.OnCurrentViewChangedListener;
import android.enhance.wzlong.widget.FlingGallery.OnGalleryClickListener;
import android.enhance.wzlong.widget.FlingGallery.OnPageChangedListener;
import android.enhance.wzlong.widget.PageFlagWidget;
import android.enhance.wzlong.widget.PageFlagWidget.OnPageFlagViewClickListener;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calledor.lms.client.IntentUtil;
import com.calledor.lms.client.R;
import com.calledor.lms.client.activity.announ.AnnounceActivity;
import com.calledor.lms.client.activity.course.ActivityDetailActivity;
import com.calledor.lms.client.activity.course.CourseCenterActivity;
import com.calledor.lms.client.activity.course.CourseLearnActivity;
import com.calledor.lms.client.activity.exam.EnterExamActivity;
import com.calledor.lms.client.activity.exam.ExamCenterActivity;
import com.calledor.lms.client.activity.knowquestion.KnowQuestionCenterActivity;
import com.calledor.lms.client.activity.knowquestion.QuesAnswerCommentsActivity;
import com.calledor.lms.client.activity.knowquestion.QuesAnswerDetailsActivity;
import com.calledor.lms.client.activity.resourse.ResourceCommentActivity;
import com.calledor.lms.client.activity.resourse.ResourseCenterActivity;
import com.calledor.lms.client.communication.MyCallBack;
import com.calledor.lms.client.dialog.BaseAlertDialog;
import com.calledor.lms.client.dialog.DataDownloadDialog;
import com.calledor.lms.client.dialog.ShowText;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.ScanResult;
import com.calledor.lms.client.entity.SystemPlugin;
import com.calledor.lms.client.entity.userinfo.LoginInfo;
import com.calledor.lms.client.entity.userinfo.PosterItem;
import com.calledor.lms.client.widget.ClickImageView;
import com.calledor.lms.client.widget.LoadingWidget;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class HomePageActivity extends LearnMateActivity implements OnClickListener, ClickImageView.ClickListener,
		OnCurrentViewChangedListener, OnPageChangedListener, OnGalleryClickListener, OnPageFlagViewClickListener {
	public static final String JIGUANG_PUSH = "JIGUANG_PUSH";
	// Static, so it lasts for the whole process: once one push payload has been handled in
	// onResume, later resumes and new intents skip push routing.
	public static boolean hasPushed = false;

	private Vibrator vibrator;
	private Handler mHandler;
	// Pending switch from the boot image to the main layout; it is set to null when it runs or is
	// removed, which tells onClick and onDestroy whether it is still queued.
	private Runnable contentSetRunnable;

	private DataDownloadDialog dataDownloadDialog;

	private int[] funAddedFlagBgs;

	// Set at the end of setContentLayout; setHomePageLogo does nothing while it is false, so an
	// onResume during the boot image makes no poster request.
	private boolean hasContentLayout;
	private BroadcastReceiver broadcastReceiver;

	// Full-screen boot image shown by onCreate; setContentLayout sets it to null so a later
	// onClick never matches it again.
	private ImageView bootPageImageView;

	private FlingGallery homePageLogoGallery;

	private HomePageLogoAdapter homePageLogoAdapter;

	private LoadingWidget loadingWidget;

	private PageFlagWidget pageFlagWidget;

	private ClickImageView funCourseFlag;
	private ClickImageView funExamFlag;

	private LinearLayout rightFunListLayout;
	private ClickImageView funResourseFlag;
	private ClickImageView funKnowledgeFlag;
	private ClickImageView funPersonalCenterFlag;
	private ClickImageView funMessageFlag;
	private ClickImageView funAnnounFlag;
	private ClickImageView funScanFlag;
	private ClickImageView funClassFlag;
	private ClickImageView funCreditPointFlag;
	private ImageView funMessageCircleImageView;

	// 设置主要内容布局
	private synchronized void setContentLayout() {
		// Runs from the delayed boot task or from a tap on the boot image, and whichever comes
		// first removes or clears the other. Clearing this field first stops onClick from treating
		// any later view as the boot image.
		bootPageImageView = null;
		// 首页
		setContentView(R.layout.home_page);

		// 海报展示
		homePageLogoGallery = (FlingGallery) findViewById(R.id.homePageLogoGalleryId);
		// The activity listens for the current page (to attach images lazily), page changes (to
		// move the indicator) and taps (to open the poster's target).
		homePageLogoGallery.setOnCurrentViewChangedListener(this);
		homePageLogoGallery.setOnPageChangedListener(this);
		homePageLogoGallery.setOnGalleryClickListener(this);

		// 加载显示器
		loadingWidget = (LoadingWidget) findViewById(R.id.loadingWidgetId);

		// 页面流程标志控件
		pageFlagWidget = (PageFlagWidget) findViewById(R.id.pageFlagWidgetId);
		pageFlagWidget.setPageFlagBackgroundResId(R.drawable.pos_bg);
		pageFlagWidget.setOnPageFlagViewClickListener(this);

		// 功能导航按钮
		funCourseFlag = (ClickImageView) findViewById(R.id.funCourseFlagId);
		funCourseFlag.setClickListener(this);

		funExamFlag = (ClickImageView) findViewById(R.id.funExamFlagId);
		funExamFlag.setClickListener(this);

		rightFunListLayout = (LinearLayout) findViewById(R.id.rightFunListLayoutId);

		funResourseFlag = (ClickImageView) findViewById(R.id.funResourseFlagId);
		funResourseFlag.setClickListener(this);

		funKnowledgeFlag = (ClickImageView) findViewById(R.id.funKnowledgeFlagId);
		funKnowledgeFlag.setClickListener(this);

		funPersonalCenterFlag = (ClickImageView) findViewById(R.id.funPersonalCenterFlagId);
		funPersonalCenterFlag.setClickListener(this);

		funMessageFlag = (ClickImageView) findViewById(R.id.funMessageFlagId);
		funMessageFlag.setClickListener(this);
		funMessageCircleImageView = (ImageView) findViewById(R.id.funMessageCircleImageViewId);

		funScanFlag = (ClickImageView) findViewById(R.id.funScanFlagId);
		funScanFlag.setClickListener(this);
		
		funAnnounFlag = (ClickImageView) findViewById(R.id.funAnnounFlagId);
		funAnnounFlag.setClickListener(this);

		funClassFlag = (ClickImageView) findViewById(R.id.funClassFlagId);
		funClassFlag.setClickListener(this);

		funCreditPointFlag = (ClickImageView) findViewById(R.id.funCreditPointFlagId);
		funCreditPointFlag.setClickListener(this);

		funAddedFlagBgs = new int[0];
		if (funAddedFlagBgs != null && funAddedFlagBgs.length > 0) {
			for (int i = 0; i < funAddedFlagBgs.length; i++) {
				rightFunListLayout.addView(new AddedFunctionLayout(HomePageActivity.this, ("00" + (i + 1)), ("00" + (i + 1)), funAddedFlagBgs[i], 134, true));
			}
			rightFunListLayout.startAnimation(AnimationUtils.loadAnimation(HomePageActivity.this, R.anim.right_fun_list_up_down));
		}

		// Height left for the gallery and tiles is content height minus content width / 3.6, then
		// split in 512ths. Example with content 720 wide and 1280 high: 1280 - 200 = 1080, so the
		// gallery gets (int)(1080*150/512) = 316 px, the tall tiles 390 px and the short tiles 179
		// px.
		float contentHeight = (BaseApplication.getAppContext().getContentHeight() - BaseApplication.getAppContext().getContentWidth() / 3.6f);
		LayoutParams gallery_lp = (LayoutParams) homePageLogoGallery.getLayoutParams();
		gallery_lp.height = (int) (contentHeight * 150 / 512);
		homePageLogoGallery.setLayoutParams(gallery_lp);

		// 顶部高度视图
		LayoutParams funCourseFlagParams = (LayoutParams) funCourseFlag.getLayoutParams();
		funCourseFlagParams.height = (int) (contentHeight * 185 / 512);
		funCourseFlag.setLayoutParams(funCourseFlagParams);

		LayoutParams funResourseFlagParams = (LayoutParams) funResourseFlag.getLayoutParams();
		funResourseFlagParams.height = (int) (contentHeight * 85 / 512);
		funResourseFlag.setLayoutParams(funResourseFlagParams);

		LayoutParams funKnowledgeFlagParams = (LayoutParams) funKnowledgeFlag.getLayoutParams();
		funKnowledgeFlagParams.height = (int) (contentHeight * 85 / 512);
		funKnowledgeFlag.setLayoutParams(funKnowledgeFlagParams);

		LayoutParams funExamFlagParams = (LayoutParams) funExamFlag.getLayoutParams();
		funExamFlagParams.height = (int) (contentHeight * 85 / 512);
		funExamFlag.setLayoutParams(funExamFlagParams);

		LayoutParams funPersonalCenterFlagParams = (LayoutParams) funPersonalCenterFlag.getLayoutParams();
		funPersonalCenterFlagParams.height = (int) (contentHeight * 185 / 512);
		funPersonalCenterFlag.setLayoutParams(funPersonalCenterFlagParams);

		LayoutParams funClassFlagParams = (LayoutParams) funClassFlag.getLayoutParams();
		funClassFlagParams.height = (int) (contentHeight * 85 / 512);
		funClassFlag.setLayoutParams(funClassFlagParams);

		// Must be set before setHomePageLogo runs, which the boot task and onClick both call right
		// after this method.
		hasContentLayout = true;

		// Registered only once even if this method runs twice; the receiver is unregistered in
		// onDestroy.
		if (broadcastReceiver == null) {
			broadcastReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					// Dropping the adapter after a re-login makes the next setHomePageLogo show
					// the loading widget again, and makes onCurrentViewChanged ignore pages until
					// new posters are set.
					homePageLogoAdapter = null;
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.calledor.lms.client.RELOGINED_ACTION");
			registerReceiver(broadcastReceiver, filter);
		}
	}

	// 设置海报信息
	private final void setGalleryBaseAdapter(LoginInfo loginInfo) {
		// The adapter substitutes one empty PosterItem when there are no posters, so the count is
		// at least 1; the indicator and auto-flipping start only with two or more posters.
		homePageLogoAdapter = new HomePageLogoAdapter(loginInfo == null ? null : loginInfo.getPosterItems());
		homePageLogoGallery.setBaseAdapter(homePageLogoAdapter);

		if (homePageLogoAdapter.getCount() > 1) {
			pageFlagWidget.reloadPageFlagView(homePageLogoAdapter.getCount(), 0);
			homePageLogoGallery.startFlipping();// 开启滚动
		}
	}

	// 设置首页展示图片
	private void setHomePageLogo() {
		// Called from onResume and after the layout is built; the spinner is shown only when no
		// adapter exists yet, so a refresh on resume replaces posters without a loading animation.
		if (hasContentLayout) {
			if (homePageLogoAdapter == null) {
				loadingWidget.start();
			}

			// The hasLogined() flag goes with the request; every outcome stops the spinner, and
			// only success rebuilds the gallery, updates the task badge and then checks for a new
			// app version.
			communication.getHomePosterItems(new MyCallBack<LoginInfo>() {

				@Override
				public void onCall(LoginInfo loginInfo) {
					if (loadingWidget.isRunning()) {
						loadingWidget.stop();
					}
					setGalleryBaseAdapter(loginInfo);

					// The message badge is visible only when the server reports a task count above
					// zero.
					funMessageCircleImageView.setVisibility((loginInfo.getTaskCount() > 0 ? View.VISIBLE : View.GONE));

					checkNewVersion();
				}

				@Override
				public void onError(Throwable ex) {
					if (loadingWidget.isRunning()) {
						loadingWidget.stop();
					}
					super.onError(ex);
				}

				@Override
				public void onCanceled(String info) {
					if (loadingWidget.isRunning()) {
						loadingWidget.stop();
					}
					super.onCanceled(info);
				}

			}, hasLogined());
		}
	}

	// Sends the screen size in pixels, and offers an upgrade when the server returns a download
	// URL that differs from the one last ignored.
	private void checkNewVersion() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		communication.checkNewVersion(new MyCallBack<ResponseResult>() {

			@Override
			public void onCall(final ResponseResult responseResult) {
				// The stored NEW_VERSION_URL_CONFIG holds the URL the user chose to ignore,
				// defaulting to an empty string, so the same URL is not offered twice.
				if (responseResult != null && responseResult.isSucceed() && !StringUtil.equals(responseResult.getUrl(), SystemConfig.getSystemConfig("NEW_VERSION_URL_CONFIG", ""))) {
					new BaseAlertDialog(HomePageActivity.this, false, 0) //
							.setMessage(R.string.new_version_promit) //
							.setSureButton(R.string.upgrade, new BaseAlertDialog.OnClickListener() {

								@Override
								public void onClick(Button v) {
									SystemPlugin query = new SystemPlugin(StringUtil.getText(R.string.app_name), responseResult.getUrl());
									// Hands the URL to PluginManagerActivity as a SystemPlugin
									// named after the app, passing this activity's communication
									// object and handler along.
									PluginManagerActivity.downloadInstallApp(query, communication, HomePageActivity.this, mHandler);
								}
							}) //
							.setCancelButton(R.string.ignore, new BaseAlertDialog.OnClickListener() {

								@Override
								public void onClick(Button v) {
									// Choosing ignore records this URL, so later checks that
									// return the same URL stay silent.
									SystemConfig.setSystemConfig("NEW_VERSION_URL_CONFIG", responseResult.getUrl());
								}
							}).show();
				}
			}

		}, metric.widthPixels, metric.heightPixels);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Used by AddedFunctionLayout.onLongClick for a short buzz when delete mode starts.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		mHandler = new Handler();

		// The boot image is clickable so a tap can skip the 1800 ms wait; onClick removes the
		// queued task before building the layout.
		bootPageImageView = new ImageView(this);
		bootPageImageView.setBackgroundResource(R.drawable.app_boot_bg);
		bootPageImageView.setOnClickListener(this);

		setContentView(bootPageImageView, new ViewGroup.LayoutParams(-1, -1));
		contentSetRunnable = new Runnable() {

			@Override
			public void run() {
				// Nulled before the layout is built, so onClick and onDestroy no longer try to
				// remove a task that already ran.
				contentSetRunnable = null;
				setContentLayout();
				setHomePageLogo();
			}
		};
		mHandler.postDelayed(contentSetRunnable, 1800);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Without setIntent, getIntent in onResume would still return the first launch intent and
		// miss the new push extras.
		super.onNewIntent(intent);
		// 活动实例已存在时不会再调用onCreate，保存新的Intent
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes posters on every resume; before the main layout exists this returns at once.
		setHomePageLogo();

		// 推送功能
		if (hasLogined() && !hasPushed) {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String jsonStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
				if (!StringUtil.isEmpty(jsonStr)) {
					try {
						// Set before parsing, so a payload that fails to parse is not tried again.
						hasPushed = true;

						// The payload must have type, id and msgid; a missing key throws
						// JSONException, which skips all routing.
						JSONObject object = new JSONObject(jsonStr);
						String type = object.getString("type");
						long id = object.getLong("id");

						// Marks the message read on the server before navigating; the result is
						// ignored.
						communication.setMessageRead(new MyCallBack<ResponseResult>() {
							@Override
							public void onCall(ResponseResult responseResult) {
							}
						}, object.getLong("msgid"));

						// The type selects the target screen; a type not listed here only marks
						// the message read.
						if ("ANN".equals(type)) {
							String url = object.getString("url");
							// A relative announcement path is appended to the server main URL.
							if (!url.startsWith("http://") && !url.startsWith("https://")) {
								url = communication.getServerMainUrl() + url;
							}
							IntentUtil.jumpToWebViewActivity(this, StringUtil.getText(R.string.announce), url, false, false, null, null, true);
						} else if ("ONLINE".equals(type) || "CLASS".equals(type) || "PROJECT".equals(type)) {
							Intent intent2 = new Intent(this, ActivityDetailActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.putExtra("ENTITY_ID", id);
							intent2.putExtra("ENTITY_TYPE", type);
							startActivity(intent2);
						} else if ("REQUIRED_ONLINE".equals(type) || "REQUIRED_CLASS".equals(type) || "REQUIRED_PROJECT".equals(type)) {
							Intent intent2 = new Intent(this, CourseLearnActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.putExtra("COURSE_ID", id);
							// Drops the 9-character prefix REQUIRED_, so REQUIRED_CLASS passes
							// CLASS as the entity type.
							intent2.putExtra("ENTITY_TYPE", type.substring(9));
							startActivity(intent2);
						} else if ("REQUIRED_EXAM".equals(type)) {
							Intent intent2 = new Intent(this, EnterExamActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.putExtra("ENTITY_ID", id);
							intent2.putExtra("EXERCISE_IND", false);
							startActivity(intent2);
						} else if ("OVERDUE_ONLINE".equals(type) || "OVERDUE_PROJECT".equals(type)) {
							Intent intent2 = new Intent(this, CourseLearnActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.putExtra("COURSE_ID", id);
							// Drops the 8-character prefix OVERDUE_, so OVERDUE_PROJECT passes
							// PROJECT.
							intent2.putExtra("ENTITY_TYPE", type.substring(8));
							startActivity(intent2);
						} else if ("QUESTION_REPLY".equals(type) || "QUESTION_REPLY_ASK".equals(type) || "QUESTION_REPLY_REPLY".equals(type)) {
							Intent intent2 = new Intent(this, QuesAnswerDetailsActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.putExtra("QUESTION_ANSWER_ID", id);
							startActivity(intent2);
						} else if ("QUESTION_ANSWER_COMMENT".equals(type)) {
							Intent intent2 = new Intent(this, QuesAnswerCommentsActivity.class);
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.putExtra("ENTITY_ID", id);
							startActivity(intent2);
						} else if ("COMMENT_REPLY".equals(type)) {
							Intent intent2 = new Intent(this, ResourceCommentActivity.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.putExtra("ENTITY_ID", id);
							startActivity(intent2);
						}
					} catch (JSONException e) {
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the boot task if it is still queued, so it cannot build the layout on a
		// destroyed activity.
		if (mHandler != null && contentSetRunnable != null) {
			mHandler.removeCallbacks(contentSetRunnable);
			contentSetRunnable = null;
		}
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}

		super.onDestroy();

		// Ends the whole application process after the home page is destroyed, taking every other
		// activity of the app with it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results carrying QR_CODE_RESULT are handled; the request code is not checked, and
		// the scan screen is the only one started for a result here.
		if (resultCode == RESULT_OK && data != null && data.hasExtra("QR_CODE_RESULT")) {
			String qrCode = data.getStringExtra("QR_CODE_RESULT");

			ScanResult scanResult = null;
			try {
				// Any parse failure leaves scanResult null, which sends the code to the generic
				// viewer below.
				scanResult = JsonUtil.jsonToBean(qrCode, ScanResult.class);
			} catch (Throwable igno) {
			}

			// A code that is not ScanResult JSON, or whose domain does not match the server, is
			// opened with ACTION_VIEW; a code without an http or https scheme is treated as a path
			// on the server.
			if (scanResult == null || !isServerDomain(scanResult.getDomain())) {
				Intent otherIntent = new Intent(Intent.ACTION_VIEW);
				otherIntent.setData(Uri.parse(qrCode.startsWith("http://") || qrCode.startsWith("https://") ? qrCode : communication.getServerMainUrl() + qrCode));
				otherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(otherIntent);
				return;
			}

			// Method 1 calls domain/content in the background behind a progress dialog and shows
			// the reply's msg; method 2 opens that address in a web view; other values do nothing.
			if (scanResult.getMethod() == 1) {
				// A scan that arrives while the dialog is still showing is dropped, so only one
				// request runs at a time.
				if (dataDownloadDialog == null || !dataDownloadDialog.isShowing()) {
					dataDownloadDialog = new DataDownloadDialog(this, true);
					dataDownloadDialog.setMessage(scanResult.getTitle());
					dataDownloadDialog.show();
					dataDownloadDialog.addAsyncTask(communication.accessSpecifiedUrl(
							new MyCallBack<String>() {

								@Override
								public void onCall(String info) {
									// Every outcome closes the dialog; a reply that is not
									// ResponseResult JSON is ignored without a message.
									if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
										dataDownloadDialog.cancel();
									}

									try {
										ResponseResult responseResult = (ResponseResult) JsonUtil.jsonToBean(info, ResponseResult.class);
										ShowText.showInDialog(responseResult.getMsg());
									} catch (Exception e) {
									}
								}

								@Override
								public void onError(Throwable ex) {
									if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
										dataDownloadDialog.cancel();
									}
									super.onError(ex);
								}

								@Override
								public void onCanceled(String info) {
									if (dataDownloadDialog != null && dataDownloadDialog.isShowing()) {
										dataDownloadDialog.cancel();
									}
									super.onCanceled(info);
								}
							}, scanResult.getDomain() + "/" + scanResult.getContent(), null));
				}
			} else if (scanResult.getMethod() == 2) {
				if (!StringUtil.isEmpty(scanResult.getContent())) {
					IntentUtil.jumpToWebViewActivity(this, scanResult.getTitle(), scanResult.getDomain() + "/" + scanResult.getContent(), false, false, null, null, true);
				}
			}
		}
	}

	// True only when the domain is non-empty, is a text prefix of the server main URL, and parses
	// to the same host (ignoring case) and port. Example: a domain ending in port 80 is a text
	// prefix of a server URL using port 8080, but the port check rejects it.
	private boolean isServerDomain(String domain) {
		String serverUrl = communication.getServerMainUrl();
		if (StringUtil.isEmpty(domain) || serverUrl == null || !serverUrl.startsWith(domain)) {
			return false;
		}
		Uri domainUri = Uri.parse(domain);
		Uri serverUri = Uri.parse(serverUrl);
		String domainHost = domainUri.getHost();
		// getPort returns -1 when no port is written, so both must omit it or both must name the
		// same one.
		return domainHost != null && domainHost.length() > 0 && domainHost.equalsIgnoreCase(serverUri.getHost())
				&& domainUri.getPort() == serverUri.getPort();
	}

	@Override
	public void onClick(View view) {
		// Any tap disarms a pending double-back exit, so the next back press only shows the hint
		// again.
		exitAble = false;

		// Tapping the boot image skips the delay: the queued task is removed, and the same two
		// steps it would run are done now.
		if (view == bootPageImageView) {
			if (contentSetRunnable != null) {
				mHandler.removeCallbacks(contentSetRunnable);
				contentSetRunnable = null;
			}

			setContentLayout();
			setHomePageLogo();
		} else if (view == funCourseFlag) {
			// Only when reLogin returns false is the screen opened here; reLogin receives the same
			// target class and ENTITY_TYPE name and value that the direct intent carries.
			if (!reLogin(CourseCenterActivity.class.getName(), new String[] { "ENTITY_TYPE" },//
					new String[] { "ONLINE" })) {
				Intent intent = new Intent(this, CourseCenterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ENTITY_TYPE", "ONLINE");
				startActivity(intent);
			}
		} else if (view == funExamFlag) {
			if (!reLogin(ExamCenterActivity.class.getName(), null, null)) {
				Intent intent = new Intent(this, ExamCenterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (view == funResourseFlag) {
			if (!reLogin(ResourseCenterActivity.class.getName(), null, null)) {
				Intent intent = new Intent(this, ResourseCenterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (view == funKnowledgeFlag) {
			if (!reLogin(KnowQuestionCenterActivity.class.getName(), null, null)) {
				Intent intent = new Intent(this, KnowQuestionCenterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (view == funPersonalCenterFlag) {
			if (!reLogin(MyCenterActivity.class.getName(), null, null)) {
				Intent intent = new Intent(this, MyCenterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (view == funAnnounFlag) {
			if (!reLogin(AnnounceActivity.class.getName(), null, null)) {
				Intent intent = new Intent(this, AnnounceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (view == funScanFlag) {
			// Scanning starts CaptureActivity for a result with request code 0; the code it
			// returns is handled in onActivityResult.
			if (!reLogin(null, null, null)) {
				Intent intent = new Intent(this, CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
			}
		} else if (view == funMessageFlag) {
			if (!reLogin(MessageActivity.class.getName(), null, null)) {
				Intent intent = new Intent(this, MessageActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (view == funClassFlag) {
			if (!reLogin(CourseCenterActivity.class.getName(), new String[] { "ENTITY_TYPE" },//
					new String[] { "CLASS" })) {
				Intent intent = new Intent(this, CourseCenterActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ENTITY_TYPE", "CLASS");
				startActivity(intent);
			}
		} else if (view == funCreditPointFlag) {
			if (!reLogin(null, null, null)) {
				Intent intent = new Intent(this, UserRankListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onCurrentViewChanged(View currentView, int currentPageNumber) {
		// Nothing to show before posters are loaded, or after a re-login has cleared the adapter.
		if (homePageLogoAdapter == null) {
			return;
		}
		LinearLayout homePageLayout = (LinearLayout) currentView;
		// getView only returns empty containers; the poster bitmap is decoded and attached the
		// first time a page becomes current.
		if (homePageLayout.getChildCount() == 0) {
			homePageLayout.addView(homePageLogoAdapter.getImageView(currentPageNumber));
		}

		// Pages within the gallery's preload count plus one are left alone; with two times that
		// many posters or fewer, nothing is ever removed.
		int extraCount = homePageLogoGallery.getBefLoadExtraViewCount() + 1;

		if (homePageLogoAdapter.getCount() <= 2 * extraCount) {
			return;
		}
		// 海报数超过预加载范围时，移除范围外的视图
		Set<Integer> keeps = new HashSet<Integer>();
		// Only the two pages exactly extraCount away on each side, as mapped by getRealPageNumber,
		// are candidates for freeing. Example: a preload count of 1 gives extraCount 2, so with 6
		// posters and current page 3 the candidates are the pages mapped from 1 and 5.
		keeps.add(homePageLogoGallery.getRealPageNumber(currentPageNumber - extraCount));
		keeps.add(homePageLogoGallery.getRealPageNumber(currentPageNumber + extraCount));

		for (Integer position : keeps) {
			// A candidate whose mapped number lies closer than extraCount to the current page is
			// kept.
			if (Math.abs(position - currentPageNumber) < extraCount) {
				// 在保留范围内的不移除
				continue;
			}
			LinearLayout viewFlipperLayout = (LinearLayout) homePageLogoGallery.getFlipperChildView(position);
			if (viewFlipperLayout != null && viewFlipperLayout.getChildCount() > 0) {
				// Removes the image view; onCurrentViewChanged adds a fresh one when that page is
				// current again.
				viewFlipperLayout.removeAllViews();// 去掉子视图
			}
		}
	}

	@Override
	public void onPageChanged(int currentPageNumber) {
		// Keeps the indicator in step with the gallery; onPageFlagViewClick drives the gallery
		// from the indicator.
		pageFlagWidget.setCurrentPageNumber(currentPageNumber);
	}

	@Override
	public void onGalleryClicked(int currentPageNumber) {
		exitAble = false;

		// Needs a logged-in user and loaded posters; a poster with an empty url, such as the
		// placeholder, does nothing.
		if (!reLogin(null, null, null) && homePageLogoAdapter != null) {
			PosterItem posterItem = homePageLogoAdapter.getItem(currentPageNumber);
			if (!StringUtil.isEmpty(posterItem.getUrl())) {
				long activityid = 0;
				try {
					// A numeric url is an activity id: 1024 opens ActivityDetailActivity for
					// ONLINE entity 1024, while 0, a negative number or any non-numeric text opens
					// the url in a web view.
					activityid = Long.parseLong(posterItem.getUrl());
				} catch (NumberFormatException e) {
				}

				if (activityid > 0) {
					Intent intent = new Intent(this, ActivityDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ENTITY_ID", activityid);
					intent.putExtra("ENTITY_TYPE", "ONLINE");
					startActivity(intent);
				} else {
					IntentUtil.jumpToWebViewActivity(this, StringUtil.getText(R.string.ho_fun_portrait), posterItem.getUrl(), false, false, null, null, true);
				}
			}
		}
	}

	@Override
	public void onPageFlagViewClick(int pageNum) {
		exitAble = false;
		// Jumps the gallery to the tapped indicator page.
		homePageLogoGallery.setPageNumber(pageNum, true);
	}

	// Holds the poster array for the gallery; getView returns empty vertical containers, and
	// getImageView builds the image for one position on demand.
	private final class HomePageLogoAdapter extends BaseAdapter {
		private PosterItem[] posterItems;

		public HomePageLogoAdapter(PosterItem[] posterItems) {
			// A null or empty array becomes one default PosterItem, so getCount is never zero and
			// getItem(0) always exists.
			this.posterItems = (posterItems == null || posterItems.length == 0 ? new PosterItem[] { new PosterItem() } : posterItems);
		}

		@Override
		public int getCount() {
			return posterItems.length;
		}

		@Override
		public long getItemId(int position) {
			return posterItems[position].getId();
		}

		@Override
		public PosterItem getItem(int position) {
			return posterItems[position];
		}

		@SuppressWarnings("deprecation")
		public ImageView getImageView(int position) {
			PosterItem posterItem = getItem(position);

			ImageView homePageLogoImg = new ImageView(HomePageActivity.this);
			homePageLogoImg.setScaleType(ScaleType.FIT_XY);// 海报图片需要满屏

			// Two passes: the first reads only the image size, and the second decodes with the
			// sample size computed from it, which scales the bitmap down.
			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(posterItem.getImg(), opts);
			opts.inSampleSize = IntentUtil.computeSampleSize(opts, -1, 864000);
			opts.inJustDecodeBounds = false;

			try {
				homePageLogoImg.setImageBitmap(BitmapFactory.decodeFile(posterItem.getImg(), opts));
			} catch (OutOfMemoryError e) {
				homePageLogoImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.about_learnmate));
			}

			homePageLogoImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			return homePageLogoImg;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout homePageLayout = new LinearLayout(HomePageActivity.this);
			homePageLayout.setOrientation(LinearLayout.VERTICAL);
			homePageLayout.setGravity(Gravity.CENTER);
			return homePageLayout;
		}
	}

	// A tile for an added function: a divider line, the icon, a hidden title and, when deletable,
	// a hidden delete badge, added in that order so their child indices are 0 to 3.
	@SuppressLint("ResourceAsColor")
	private final class AddedFunctionLayout extends RelativeLayout implements OnClickListener, View.OnLongClickListener {
		private String code;
		private String title;
		private int funAddedFlagBg;

		private ImageView funDeletedFlagImg;
		private ImageView functionFlagImg;

		public AddedFunctionLayout(Context context, String code, String title, int funAddedFlagBg, float height, boolean deletedAble) {
			super(context);
			this.code = code;
			this.title = title;
			this.funAddedFlagBg = funAddedFlagBg;
			layout(context, height, deletedAble);
		}

		private void layout(Context context, float height, boolean deletedAble) {
			this.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

			ImageView horiLineImg = new ImageView(context);
			horiLineImg.setId(R.id.hori_line_1_id);
			ViewProcessUtil.setViewBackgroundColor(horiLineImg, R.color.black);
			RelativeLayout.LayoutParams horiLineImgParams = new RelativeLayout.LayoutParams(-1, BaseApplication.getWidth(3));
			horiLineImgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			horiLineImgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			this.addView(horiLineImg, horiLineImgParams);

			functionFlagImg = new ImageView(context);
			functionFlagImg.setBackgroundResource(funAddedFlagBg);
			RelativeLayout.LayoutParams functionFlagParams = new RelativeLayout.LayoutParams(-1, BaseApplication.getWidth(height));
			functionFlagParams.addRule(RelativeLayout.BELOW, R.id.hori_line_1_id);
			functionFlagParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			this.addView(functionFlagImg, functionFlagParams);
			functionFlagImg.setOnClickListener(this);
			// Long press is wired only on deletable tiles, since it reveals the delete badges.
			if (deletedAble) {
				functionFlagImg.setOnLongClickListener(this);
			}

			TextView functionText = new TextView(context);
			ViewProcessUtil.setTextColor(functionText, R.color.white);
			ViewProcessUtil.setTextSizeByDip(functionText, R.dimen.font_size_26);
			functionText.setText(title);
			RelativeLayout.LayoutParams functionTextParams = new RelativeLayout.LayoutParams(-2, -2);
			functionTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			functionTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			functionTextParams.setMargins(BaseApplication.getWidth(18), BaseApplication.getWidth(12), 0, 0);
			this.addView(functionText, functionTextParams);
			functionText.setVisibility(View.GONE);

			if (deletedAble) {
				// 有可以删除功能
				funDeletedFlagImg = new ImageView(context);
				funDeletedFlagImg.setBackgroundResource(R.drawable.delete_input);
				RelativeLayout.LayoutParams funDeletedFlagParams = new RelativeLayout.LayoutParams(BaseApplication.getWidth(28), BaseApplication.getWidth(28));
				funDeletedFlagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				funDeletedFlagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				funDeletedFlagParams.setMargins(0, BaseApplication.getWidth(8), BaseApplication.getWidth(6), 0);
				this.addView(funDeletedFlagImg, funDeletedFlagParams);
				funDeletedFlagImg.setVisibility(View.GONE);
				funDeletedFlagImg.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View view) {
			// While delete mode is on, tapping any icon leaves delete mode instead of opening the
			// function.
			if (view == functionFlagImg) {
				if (isDeletingFunctionFlag()) {
					cancelDeletingFunctionFlag();
				} else {
					if (code.equalsIgnoreCase("")) {

					}
				}
			} else if (view == funDeletedFlagImg) {
				// The delete badge removes this tile from the right-hand list.
				rightFunListLayout.removeView(this);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			// Puts every added tile into delete mode: index 1, the icon, is marked selected, and
			// index 3, the delete badge, is made visible.
			for (int i = 0; i < rightFunListLayout.getChildCount(); i++) {
				View child = rightFunListLayout.getChildAt(i);
				if (child instanceof AddedFunctionLayout) {
					AddedFunctionLayout childLayout = (AddedFunctionLayout) child;
					childLayout.getChildAt(1).setSelected(true);
					childLayout.getChildAt(3).setVisibility(View.VISIBLE);
				}
			}

			// Pattern {0, 150} vibrates once for 150 ms with no delay; -1 means no repeat.
			vibrator.vibrate(new long[] { 0, 150 }, -1);

			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}

	// Delete mode is on if any added tile has its icon selected or its delete badge visible; an
	// empty or unbuilt list gives false.
	private boolean isDeletingFunctionFlag() {
		if (rightFunListLayout != null && rightFunListLayout.getChildCount() > 0) {
			for (int i = 0; i < rightFunListLayout.getChildCount(); i++) {
				View child = rightFunListLayout.getChildAt(i);
				if (child instanceof AddedFunctionLayout) {
					AddedFunctionLayout childLayout = (AddedFunctionLayout) child;
					if (childLayout.getChildAt(1).isSelected() || childLayout.getChildAt(3).getVisibility() == View.VISIBLE) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// Reverses onLongClick for every added tile: icons are unselected and badges hidden.
	private void cancelDeletingFunctionFlag() {
		for (int i = 0; i < rightFunListLayout.getChildCount(); i++) {
			View child = rightFunListLayout.getChildAt(i);
			if (child instanceof AddedFunctionLayout) {
				AddedFunctionLayout childLayout = (AddedFunctionLayout) child;
				childLayout.getChildAt(1).setSelected(false);
				childLayout.getChildAt(3).setVisibility(View.GONE);
			}
		}
	}

	// False until one back press has shown the exit hint; onClick, gallery taps and indicator taps
	// reset it.
	private boolean exitAble;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first back press (not repeats) while exit is not armed or delete mode is
		// on, and starts tracking so onKeyUp sees the release.
		if (keyCode == KeyEvent.KEYCODE_BACK && (!exitAble || isDeletingFunctionFlag()) && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On release, delete mode is left if it is on; otherwise exit is armed and the hint is
		// shown, so the next back press falls through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && (!exitAble || isDeletingFunctionFlag()) && event.isTracking() && !event.isCanceled()) {

			if (isDeletingFunctionFlag()) {
				cancelDeletingFunctionFlag();
			} else {
				exitAble = true;
				ShowText.showToast(R.string.clickReturnAgainExit, StringUtil.getText(R.string.app_name));
			}

			return false;
		}

		return super.onKeyUp(keyCode, event);
	}
}
