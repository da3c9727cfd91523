/*
 * Wraps the client's server calls in AsyncRequestTask objects. Each request method joins the
 * configured base URL with a fixed endpoint path and packs its arguments into a named parameter
 * map. It can also attach a ProcessEntity that adjusts the parsed result, or an AdapterEntity that
 * parses the raw response itself. The task is then started on a new SerialExecutor and returned to
 * the caller, together with the caller's MyCallBack. The only shared state is the lazily created
 * singleton, and the base URL is read from SystemConfig again on every call. The heavier logic
 * flattens a finished test into form fields, downloads poster images to local files, and decrypts
 * resource URLs and makes them absolute.
 */
package com.calledor.lms.client.communication;

import android.annotation.SuppressLint;
import android.enhance.wzlong.Config.SystemConfig;
import android.enhance.wzlong.communication.AsyncRequestTask;
import android.enhance.wzlong.communication.AsyncRequestTask.AdapterEntity;
import android.enhance.wzlong.communication.AsyncRequestTask.ProcessEntity;
import android.enhance.wzlong.communication.SerialExecutor;
import android.enhance.wzlong.dao.ISqlClientDao;
import android.enhance.wzlong.utils.DESUtil;
import android.enhance.wzlong.utils.JsonUtil;
import android.enhance.wzlong.utils.ListUtil;
import android.enhance.wzlong.utils.LogUtil;
import android.enhance.wzlong.utils.MapUtil;
import android.enhance.wzlong.utils.NetWorkUtil;
import android.enhance.wzlong.utils.StringUtil;

import com.calledor.lms.client.JsonMapper;
import com.calledor.lms.client.activity.LearnMateActivity;
import com.calledor.lms.client.entity.Catalog;
import com.calledor.lms.client.entity.ResponseResult;
import com.calledor.lms.client.entity.SystemPlugin;
import com.calledor.lms.client.entity.announ.AnnouncePagination;
import com.calledor.lms.client.entity.course.ActivityDetailInfo;
import com.calledor.lms.client.entity.course.ActivityPagination;
import com.calledor.lms.client.entity.course.CourseGrade;
import com.calledor.lms.client.entity.course.CourseLearnInfo;
import com.calledor.lms.client.entity.course.EnrollmentInfo;
import com.calledor.lms.client.entity.course.MyActivityPagination;
import com.calledor.lms.client.entity.course.ResModLearnReport;
import com.calledor.lms.client.entity.course.ResourseModule;
import com.calledor.lms.client.entity.exam.CategoryQuestion;
import com.calledor.lms.client.entity.exam.ExamAnsweringInfo;
import com.calledor.lms.client.entity.exam.Monitor;
import com.calledor.lms.client.entity.exam.QuestionInfo;
import com.calledor.lms.client.entity.exam.TestCommitResult;
import com.calledor.lms.client.entity.exam.TestDetailReport;
import com.calledor.lms.client.entity.knowquestion.AnswerComment;
import com.calledor.lms.client.entity.knowquestion.KnowQueAnswerDetail;
import com.calledor.lms.client.entity.knowquestion.KnowQuestionAnswer;
import com.calledor.lms.client.entity.knowquestion.KnowQuestionDetail;
import com.calledor.lms.client.entity.knowquestion.KnowQuestionPagination;
import com.calledor.lms.client.entity.resourse.CommentInfo;
import com.calledor.lms.client.entity.resourse.CommentPagination;
import com.calledor.lms.client.entity.resourse.Resource;
import com.calledor.lms.client.entity.resourse.ResoursePagination;
import com.calledor.lms.client.entity.userinfo.Diary;
import com.calledor.lms.client.entity.userinfo.DiaryPagination;
import com.calledor.lms.client.entity.userinfo.FriendPaginationInfo;
import com.calledor.lms.client.entity.userinfo.LoginInfo;
import com.calledor.lms.client.entity.userinfo.MessagePagination;
import com.calledor.lms.client.entity.userinfo.PersonnalZone;
import com.calledor.lms.client.entity.userinfo.PosterItem;
import com.calledor.lms.client.entity.userinfo.UserPagination;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lint's DefaultLocale warning is suppressed for the class, but the URL scheme checks below still
 * pass Locale.ENGLISH explicitly. Apart from the static singleton reference, no fields are kept:
 * every call builds and starts its own task.
 */
@SuppressLint("DefaultLocale")
public class CommunicationImpl implements ICommunication{
	/**
	 * 
	 * 描述：获取服务器接口中的协议请求信息
	 * 
	 */  
	
	public static final synchronized CommunicationImpl getInstance(ISqlClientDao sqlClientDao){
		// Creates the single instance on the first call and returns that same object on every
		// later call. The method is static synchronized, so two threads that both see null at the
		// same moment cannot each build an instance. The argument is not kept by this class.
		if(communicationImpl == null) communicationImpl = new CommunicationImpl();
		return communicationImpl;
	}
	
	/**
	 * Singleton reference. It is null until the first getInstance call and is never reset here.
	 */
	private static CommunicationImpl communicationImpl = null;
	
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private CommunicationImpl(){
		
	}
	
	/**
	 * Base URL that every relative endpoint is appended to. It is looked up in SystemConfig under
	 * SERVER_URL_CONFIG, with the second argument as the fallback. Endpoint paths here have no
	 * leading slash, so a configured value must end with '/' for the joined URL to be valid.
	 * Because it is re-read on each call, a changed setting affects requests made afterwards.
	 */
	@Override
	public String getServerMainUrl() {
		return SystemConfig.getSystemConfig("SERVER_URL_CONFIG", "http://lms.example/");
	}
	
	/**
	 * Loads the home screen data, downloads each poster image, and points the poster at the local
	 * file instead of the remote address. The intercept flag is inverted into the parameters: true
	 * sends no parameter map at all, while false sends intercept="false".
	 */
	@Override
	public AsyncRequestTask<LoginInfo> getHomePosterItems(MyCallBack<LoginInfo> back, boolean intercept) {
		AsyncRequestTask<LoginInfo> task = new AsyncRequestTask<LoginInfo>(back, LoginInfo.class, 
				getServerMainUrl() + "mobile!home.action", null, intercept ? null : MapUtil.getMap(new String[]{"intercept"}, 
				new Object[]{String.valueOf(intercept)}), true);
		task.setProcessEntity(new ProcessEntity<LoginInfo, LoginInfo>() {
			@Override
			public LoginInfo processEntity(LoginInfo infoResult,
					AsyncRequestTask<?> task) throws Exception {
				// The poster array is turned into a list so it can be walked and written back. A
				// null or empty list skips every download, and the LoginInfo is returned exactly
				// as parsed.
				List<PosterItem> posterItems = ListUtil.arrayToList(infoResult.getPosterItems());
				if(!ListUtil.isEmpty(posterItems)){
					// 下载图片
					String urlValue = null;
					for(PosterItem poster : posterItems){
						if(!StringUtil.isEmpty(poster.getImg())){
							// 下载图片
							urlValue = poster.getImg().startsWith("http://") || poster.getImg().startsWith("https://") ? poster.getImg() : getServerMainUrl() + poster.getImg();
							try {
								// The local target is the folder path returned for poster/<id>,
								// followed directly by the last segment of the URL. For example,
								// poster 7 with image ".../img/banner.jpg" is saved as banner.jpg
								// inside that poster/7 folder.
								String saveFilePath = new StringBuffer(LearnMateActivity.getFolderMainPath("poster" + File.separator + poster.getId()))
								.append(urlValue.substring(urlValue.lastIndexOf("/") + 1)).toString();
								File saveFile = new File(saveFilePath);
								// Canonicalising both paths resolves '..' segments and symbolic
								// links, so the prefix test checks the real location. The trailing
								// separator stops a neighbouring folder such as "poster2" from
								// passing as "poster".
								String posterBasePath = new File(LearnMateActivity.getFolderMainPath("poster")).getCanonicalPath() + File.separator;
								if(!saveFile.getCanonicalPath().startsWith(posterBasePath)) {
									// A target outside the poster folder aborts this one poster
									// only. The IOException is caught below and logged, and that
									// poster keeps its remote img value.
									throw new IOException("Invalid poster path [" + saveFilePath + "].");
								}
								// The file is created empty if it does not exist yet. An existing
								// file is kept as it is before the download call.
								if(!saveFile.exists()) saveFile.createNewFile();
								NetWorkUtil.downloadFile(urlValue, saveFilePath, true);
								// This line is reached only when the download did not throw. So
								// img holds a local path only for posters that were fetched; a
								// failed poster keeps its URL.
								poster.setImg(saveFilePath);
							} catch(Throwable t) {
								// Throwable is caught, so a failure on one poster never stops the
								// loop. The remaining posters are still handled and the result is
								// still returned.
								LogUtil.e(t, "File [" + urlValue + "] download failred.\n");
							}
						}
					}
					// 更新下载图片后的数据
					infoResult.setPosterItems(ListUtil.listToArray(posterItems));
					// The modified list is written back as an array, so the caller sees the local
					// paths in the same LoginInfo object.
					return infoResult;
				}
				return infoResult;
			}
		});
		// The task is started on its own new SerialExecutor with an empty Integer argument array.
		// Every method below starts its request the same way, so no executor instance is shared
		// between calls.
		task.executeOnExecutor(new SerialExecutor(), 
				new Integer[]{
			});
		return task;
	}
	
	/**
	 * Posts the credentials as the form fields j_username and j_password. processEntity then
	 * copies the plain password the caller passed into the parsed user info, so the LoginInfo
	 * handed on holds the password that was typed in. getUserInfo later carries it over from the
	 * stored login.
	 */
	@Override
	public AsyncRequestTask<LoginInfo> loginSystem(MyCallBack<LoginInfo> back,
			final String userName, final String password) {
		AsyncRequestTask<LoginInfo> task = new AsyncRequestTask<LoginInfo>(back, LoginInfo.class,
				getServerMainUrl() + "j_spring_security_check", null, MapUtil.getMap(new String[]{"j_username", "j_password"}, 
				new Object[]{userName, password}), true);
		task.setProcessEntity(new ProcessEntity<LoginInfo, LoginInfo>() {
			@Override
			public LoginInfo processEntity(LoginInfo infoResult,
					AsyncRequestTask<?> task) throws Exception {
				// 保存登录密码
				infoResult.getUserInfo().setPassword(password);
				
				return infoResult;
			}
		});
		task.executeOnExecutor(new SerialExecutor(), 
				new Integer[]{
			});
		return task;
	}

	/**
	 * Refreshes the user profile with no parameters. processEntity copies the password from the
	 * LoginInfo that LearnMateActivity currently holds, so the refreshed object keeps the
	 * session's password. When no login is stored, the parsed object is returned unchanged.
	 */
	@Override
	public AsyncRequestTask<LoginInfo> getUserInfo(MyCallBack<LoginInfo> back) {
		AsyncRequestTask<LoginInfo> task = new AsyncRequestTask<LoginInfo>(back, LoginInfo.class,
				getServerMainUrl() + "mobile!getUserInfo.action", null, null, true);
		task.setProcessEntity(new ProcessEntity<LoginInfo, LoginInfo>() {
			@Override
			public LoginInfo processEntity(LoginInfo infoResult,
					AsyncRequestTask<?> task) throws Exception { 
				LoginInfo loginInfo = LearnMateActivity.getUserLoginInfo();
				if(loginInfo != null) infoResult.getUserInfo().setPassword(loginInfo.getUserInfo().getPassword());
				return infoResult;
			}
		});
		task.executeOnExecutor(new SerialExecutor(), new Integer[]{
		});
		return task;
	}

	/**
	 * Saves profile fields under user.* form names, with the alias sent as user.username. A sex of
	 * 'U' is sent as an empty string and any other char as itself, so 'M' sends "M". The result is
	 * parsed as an Integer.
	 */
	@Override
	public AsyncRequestTask<Integer> updateUserInfo(MyCallBack<Integer> back,
			String alias, char sex, String email, String mobilePhoneNumber, String description) {
		AsyncRequestTask<Integer> task = new AsyncRequestTask<Integer>(back, Integer.class,
				getServerMainUrl() + "mobile!saveUserInfo.action", null, MapUtil.getMap(new String[]{"user.username", "user.sex", 
						"user.email", "user.mobilephone", "user.description"}, new Object[]{alias, sex == 'U' ? "" : String.valueOf(sex), 
						email, mobilePhoneNumber, description}), true);
		task.executeOnExecutor(new SerialExecutor(), 
				new Integer[]{
			});
		return task;
	}

	/**
	 * Sends the old and new password together, as oldPassword and password. The reply is parsed as
	 * an Integer.
	 */
	@Override
	public AsyncRequestTask<Integer> updateUserPassword(
			MyCallBack<Integer> back, String oldPassword, String newPassword) {
		AsyncRequestTask<Integer> task = new AsyncRequestTask<Integer>(back, Integer.class,
				getServerMainUrl() + "mobile!saveUserPwd.action", null, MapUtil.getMap(new String[]{"oldPassword", "password"}, 
				new Object[]{oldPassword, newPassword}), true);
		task.executeOnExecutor(new SerialExecutor(), 
				new Integer[]{
			});
		return task;
	}
	
	/**
	 * Requests the plugin list with no parameters. The element class SystemPlugin is passed while
	 * the task is typed as a List. Like exitSystem, this call passes false as the last constructor
	 * argument, where most calls pass true.
	 */
	@Override
	public AsyncRequestTask<List<SystemPlugin>> getSystemPluginInfo(MyCallBack<List<SystemPlugin>> back) {
		AsyncRequestTask<List<SystemPlugin>> task = new AsyncRequestTask<List<SystemPlugin>>(back, SystemPlugin.class,
				getServerMainUrl() + "mobile!getTools.action", null, null, false);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Pages through courses. index and pageSize become page and rp, and isAsc selects "ASC" or
	 * "DESC". courseStatus maps to activity.openindicator as 'A' -> 0, 'Y' -> 6 and any other char
	 * -> 5, so 'N' sends "5". The period string goes under activity.type.
	 */
	@Override
	public AsyncRequestTask<ActivityPagination> getCoursePagination(
			MyCallBack<ActivityPagination> back, long pid, long index, int pageSize,
			String orderName, boolean isAsc, String courseName, String period,
			char courseStatus) {
		AsyncRequestTask<ActivityPagination> task = new AsyncRequestTask<ActivityPagination>(back, ActivityPagination.class,
				getServerMainUrl() + "course/course!list.action", null, MapUtil.getMap(new String[]{"pid", "page", "rp", "sortname", "sortorder", 
						"activity.name", "activity.type", "activity.openindicator"}, new Object[]{String.valueOf(pid), String.valueOf(index), String.valueOf(pageSize),
						orderName, isAsc ? "ASC" : "DESC", courseName, period, 
						String.valueOf(courseStatus == 'A' ? 0 : (courseStatus == 'Y' ? 6 : 5))}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Loads the course catalog tree. showRoot is sent under comboTreeInd as the string "true" or
	 * "false", and the parsed list is returned without setting parent ids.
	 */
	@Override
	public AsyncRequestTask<List<Catalog>> getCourseCatalogList(
			MyCallBack<List<Catalog>> back, boolean showRoot) {
		AsyncRequestTask<List<Catalog>> task = new AsyncRequestTask<List<Catalog>>(back, Catalog.class,
				getServerMainUrl() + "catmgt/catalog!tree.action", null, MapUtil.getMap(new String[]{"comboTreeInd"}, 
				new Object[]{String.valueOf(showRoot)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Fetches the detail of one activity; its id is sent as a decimal string under id.
	 */
	@Override
	public AsyncRequestTask<ActivityDetailInfo> getActivityDetailInfo(
			MyCallBack<ActivityDetailInfo> back, long activityId) {
		AsyncRequestTask<ActivityDetailInfo> task = new AsyncRequestTask<ActivityDetailInfo>(back, ActivityDetailInfo.class,
				getServerMainUrl() + "course/course!input.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{String.valueOf(activityId)}), true);
		task.executeOnExecutor(new SerialExecutor(),
			new Integer[]{
		});
		return task;
	}

	/**
	 * Enrolls the user in an activity through the save endpoint. Both ids are sent as decimal
	 * strings under userId and activityId.
	 */
	@Override
	public AsyncRequestTask<EnrollmentInfo> enrollment(
			MyCallBack<EnrollmentInfo> back, long userId, long activityId) {
		AsyncRequestTask<EnrollmentInfo> task = new AsyncRequestTask<EnrollmentInfo>(back, EnrollmentInfo.class,
				getServerMainUrl() + "cosmgt/enrollment!save.action", null, MapUtil.getMap(new String[]{"userId", "activityId"}, 
				new Object[]{String.valueOf(userId), String.valueOf(activityId)}), true);
		task.executeOnExecutor(new SerialExecutor(),
			new Integer[]{
		});
		return task;
	}

	/**
	 * Removes an enrollment through the delete endpoint, which uses different keys from
	 * enrollment(). The user id goes under idLst and the activity id under the lowercase key
	 * activityid.
	 */
	@Override
	public AsyncRequestTask<EnrollmentInfo> cancelEnrollment(
			MyCallBack<EnrollmentInfo> back, long userId, long activityId) {
		AsyncRequestTask<EnrollmentInfo> task = new AsyncRequestTask<EnrollmentInfo>(back, EnrollmentInfo.class,
				getServerMainUrl() + "cosmgt/enrollment!delete.action", null, MapUtil.getMap(new String[]{"idLst", "activityid"}, 
				new Object[]{String.valueOf(userId), String.valueOf(activityId)}), true);
		task.executeOnExecutor(new SerialExecutor(),
			new Integer[]{
		});
		return task;
	}

	/**
	 * Lists the user's own activities with filters. userId travels under id, and isAsc becomes
	 * "ASC" or "DESC". The two booleans are sent as "true"/"false" strings under becomeOverdue and
	 * required. The type, status and keyCode strings pass through unchanged.
	 */
	@Override
	public AsyncRequestTask<MyActivityPagination> getMyActivityPagination(
			MyCallBack<MyActivityPagination> back, String type, long userId,
			String status, long page, int rp, String sortname, boolean isAsc,
			String keyCode, boolean showBecomeOverdue, boolean required) {
		AsyncRequestTask<MyActivityPagination> task = new AsyncRequestTask<MyActivityPagination>(back, MyActivityPagination.class,
				getServerMainUrl() + "learn/course!list.action", null, MapUtil.getMap(new String[]{"type", "id", "status", "page", "rp", "sortname", "sortorder", 
						"keyCode", "becomeOverdue", "required"}, new Object[]{type, String.valueOf(userId), status, String.valueOf(page), String.valueOf(rp), sortname, 
						isAsc ? "ASC" : "DESC", keyCode, String.valueOf(showBecomeOverdue), String.valueOf(required)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Opens a course for learning. courseAttId is the attendance record id, sent as
	 * activityAttendance.id. The comment and note saving methods below send the same key, which
	 * ties their data to that attendance.
	 */
	@Override
	public AsyncRequestTask<CourseLearnInfo> enterCourseLearn(
			MyCallBack<CourseLearnInfo> back, long activityId, long courseAttId) {
		AsyncRequestTask<CourseLearnInfo> task = new AsyncRequestTask<CourseLearnInfo>(back, CourseLearnInfo.class,
				getServerMainUrl() + "learn/course!content.action", null, MapUtil.getMap(new String[]{"id", "activityAttendance.id"}, 
				new Object[]{String.valueOf(activityId), String.valueOf(courseAttId)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Stores a rating and comment text against an attendance record. The grade int is sent as its
	 * decimal string under activityAttendance.commentscore.
	 */
	@Override
	public AsyncRequestTask<CourseGrade> saveCourseComment(
			MyCallBack<CourseGrade> back, long courseAttId, int courseGrade, String courseCommentContent) {
		AsyncRequestTask<CourseGrade> task = new AsyncRequestTask<CourseGrade>(back, CourseGrade.class,
				getServerMainUrl() + "learn/course!saveComment.action", null, MapUtil.getMap(new String[]{"activityAttendance.id", "activityAttendance.commentscore", 
						"activityAttendance.commenttext"}, new Object[]{String.valueOf(courseAttId), String.valueOf(courseGrade), courseCommentContent}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Saves the learner's note text for an attendance record. The result is typed as String.
	 */
	@Override
	public AsyncRequestTask<String> saveCourseLearnNote(
			MyCallBack<String> back, long courseAttId, String courseLearnNoteContent) {
		AsyncRequestTask<String> task = new AsyncRequestTask<String>(back, String.class,
				getServerMainUrl() + "learn/course!saveLearnNotes.action", null, MapUtil.getMap(new String[]{"activityAttendance.id", 
						"activityAttendance.learnnotestext"}, new Object[]{String.valueOf(courseAttId), courseLearnNoteContent}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}
	
	/**
	 * Loads a resource module with an AdapterEntity instead of a plain class. After JSON parsing,
	 * its url, imageUrl and pdfUrl fields are decrypted with DESUtil and turned into absolute URLs
	 * before the module is returned. courseAttId, resourseId and resourseModuleId are sent as
	 * actAttId, id and modId.
	 */
	@Override
	public AsyncRequestTask<ResourseModule> enterResourseModule(
			MyCallBack<ResourseModule> back, long courseAttId, long resourseId, long resourseModuleId) {
		AsyncRequestTask<ResourseModule> task = new AsyncRequestTask<ResourseModule>(back, new AdapterEntity<ResourseModule>() {

			@Override
			public ResourseModule getEntity(String responseResult)
					throws Exception {
				// 单纯获取json中数据等到entity
				ResourseModule resourseModule = JsonUtil.jsonToBean(responseResult, ResourseModule.class);
				
				// 解析url
				String urlInfo = DESUtil.decrypt(resourseModule.getUrl());
				resourseModule.setUrl(urlInfo);
				if(!urlInfo.toLowerCase(Locale.ENGLISH).startsWith("http://") && !urlInfo.toLowerCase(Locale.ENGLISH).startsWith("https://")){
					resourseModule.setUrl(new StringBuilder(getServerMainUrl()).append(urlInfo).toString());
				}
				
				// 解析方法解析图片url
				if(!StringUtil.isEmpty(resourseModule.getImageUrl())){
					// The image URL gets the same decrypt-then-absolutize step as the main url. An
					// empty value is left as it is and never reaches the decryptor.
					urlInfo = DESUtil.decrypt(resourseModule.getImageUrl());
					resourseModule.setImageUrl(urlInfo);
					if(!urlInfo.toLowerCase(Locale.ENGLISH).startsWith("http://") && !urlInfo.toLowerCase(Locale.ENGLISH).startsWith("https://")){
						resourseModule.setImageUrl(new StringBuilder(getServerMainUrl()).append(urlInfo).toString());
					}
				}
				
				// 课件图片PDF URL
				if(!StringUtil.isEmpty(resourseModule.getPdfUrl())){
					// The PDF URL is handled the same way as the image URL, only when it is
					// non-empty.
					urlInfo = DESUtil.decrypt(resourseModule.getPdfUrl());
					resourseModule.setPdfUrl(urlInfo);
					if(!urlInfo.toLowerCase(Locale.ENGLISH).startsWith("http://") && !urlInfo.toLowerCase(Locale.ENGLISH).startsWith("https://")){
						resourseModule.setPdfUrl(new StringBuilder(getServerMainUrl()).append(urlInfo).toString());
					}
				}
				
				// 返回结果
				return resourseModule;
			}
		}, getServerMainUrl() + "resmgt/resource!player.action", 
				null, MapUtil.getMap(new String[]{"actAttId", "id", "modId"}, 
				new Object[]{String.valueOf(courseAttId), String.valueOf(resourseId), String.valueOf(resourseModuleId)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Reports a viewing period for a resource module. The keys map as courseAttId -> actAttId,
	 * resourseModuleId -> modId, resourseId -> id, sessionId -> session_id, isTimeMode -> flag,
	 * startTime -> attemptTime and duration -> attemptPosition. The last three are passed as boxed
	 * Boolean and Long values rather than strings.
	 */
	@Override
	public AsyncRequestTask<String> saveResourseAccessPeriod(
			MyCallBack<String> back, long courseAttId, long resourseModuleId,
			long resourseId, long sessionId, boolean isTimeMode, long startTime,
			long duration) {
		AsyncRequestTask<String> task = new AsyncRequestTask<String>(back, String.class,
				getServerMainUrl() + "resmgt/resource!saveAccessPeriod.action", null, MapUtil.getMap(new String[]{"actAttId", 
						"modId", "id", "session_id", "flag", 
						"attemptTime", "attemptPosition"}, new Object[]{String.valueOf(courseAttId), String.valueOf(resourseModuleId), String.valueOf(resourseId), 
						String.valueOf(sessionId), Boolean.valueOf(isTimeMode), Long.valueOf(startTime), Long.valueOf(duration)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Fetches the per-module learning report. courseId is sent as a decimal string under id.
	 */
	@Override
	public AsyncRequestTask<ResModLearnReport> getResModLearnReport(
			MyCallBack<ResModLearnReport> back, long courseId) {
		AsyncRequestTask<ResModLearnReport> task = new AsyncRequestTask<ResModLearnReport>(back, ResModLearnReport.class,
				getServerMainUrl() + "cosmgt/attendance!resourceItem.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{String.valueOf(courseId)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}
	
	/**
	 * Loads the question list of a test, mapping courseId -> id, examId -> activityId and
	 * courseAttId -> actAttId. The AdapterEntity parses the report and calls setTesting(true) on
	 * it. getTestAtteReport parses the same TestDetailReport type but leaves that flag as parsed.
	 */
	@Override
	public AsyncRequestTask<TestDetailReport> enterTestDetail(
			MyCallBack<TestDetailReport> back, long courseId,
			long examId, long courseAttId) {
		AsyncRequestTask<TestDetailReport> task = new AsyncRequestTask<TestDetailReport>(back, new AdapterEntity<TestDetailReport>() {

			@Override
			public TestDetailReport getEntity(String responseResult)
					throws Exception {
				// Parsing happens here instead of through a class argument, so that the flag can
				// be set before the task hands the report on.
				TestDetailReport testDetailReport = JsonUtil.jsonToBean(responseResult, TestDetailReport.class);
				
				// 设置考试模式
				testDetailReport.setTesting(true);
				
				// 返回结果
				return testDetailReport;
			}
		}, getServerMainUrl() + "testmgt/test!getQuestionList.action", null, MapUtil.getMap(new String[]{"id", "activityId", 
				"actAttId"}, new Object[]{String.valueOf(courseId), String.valueOf(examId), String.valueOf(courseAttId)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Flattens a filled-in TestDetailReport into form fields and posts them to the answer save
	 * endpoint. Header fields go in first. Then, for each category with a known question type, the
	 * marked question ids are joined into one '~'-separated entry under a per-type list key, and
	 * each question's answer is written under a key built from its type and id. If building any
	 * question throws, the error is logged and null is returned with no task created, so callers
	 * must expect a null result.
	 */
	@Override
	public AsyncRequestTask<TestCommitResult> commitTestAttendance(MyCallBack<TestCommitResult> back, 
			TestDetailReport attendanceReport, boolean autoCommit) {
		// A LinkedHashMap keeps insertion order, so the parameters reach the task in the order
		// they are put here.
		Map<String, Object> ps = new LinkedHashMap<String, Object>();
		ps.put("testid", attendanceReport.getTestInfo().getId());
		ps.put("saveType", "ACTIVITY");
		ps.put("generatemode", attendanceReport.getTestInfo().getGeneratemode());
		ps.put("actAttId", attendanceReport.getActAttId());
		ps.put("startTime", attendanceReport.getStartTime());
		// categoryIdLst is the categoryId property read from each CategoryQuestion, joined with
		// '~'. For example, categories 4 and 9 give "4~9".
		ps.put("categoryIdLst", StringUtil.getStringFromArray(ListUtil.convertArray(attendanceReport.getCategoryQuestionList(), 
				"categoryId", Long.class), "~"));
		ps.put("actatthisid", attendanceReport.getActatthisid());
		ps.put("monitorid", attendanceReport.getMonitorid());
		ps.put("autoCommit", autoCommit);
		// Only an automatic submission sends curAnsweredQueId and answeredQuestion. A manual
		// submission leaves both keys out entirely.
		if(autoCommit){
			ps.put("curAnsweredQueId", attendanceReport.getCurAnsweredQueId());
			ps.put("answeredQuestion", attendanceReport.getAnsweredQuestion());
		}
		
		// With a null or empty category array, only the header fields are sent.
		CategoryQuestion[] categoryQuestionInfos = attendanceReport.getCategoryQuestionList();
		if(categoryQuestionInfos != null && categoryQuestionInfos.length > 0){
			String dataKey = null;
			for(CategoryQuestion categoryQuestionInfo : categoryQuestionInfos){
				// 获取当前类型
				dataKey = null;
				// dataKey is reset for each category, so an unknown type code leaves it null and
				// the category is skipped entirely. The codes map S -> singleSelectInput, M ->
				// multiSelectInput, N -> unmuSelectInput, F -> fillBlankInput, J -> jurgeInput and
				// Q -> wordInput.
				if(categoryQuestionInfo.getQuestionTypeCode() == 'S'){
					dataKey = "singleSelectInput";
				}else if(categoryQuestionInfo.getQuestionTypeCode() == 'M'){
					dataKey = "multiSelectInput";
				}else if(categoryQuestionInfo.getQuestionTypeCode() == 'N'){
					dataKey = "unmuSelectInput";
				}else if(categoryQuestionInfo.getQuestionTypeCode() == 'F'){
					dataKey = "fillBlankInput";
				}else if(categoryQuestionInfo.getQuestionTypeCode() == 'J'){
					dataKey = "jurgeInput";
				}else if(categoryQuestionInfo.getQuestionTypeCode() == 'Q'){
					dataKey = "wordInput";
				}
				
				// 针对不同类型存储问题信息
				if(dataKey != null){
					// Collects the real question ids. A plain id is taken as it is. An entry
					// containing '_' is read as a JSON list of strings and its elements are added,
					// so the entry ["12_1","12_3"] yields 12_1 and 12_3. An entry that fails to
					// parse is logged and skipped rather than aborting the submission.
					String[] markedQueIds = categoryQuestionInfo.getQuestionInputList();
					List<String> markedReallyQuestionIds = new ArrayList<String>();
					if(markedQueIds != null && markedQueIds.length > 0){
						for(String id : markedQueIds){
							if(id.indexOf("_") == -1) markedReallyQuestionIds.add(id);
							else {
								try {
									List<String> xhxIds = JsonUtil.jsonToList(id, String.class);
									markedReallyQuestionIds.addAll(xhxIds);
								} catch (Exception e) {
									// 忽略错误
									LogUtil.e(e,"Get fill blank question id error.\n");
								}
							}
						}
					}
					// A category with nothing marked adds no list entry, and none of its answers
					// are sent.
					if(ListUtil.isEmpty(markedReallyQuestionIds)) continue;
					
					// Categories of the same type append to one shared list, with one '~'-joined
					// string per category. For example, two single-choice categories give ["3~5",
					// "8"] under singleSelectInput. The cast holds because only lists are ever
					// stored under these type keys.
					List<String> categoryQuestionInputs = (List<String>) ps.get(dataKey);
					if(categoryQuestionInputs == null){
						categoryQuestionInputs = new ArrayList<String>();
						ps.put(dataKey, categoryQuestionInputs);
					}
					
					categoryQuestionInputs.add(StringUtil.getStringFromList(markedReallyQuestionIds, "~"));
					
					// Groups fill-in-the-blank sub ids by their question, so "12_1" and "12_3"
					// become 12 -> [1, 3]. Ids without '_' are skipped. A part that is not a
					// number makes Long.valueOf throw, and that exception leaves the method,
					// because this loop is outside any try.
					Map<Long, List<Long>> fillQueIdXhxIdMap = new LinkedHashMap<Long, List<Long>>();
					Long fillQueId = null;
					Long subQueId = null;
					int xhIndex = -1;
					List<Long> fillQueXhxIds = null;
					for(String id : markedReallyQuestionIds){
						xhIndex = id.indexOf("_");
						// 无需处理其他类型中非_类型的数据
						if(xhIndex == -1) continue;
						fillQueId = Long.valueOf(id.substring(0, xhIndex));
						subQueId = Long.valueOf(id.substring(xhIndex + 1));
						fillQueXhxIds = fillQueIdXhxIdMap.get(fillQueId);
						if(fillQueXhxIds == null){
							fillQueXhxIds = new ArrayList<Long>();
							fillQueIdXhxIdMap.put(fillQueId, fillQueXhxIds);
						}
						fillQueXhxIds.add(subQueId);
					}
					
					QuestionInfo[] questionInfos = categoryQuestionInfo.getQuestionList();
					// Runs only for a non-null, non-empty question array. Every question in the
					// category is visited, whether or not it was marked.
					if(!(questionInfos == null || (questionInfos != null && questionInfos.length == 0))){
						for(QuestionInfo questionInfo: questionInfos){
							try{
								// For choice questions, answertext is a JSON array of option ids
								// joined with '~'. It is stored under sin_que_, multi_que_ or
								// unmu_que_ plus the question id. For example, type M question 40
								// with answertext [3,5] gives multi_que_40 = "3~5".
								if(questionInfo.getQtypecode() == 'S' || 
										questionInfo.getQtypecode() == 'M' || 
										questionInfo.getQtypecode() == 'N'){
									ps.put((questionInfo.getQtypecode() == 'S' ? "sin_que_" : 
										(questionInfo.getQtypecode() == 'M' ? "multi_que_" : "unmu_que_")) 
											+ questionInfo.getId(), StringUtil.getStringFromArray(JsonUtil.jsonToArray(questionInfo.getAnswertext(), Long.class), "~"));
								}else if(questionInfo.getQtypecode() == 'F'){
									// Blank answers are matched to the sorted sub ids by position.
									// Sub ids [3, 1] sort to [1, 3]; with answertext ["a"],
									// question 12 yields fill_que_12_1 = "a" and fill_que_12_3 =
									// "" because there is no second answer. A fill-in question
									// with no marked sub ids sends nothing.
									List<Long> xhxIds = fillQueIdXhxIdMap.get(questionInfo.getId());
									if(!ListUtil.isEmpty(xhxIds)){
										// Sorts the list held in fillQueIdXhxIdMap in place. That
										// map is rebuilt for each category, so the ordering does
										// not carry over to the next category.
										Collections.sort(xhxIds);
										String[] answerTexts = JsonUtil.jsonToArray(questionInfo.getAnswertext(), String.class);
										
										for(int i = 0; i < xhxIds.size(); i ++){
											ps.put(new StringBuffer().append("fill_que_").append(questionInfo.getId()).append("_")
													.append(xhxIds.get(i)).toString(), answerTexts != null && answerTexts.length > i ? answerTexts[i] : "");
										}
									}
								}else if(questionInfo.getQtypecode() == 'J'){
									// Judgement answers are sent as the raw answertext string
									// under jurge_que_<id>. Word answers below do the same under
									// word_que_<id>.
									ps.put("jurge_que_" + questionInfo.getId(), questionInfo.getAnswertext());
								}else if(questionInfo.getQtypecode() == 'Q'){
									ps.put("word_que_" + questionInfo.getId(), questionInfo.getAnswertext());
								}
							}catch(Exception e){
								// Any exception on one question abandons the whole submission. The
								// question id and its HTML-stripped text are logged, and the
								// method returns null before a task exists.
								LogUtil.e(e, "Build question [" + questionInfo.getId() + ", " + StringUtil.changeHtmlToText(questionInfo.getText()).trim() + "] failred.\n");
								return null;
							}
						}
					}
				}
			}
		}
		// The task is built only after every category has been processed, so ps is complete and no
		// longer changes once the request starts.
		AsyncRequestTask<TestCommitResult> task = new AsyncRequestTask<TestCommitResult>(back, TestCommitResult.class,
				getServerMainUrl() + "testmgt/testanswer!save.action", null, ps, true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}
	
	/**
	 * Starts exam monitoring for a course. cancelExamMonitor ends it with the same id key, and the
	 * parsed Monitor is returned through the task.
	 */
	@Override
	public AsyncRequestTask<Monitor> startMonitor(MyCallBack<Monitor> back,
			long courseId) {
		AsyncRequestTask<Monitor> task = new AsyncRequestTask<Monitor>(back, Monitor.class,
				getServerMainUrl() + "onemgt/exam!startMonitor.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{String.valueOf(courseId)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Calls the user activeSession endpoint with no parameters. The result is typed as String.
	 */
	@Override
	public AsyncRequestTask<String> activeSession(MyCallBack<String> back) {
		AsyncRequestTask<String> task = new AsyncRequestTask<String>(back, String.class,
				getServerMainUrl() + "orgmgt/user!activeSession.action", null, null, true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Cancels exam monitoring; courseId is sent as a decimal string under id.
	 */
	@Override
	public AsyncRequestTask<String> cancelExamMonitor(MyCallBack<String> back,
			long courseId) {
		AsyncRequestTask<String> task = new AsyncRequestTask<String>(back, String.class,
				getServerMainUrl() + "onemgt/exam!cancelMonitor.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{String.valueOf(courseId)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Fetches an attendance report for a finished test. The parameters map as visitType ->
	 * visitType, courseId -> activityId, testAttId -> actTestAttId, loginUserId -> queid,
	 * attInstring -> userid and commitInstance -> page. Every numeric value is sent as its decimal
	 * string.
	 */
	@Override
	public AsyncRequestTask<TestDetailReport> getTestAtteReport(MyCallBack<TestDetailReport> back, String visitType, long courseId,
			long testAttId, long loginUserId, long attInstring, int commitInstance) {
		AsyncRequestTask<TestDetailReport> task = new AsyncRequestTask<TestDetailReport>(back, TestDetailReport.class,
				getServerMainUrl() + "testmgt/test!attendanceReport.action", null, MapUtil.getMap(new String[]{"visitType", "activityId", "actTestAttId", "queid", 
						"userid", "page"}, new Object[]{visitType, String.valueOf(courseId), String.valueOf(testAttId), String.valueOf(loginUserId), 
						String.valueOf(attInstring), String.valueOf(commitInstance)}), true){
			// Patches the raw response text before the superclass processes it. A bare NaN is not
			// valid JSON, so "correctpersent":NaN is rewritten as "correctpersent":0. Only this
			// exact spelling, with no spaces around the colon, is replaced; every other part of
			// the text passes through untouched.
			@Override
			protected String processResponseData(String responseResult) throws Throwable {
				responseResult = responseResult.replace("\"correctpersent\":NaN", "\"correctpersent\":0");
				return super.processResponseData(responseResult);
			}
		};
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}
	
	/**
	 * Pages through exams in the same way getCoursePagination pages through courses. isExercises
	 * is sent as the Integer 1 when true and 2 when false. examStatus uses the same mapping: 'A'
	 * -> 0, 'Y' -> 6, anything else -> 5.
	 */
	@Override
	public AsyncRequestTask<ActivityPagination> getExamPagination(
			MyCallBack<ActivityPagination> back, long pid, long pageNum,
			int pageSize, String sortName, boolean isAsc, String examName,
			boolean isExercises, char examStatus) {
		AsyncRequestTask<ActivityPagination> task = new AsyncRequestTask<ActivityPagination>(back, ActivityPagination.class,
				getServerMainUrl() + "learn/exam!list.action", null, MapUtil.getMap(new String[]{"pid", "page", "rp", "sortname", "sortorder", "exam.name", 
						"exam.exerciseind", "exam.openindicator"}, 
				new Object[]{String.valueOf(pid), String.valueOf(pageNum), String.valueOf(pageSize), sortName, 
						isAsc ? "ASC" : "DESC", examName, isExercises ? 1 : 2, String.valueOf(examStatus == 'A' 
								? 0 : (examStatus == 'Y' ? 6 : 5))}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Loads the exam catalog tree with no parameters. Unlike the other catalog loaders, it has no
	 * showRoot option.
	 */
	@Override
	public AsyncRequestTask<List<Catalog>> getExamCatalogList(
			MyCallBack<List<Catalog>> back) {
		AsyncRequestTask<List<Catalog>> task = new AsyncRequestTask<List<Catalog>>(back, Catalog.class,
				getServerMainUrl() + "learn/exam!tree.action", null, null, true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Opens an exam for answering. examId is sent under id and courseAttId under
	 * activityAttendance.id.
	 */
	@Override
	public AsyncRequestTask<ExamAnsweringInfo> enterExamDetail(MyCallBack<ExamAnsweringInfo> back, long examId, long courseAttId) {
		AsyncRequestTask<ExamAnsweringInfo> task = new AsyncRequestTask<ExamAnsweringInfo>(back, ExamAnsweringInfo.class,
				getServerMainUrl() + "learn/exam!content.action", null, MapUtil.getMap(new String[]{"id", "activityAttendance.id"}, 
				new Object[]{String.valueOf(examId), String.valueOf(courseAttId)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}
	
	/**
	 * Pages through Q&A questions. Unlike the course and exam lists, sortOrder arrives as a ready
	 * string rather than a boolean. Numbers are passed as boxed values rather than strings, with
	 * typeId under knlId and tabType under knowstatus.
	 */
	@Override
	public AsyncRequestTask<KnowQuestionPagination> getKnowQuestionPagination(
			MyCallBack<KnowQuestionPagination> back, long typeId, String tabType,
			long pageNum, int pageSize, String sortName, String sortOrder, String queName) {
		AsyncRequestTask<KnowQuestionPagination> task = new AsyncRequestTask<KnowQuestionPagination>(back, KnowQuestionPagination.class,
				getServerMainUrl() + "know/knowquestion!list.action", null, MapUtil.getMap(new String[]{"knlId", "knowstatus", "page", 
						"rp", "sortname", "sortorder", "text"}, new Object[]{typeId, tabType, pageNum, pageSize, sortName, sortOrder,
						queName}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Loads the Q&A catalog tree, with showRoot passed as a Boolean. processEntity then sets
	 * parent ids on the parsed tree before it is returned.
	 */
	@Override
	public AsyncRequestTask<List<Catalog>> getKnowQuestionCatalogList(MyCallBack<List<Catalog>> back, boolean showRoot) {
		AsyncRequestTask<List<Catalog>> task = new AsyncRequestTask<List<Catalog>>(back, Catalog.class,
				this.getServerMainUrl() + "kqmgt/catalog!tree.action", null, MapUtil.getMap(new String[]{"comboTreeInd"}, 
				new Object[]{showRoot}), true);
		task.setProcessEntity(new ProcessEntity<List<Catalog>, List<Catalog>>() {

			@Override
			public List<Catalog> processEntity(List<Catalog> dataInfo,
					AsyncRequestTask<?> task) throws Exception {
				// Links a two-level tree. Each top-level catalog gets pid 0 and each direct child
				// gets its parent's id, so root 5 with children 8 and 9 gives both children pid 5.
				// Deeper levels are not touched, and a null or empty list is returned as it came.
				if(!ListUtil.isEmpty(dataInfo)){
					// 设置父子关系
					for(Catalog parentCatalog : dataInfo){
						parentCatalog.setPid(0L);
						if(parentCatalog.getChildren() != null && parentCatalog.getChildren().length > 0){
							for(Catalog childCatalog : parentCatalog.getChildren()){
								childCatalog.setPid(parentCatalog.getId());
							}
						}
					}
					
					// 返回结果
					return dataInfo;
				}
				return dataInfo;
			}
		});
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Loads a question's detail, with questionId under id and pageType under restype. If a
	 * bestanswer object is present it is flagged with setBestAnswer(true); otherwise nothing is
	 * marked.
	 */
	@Override
	public AsyncRequestTask<KnowQuestionDetail> enterKnowQuestionDetail(
			MyCallBack<KnowQuestionDetail> back, long questionId, String pageType) {
		AsyncRequestTask<KnowQuestionDetail> task = new AsyncRequestTask<KnowQuestionDetail>(back, KnowQuestionDetail.class,
				getServerMainUrl() + "know/knowquestion!content.action", null, MapUtil.getMap(new String[]{"id", "restype"}, 
				new Object[]{questionId, pageType}), true);
		task.setProcessEntity(new ProcessEntity<KnowQuestionDetail, KnowQuestionDetail>() {

			@Override
			public KnowQuestionDetail processEntity(KnowQuestionDetail infoResult,
					AsyncRequestTask<?> task) throws Exception {
				// 标记最佳答案
				KnowQuestionAnswer answer = infoResult.getBestanswer();
				if(answer != null) answer.setBestAnswer(true);
				
				return infoResult;
			}
			
		});
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Posts a new question text under text, with tabType under type and typeId under knlId.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> submitKnowQuestion(MyCallBack<ResponseResult> back, 
			String tabType, long typeId, String question) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class,
				getServerMainUrl() + "know/knowquestion!save.action", null, MapUtil.getMap(new String[]{"type", "knlId", "text"}, 
				new Object[]{tabType, typeId, question}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Opens a single answer. queId is sent under knowQuestion.id and answerId under id.
	 */
	@Override
	public AsyncRequestTask<KnowQueAnswerDetail> enterKnowQueAnswerDetail(MyCallBack<KnowQueAnswerDetail> back, 
			long queId, long answerId) {
		AsyncRequestTask<KnowQueAnswerDetail> task = new AsyncRequestTask<KnowQueAnswerDetail>(back, KnowQueAnswerDetail.class, 
				getServerMainUrl() + "know/knowquestion!answerContent.action", null, MapUtil.getMap(new String[]{"knowQuestion.id", "id"}, 
				new Object[]{queId, answerId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Marks an answer as the best one. answerId is sent under id and knwoQueId under
	 * knowQueAnswerId.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> adoptBestKnowQueAnswer(
			MyCallBack<ResponseResult> back, long answerId,
			long knwoQueId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class, 
				getServerMainUrl() + "know/knowquestion!setBestAnswer.action", null, MapUtil.getMap(new String[]{"id", "knowQueAnswerId"}, 
				new Object[]{answerId, knwoQueId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * askOrAnwser picks the endpoint. 0 posts an answer to the question with type "QUE" and the
	 * text under answer. Any other value posts a reply with the text under replytext: 1 sends flag
	 * true, and anything else, e.g. 2, sends flag false. quesId travels under id in every case.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> askOrAnswerQuestion(
			MyCallBack<ResponseResult> back, long quesId, String content, int askOrAnwser) {
		AsyncRequestTask<ResponseResult> task = null;
		// 回答问题
		if(askOrAnwser == 0){
			task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class, 
					getServerMainUrl() + "know/knowquestion!answerQuestion.action", null, MapUtil.getMap(new String[]{"id", "answer", 
							"type"}, new Object[]{quesId, content, "QUE"}), true);
		} else {
			task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class,
					getServerMainUrl() + "know/knowqueanscomment!reply.action", null, MapUtil.getMap(new String[]{"id", "replytext", "flag"}, 
					new Object[]{quesId, content, askOrAnwser == 1 ? true : false}), true);
		}
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	@Override
	public AsyncRequestTask<List<AnswerComment>> getAnswerCommentList(
			MyCallBack<List<AnswerComment>> back, long answerId) {
		// An AdapterEntity with JsonMapper parses the response body into a List of AnswerComment;
		// answerId is sent under ansComID.
		AsyncRequestTask<List<AnswerComment>> task = new AsyncRequestTask<List<AnswerComment>>(back, new AdapterEntity<List<AnswerComment>>(){

			@Override
			public List<AnswerComment> getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToList(responseResult, AnswerComment.class);
			}	
		}, 
		getServerMainUrl() + "know/knowqueanscomment!list.action", null, MapUtil.getMap(new String[]{"ansComID"}, 
				new Object[]{answerId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Saves a comment on an answer, with the text under commenttext. The reply is parsed through
	 * JsonMapper in an AdapterEntity.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> saveAnswerComment(
			MyCallBack<ResponseResult> back, long answerId, String commentContent) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, new AdapterEntity<ResponseResult>(){

			@Override
			public ResponseResult getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, ResponseResult.class);
			}	
		}, getServerMainUrl() + "know/knowqueanscomment!save.action", null, MapUtil.getMap(new String[]{"ansComID", "commenttext"}, 
				new Object[]{answerId, commentContent}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Deletes an answer comment by its id, parsing the ResponseResult through JsonMapper.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> deleteAnswerComment(MyCallBack<ResponseResult> back, long commentId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, new AdapterEntity<ResponseResult>(){

			@Override
			public ResponseResult getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, ResponseResult.class);
			}	
		}, getServerMainUrl() + "know/knowqueanscomment!delete.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{commentId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Pages through resources. myCollection is sent as the Integer 1 when true and 0 when false
	 * under resources.creatortype. catalogId goes under pid, and the order type string is passed
	 * through as it is.
	 */
	@Override
	public AsyncRequestTask<ResoursePagination> getResoursePagination(
			MyCallBack<ResoursePagination> back, long catalogId,
			boolean myCollection, String resourseName, long pageIndex, int pageSize,
			String orderName, String orderType) {
		AsyncRequestTask<ResoursePagination> task = new AsyncRequestTask<ResoursePagination>(back, ResoursePagination.class,
				getServerMainUrl() + "learn/resource!list.action", null, MapUtil.getMap(new String[]{"pid", "resources.creatortype", 
						"resources.name", "page", "rp", 
						"sortname", "sortorder"}, new Object[]{catalogId, myCollection ? 1 : 0, resourseName, pageIndex, pageSize, 
						orderName, orderType}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Loads the resource catalog tree with showRoot passed as a Boolean. Unlike the Q&A catalog
	 * loader, no parent ids are set on the result.
	 */
	@Override
	public AsyncRequestTask<List<Catalog>> getResourseCatalogList(MyCallBack<List<Catalog>> back, boolean showRoot) {
		AsyncRequestTask<List<Catalog>> task = new AsyncRequestTask<List<Catalog>>(back, Catalog.class, 
				getServerMainUrl() + "resmgt/catalog!tree.action", null, MapUtil.getMap(new String[]{"comboTreeInd"}, 
				new Object[]{showRoot}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Handles both directions in one method: true calls saveFavorite and false calls
	 * deleteFavorite. Each sends only the resource id.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> setCollectedResourse(
			MyCallBack<ResponseResult> back, long resourseId,
			boolean isCollected) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class, getServerMainUrl() 
				+ (isCollected ? "learn/resource!saveFavorite.action" : "learn/resource!deleteFavorite.action"), null, 
				MapUtil.getMap(new String[]{"id"}, new Object[]{resourseId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Pages through announcements with page, rp, sortname and sortorder.
	 */
	@Override
	public AsyncRequestTask<AnnouncePagination> getAnnouncePagination(
			MyCallBack<AnnouncePagination> back, long pageIndex, int pageSize,
			String orderName, String orderType) {
		AsyncRequestTask<AnnouncePagination> task = new AsyncRequestTask<AnnouncePagination>(back, AnnouncePagination.class,
				getServerMainUrl() + "announ/announ!loadList.action", null, MapUtil.getMap(new String[]{"page", "rp", 
						"sortname", "sortorder"}, new Object[]{pageIndex, pageSize, orderName, orderType}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Sends the screen width and height to the version check endpoint, as boxed Integers.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> checkNewVersion(
			MyCallBack<ResponseResult> back, int screenWidth, int screenHeight) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class,
				getServerMainUrl() + "mobile!checkNewVersion.action", null, MapUtil.getMap(new String[]{"screenWidth", "screenHeight"}, 
				new Object[]{screenWidth, screenHeight}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	@Override
	public AsyncRequestTask<String> accessSpecifiedUrl(MyCallBack<String> back, String specifiedUrl, Map<String, Object> parameters) {
		AsyncRequestTask<String> task = new AsyncRequestTask<String>(back, String.class, specifiedUrl.startsWith("http://") || specifiedUrl.startsWith("https://")
				? specifiedUrl : (getServerMainUrl() + specifiedUrl), null, parameters, true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Pages through notices using the same four paging keys as the announcement list.
	 */
	@Override
	public AsyncRequestTask<MessagePagination> getMessagePagination(
			MyCallBack<MessagePagination> back, long pageIndex, int pageSize,
			String orderName, String orderType) {
		AsyncRequestTask<MessagePagination> task = new AsyncRequestTask<MessagePagination>(back, MessagePagination.class,
				getServerMainUrl() + "common!noticeList.action", null, MapUtil.getMap(new String[]{"page", "rp", 
						"sortname", "sortorder"}, new Object[]{pageIndex, pageSize, orderName, orderType}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Marks one notice as read; its id is sent under msgid.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> setMessageRead(
			MyCallBack<ResponseResult> back, long messageId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class,
				getServerMainUrl() + "common!setNoticeRead.action", null, MapUtil.getMap(new String[]{"msgid"}, 
				new Object[]{messageId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Overload for a Resource fetched from the player endpoint by a single id, sent as a decimal
	 * string under id. It applies the same steps as the module version: decrypt url every time,
	 * decrypt imageUrl and pdfUrl only when non-empty, and prefix the base URL onto any value
	 * whose lowercased form lacks an http or https scheme.
	 */
	@Override
	public AsyncRequestTask<Resource> enterResourseModule(
			MyCallBack<Resource> back, long catalogId) {
		AsyncRequestTask<Resource> task = new AsyncRequestTask<Resource>(back, new AdapterEntity<Resource>() {

			@Override
			public Resource getEntity(String responseResult)
					throws Exception {
				// 单纯获取json中数据等到entity
				Resource resourse = JsonUtil.jsonToBean(responseResult, Resource.class);
				
				// 解析url
				String urlInfo = DESUtil.decrypt(resourse.getUrl());
				resourse.setUrl(urlInfo);
				// Same scheme test as in the module version, using Locale.ENGLISH lowercasing so
				// upper-case schemes also count.
				if(!urlInfo.toLowerCase(Locale.ENGLISH).startsWith("http://") && !urlInfo.toLowerCase(Locale.ENGLISH).startsWith("https://")){
					resourse.setUrl(new StringBuilder(getServerMainUrl()).append(urlInfo).toString());
				}
				
				// 解析方法解析图片url
				if(!StringUtil.isEmpty(resourse.getImageUrl())){
					urlInfo = DESUtil.decrypt(resourse.getImageUrl());
					resourse.setImageUrl(urlInfo);
					if(!urlInfo.toLowerCase(Locale.ENGLISH).startsWith("http://") && !urlInfo.toLowerCase(Locale.ENGLISH).startsWith("https://")){
						resourse.setImageUrl(new StringBuilder(getServerMainUrl()).append(urlInfo).toString());
					}
				}
				
				// 课件图片PDF URL
				if(!StringUtil.isEmpty(resourse.getPdfUrl())){
					urlInfo = DESUtil.decrypt(resourse.getPdfUrl());
					resourse.setPdfUrl(urlInfo);
					if(!urlInfo.toLowerCase(Locale.ENGLISH).startsWith("http://") && !urlInfo.toLowerCase(Locale.ENGLISH).startsWith("https://")){
						resourse.setPdfUrl(new StringBuilder(getServerMainUrl()).append(urlInfo).toString());
					}
				}
				
				// 返回结果
				return resourse;
			}
		}, getServerMainUrl() + "learn/resource!player.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{String.valueOf(catalogId)}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Posts a comment to a user's zone. The target user id goes under id and the comment text
	 * under status. evaluationDiary sends to the same endpoint with the same keys.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> saveComment(MyCallBack<ResponseResult> back, long userId, String commentContent) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class,
				getServerMainUrl() + "zone/zone!saveReply.action", null, MapUtil.getMap(new String[]{"id", "status"}, 
				new Object[]{userId, commentContent}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Posts a reply to a zone comment. parentId under pid names the comment being replied to, and
	 * the text goes under status.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> saveCommentReply(
			MyCallBack<ResponseResult> back, long userId, String replyContent, long parentId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class,
				getServerMainUrl() + "zone/zone!saveReplyRe.action", null, MapUtil.getMap(new String[]{"id", "status", "pid"}, 
				new Object[]{userId, replyContent, parentId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Pages through comments on a user's zone; userId is sent under id.
	 */
	@Override
	public AsyncRequestTask<CommentPagination> getCommentPagination(MyCallBack<CommentPagination> back, long userId, long pageIndex, int pageSize, String orderName, String orderType) {
		AsyncRequestTask<CommentPagination> task = new AsyncRequestTask<CommentPagination>(back, CommentPagination.class,
				getServerMainUrl() + "zone/zone!getCommentList.action", null, MapUtil.getMap(new String[]{"id", "page", "rp", 
						"sortname", "sortorder"}, new Object[]{userId, pageIndex, pageSize, orderName, orderType}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Deletes a zone comment by id through deleteReply. deleteDiaryEvaluation uses the same
	 * endpoint.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> deleteComment(MyCallBack<ResponseResult> back, long commentId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class,
				getServerMainUrl() + "zone/zone!deleteReply.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{commentId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Deletes a reply to a zone comment through deleteReplyRe. deleteDiaryEvaluationReplay uses
	 * the same endpoint.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> deleteCommentReply(
			MyCallBack<ResponseResult> back, long replyContentId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, ResponseResult.class,
				getServerMainUrl() + "zone/zone!deleteReplyRe.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{replyContentId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Fetches a single zone comment by id.
	 */
	@Override
	public AsyncRequestTask<CommentInfo> enterComment(MyCallBack<CommentInfo> back, long commentId) {
		AsyncRequestTask<CommentInfo> task = new AsyncRequestTask<CommentInfo>(back, CommentInfo.class,
				getServerMainUrl() + "zone/zone!getComment.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{commentId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Calls the logout endpoint with no parameters. Like getSystemPluginInfo, it passes false as
	 * the last constructor argument.
	 */
	@Override
	public AsyncRequestTask<String> exitSystem(MyCallBack<String> back) {
		AsyncRequestTask<String> task = new AsyncRequestTask<String>(back, String.class,
				getServerMainUrl() + "j_spring_security_logout", null, null, false);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
		});
		return task;
	}

	/**
	 * Loads a user's zone page. From here on, the zone methods parse responses through JsonMapper
	 * inside an AdapterEntity rather than passing an entity class.
	 */
	@Override
	public AsyncRequestTask<PersonnalZone> getPersonnalZone(
			MyCallBack<PersonnalZone> back, long userId) {
		AsyncRequestTask<PersonnalZone> task = new AsyncRequestTask<PersonnalZone>(back, new AdapterEntity<PersonnalZone>(){

			@Override
			public PersonnalZone getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, PersonnalZone.class);
			}	
		}, getServerMainUrl() + "zone/zone!home.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{userId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Pages through a user's friends, filtered by the status string. userId is sent under id.
	 */
	@Override
	public AsyncRequestTask<FriendPaginationInfo> getFriendsList(MyCallBack<FriendPaginationInfo> back, 
			long userId, String status, long pageIndex, int pageSize, String orderName, String orderType) {
		AsyncRequestTask<FriendPaginationInfo> task = new AsyncRequestTask<FriendPaginationInfo>(back, new AdapterEntity<FriendPaginationInfo>(){

			@Override
			public FriendPaginationInfo getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, FriendPaginationInfo.class);
			}	
		}, getServerMainUrl() + "zone/zone!getFriendsList.action", null, MapUtil.getMap(new String[]{"id", 
						"status", "page", "rp", "sortname", "sortorder"}, 
				new Object[]{userId, status, pageIndex, pageSize, orderName, orderType}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Pages through a user's diary entries, filtered by the status string, with the same keys as
	 * the friend list.
	 */
	@Override
	public AsyncRequestTask<DiaryPagination> getDiaryPagination(
			MyCallBack<DiaryPagination> back, long userId, String status,
			long pageIndex, int pageSize, String orderName, String orderType) {
		AsyncRequestTask<DiaryPagination> task = new AsyncRequestTask<DiaryPagination>(back, new AdapterEntity<DiaryPagination>(){

			@Override
			public DiaryPagination getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, DiaryPagination.class);
			}	
		}, getServerMainUrl() + "zone/zone!list.action", null, MapUtil.getMap(new String[]{"id", "status", "page", 
						"rp", "sortname", "sortorder"}, 
				new Object[]{userId, status, pageIndex, pageSize, orderName, orderType}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Follows the given user through saveFocusUser; only the user id is sent.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> addFriend(
			MyCallBack<ResponseResult> back, long userId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, new AdapterEntity<ResponseResult>(){

			@Override
			public ResponseResult getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, ResponseResult.class);
			}	
		}, getServerMainUrl() + "zone/zone!saveFocusUser.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{userId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Stops following the given user through cancelFocusUser.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> cancelAddFriend(
			MyCallBack<ResponseResult> back, long userId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, new AdapterEntity<ResponseResult>(){

			@Override
			public ResponseResult getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, ResponseResult.class);
			}	
		}, getServerMainUrl() + "zone/zone!cancelFocusUser.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{userId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Approves a follow request. The status is fixed to "APPROVED", so this method cannot send a
	 * refusal.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> approveFocusUser(
			MyCallBack<ResponseResult> back, long userId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, new AdapterEntity<ResponseResult>(){

			@Override
			public ResponseResult getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, ResponseResult.class);
			}	
		}, getServerMainUrl() + "zone/zone!approveFocusUser.action", null, MapUtil.getMap(new String[]{"id", "status"}, 
				new Object[]{userId, "APPROVED"}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Fetches one diary entry by id.
	 */
	@Override
	public AsyncRequestTask<Diary> enterDiary(MyCallBack<Diary> back, long diaryId) {
		AsyncRequestTask<Diary> task = new AsyncRequestTask<Diary>(back, new AdapterEntity<Diary>(){

			@Override
			public Diary getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, Diary.class);
			}	
		}, getServerMainUrl() + "zone/zone!detail.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{diaryId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Posts an evaluation on a diary entry. The text goes under status and the diary id under id,
	 * on the same endpoint as saveComment.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> evaluationDiary(MyCallBack<ResponseResult> back, 
			long diaryId, String evaluationContent) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, new AdapterEntity<ResponseResult>(){

			@Override
			public ResponseResult getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, ResponseResult.class);
			}	
		}, getServerMainUrl() + "zone/zone!saveReply.action", null, MapUtil.getMap(new String[]{"id", "status"}, 
				new Object[]{diaryId, evaluationContent}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Replies to a diary evaluation. parentId under pid names the evaluation and the text goes
	 * under status.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> replayDiaryEvaluation(
			MyCallBack<ResponseResult> back, long diaryId, long parentId,
			String replayContent) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, new AdapterEntity<ResponseResult>(){

			@Override
			public ResponseResult getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, ResponseResult.class);
			}	
		}, getServerMainUrl() + "zone/zone!saveReplyRe.action", null, MapUtil.getMap(new String[]{"id", "pid", "status"}, 
				new Object[]{diaryId, parentId, replayContent}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Deletes a diary evaluation by id.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> deleteDiaryEvaluation(
			MyCallBack<ResponseResult> back, 
			long diaryEvaluationId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, new AdapterEntity<ResponseResult>(){

			@Override
			public ResponseResult getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, ResponseResult.class);
			}	
		}, getServerMainUrl() + "zone/zone!deleteReply.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{diaryEvaluationId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Deletes a reply to a diary evaluation by id.
	 */
	@Override
	public AsyncRequestTask<ResponseResult> deleteDiaryEvaluationReplay(
			MyCallBack<ResponseResult> back, long diaryEvaluationReplayId) {
		AsyncRequestTask<ResponseResult> task = new AsyncRequestTask<ResponseResult>(back, new AdapterEntity<ResponseResult>(){

			@Override
			public ResponseResult getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, ResponseResult.class);
			}	
		}, getServerMainUrl() + "zone/zone!deleteReplyRe.action", null, MapUtil.getMap(new String[]{"id"}, 
				new Object[]{diaryEvaluationReplayId}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}

	/**
	 * Pages through the credit ranking. The type is fixed to "EXCEPTINSTR", and keyCode filters
	 * the list.
	 */
	@Override
	public AsyncRequestTask<UserPagination> getRankPagination(
			MyCallBack<UserPagination> back, String keyCode,
			long pageIndex, int pageSize, String orderName, String orderType) {
		AsyncRequestTask<UserPagination> task = new AsyncRequestTask<UserPagination>(back, new AdapterEntity<UserPagination>(){

			@Override
			public UserPagination getEntity(String responseResult)
					throws Exception {
				return JsonMapper.getInstance().jsonToBean(responseResult, UserPagination.class);
			}	
		}, getServerMainUrl() + "creditmgt/credit!rankList.action", null, MapUtil.getMap(new String[]{"type", "keyCode", "page", 
						"rp", "sortname", "sortorder"}, 
				new Object[]{"EXCEPTINSTR", keyCode, pageIndex, pageSize, orderName, orderType}), true);
		task.executeOnExecutor(new SerialExecutor(), 
			new Integer[]{
			});
		return task;
	}
}
