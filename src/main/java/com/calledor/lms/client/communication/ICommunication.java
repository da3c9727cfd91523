package com.calledor.lms.client.communication;

import android.enhance.wzlong.communication.AsyncRequestTask;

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
import com.calledor.lms.client.entity.exam.ExamAnsweringInfo;
import com.calledor.lms.client.entity.exam.Monitor;
import com.calledor.lms.client.entity.exam.TestCommitResult;
import com.calledor.lms.client.entity.exam.TestDetailReport;
import com.calledor.lms.client.entity.knowquestion.AnswerComment;
import com.calledor.lms.client.entity.knowquestion.KnowQueAnswerDetail;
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
import com.calledor.lms.client.entity.userinfo.UserPagination;

import java.util.List;
import java.util.Map;

/**
 * Every remote call starts an AsyncRequestTask, returns it, and hands its typed result to the
 * given MyCallBack. Each MyCallBack carries a VisitExceptionProcessor that shows server errors.
 * getServerMainUrl is the only member that returns a value directly.
 */
public interface ICommunication {
	
	//——————————————————————— system ————————————————————————————
	/**
	 * 激活远程服务器session对象
	 * @param callBack
	 * @return
	 */
	public AsyncRequestTask<String> activeSession(MyCallBack<String> callBack);
	
	/**
	 * 退出远程服务器端系统
	 * @param callBack
	 */
	public AsyncRequestTask<String> exitSystem(MyCallBack<String> callBack);
	
	/**
	 * 将远程服务器的主要地址获取出来
	 * @return
	 */
	public String getServerMainUrl();
	
	//——————————————————————————— user ————————————————————————————
	/**
	 * 登录系统
	 * @param callBack
	 * @param loginName
	 * @param invokePwd
	 * @return
	 */
	public AsyncRequestTask<LoginInfo> loginSystem(MyCallBack<LoginInfo> callBack, String loginName, String invokePwd);
	
	/**
	 * 获取系统首页的轮播图片信息
	 * @param callBack
	 * @param currentLoginInd
	 * @return
	 */
	public AsyncRequestTask<LoginInfo> getHomePosterItems(MyCallBack<LoginInfo> callBack, boolean currentLoginInd);
	
	/**
	 * 获取用户信息
	 * @param callBack
	 * @return
	 */
	public AsyncRequestTask<LoginInfo> getUserInfo(MyCallBack<LoginInfo> callBack);
	
	/**
	 * 获取系统插件信息
	 * @param callBack
	 * @return
	 */
	public AsyncRequestTask<List<SystemPlugin>> getSystemPluginInfo(MyCallBack<List<SystemPlugin>> callBack);
	
	/**
	 * 获取系统的版本信息,用来判断是否有新版本<br/>
	 * @param callBack
	 * @param currentIncreateVersionNum
	 * @param platformInd
	 * @return
	 */
	public AsyncRequestTask<ResponseResult> checkNewVersion(MyCallBack<ResponseResult> callBack, int currentIncreateVersionNum, int platformInd);
	
	/**
	 * 获取个人空间信息
	 * @param callBack
	 * @param userId
	 * @return
	 */
	public AsyncRequestTask<PersonnalZone> getPersonnalZone(MyCallBack<PersonnalZone> callBack, long userId);
	
	/**
	 * 根据最后一次更新/添加课程的时间获取贡献排行榜分页数据
	 * @param callBack
	 * @param order
	 * @param lastModifyTimeOfCourse
	 * @param currentPageIndex
	 * @param sortPropName
	 * @param ascIndicator
	 * @return
	 */
	public AsyncRequestTask<UserPagination> getRankPagination(MyCallBack<UserPagination> callBack, String order, long lastModifyTimeOfCourse, int currentPageIndex, String sortPropName, String ascIndicator);
	
	/**
	 * 更新用户基本信息
	 * @param callBack
	 * @param userName
	 * @param gender
	 * @param phone
	 * @param email
	 * @param signature
	 * @return
	 */
	public AsyncRequestTask<Integer> updateUserInfo(MyCallBack<Integer> callBack, String userName, 
			char gender, String phone, String email, String signature);
	
	/**
	 * 更新用户密码
	 * @param callBack
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	public AsyncRequestTask<Integer> updateUserPassword(MyCallBack<Integer> callBack, String oldPwd, String newPwd);
	
	//——————————————————————————— resourse ——————————————————————————
	/**
	 * 访问指定的URL地址
	 * @param callBack
	 * @param url
	 * @param args
	 * @return
	 */
	public AsyncRequestTask<String> accessSpecifiedUrl(MyCallBack<String> callBack, final String url, final Map<String, Object> args);
	
	/**
	 * 根据资源ID获取该资源的评论信息、活动信息、模块信息、课程学习信息
	 * @param callBack
	 * @param id
	 * @return
	 */
	public AsyncRequestTask<Resource> enterResourseModule(MyCallBack<Resource> callBack, long id);
	
	/**
	 * 根据课程ID和课程学习信息ID(如果有的话)读取课程模块下的所有资源信息
	 * @param callBack
	 * @param courseId
	 * @param learningId
	 * @param moduleId
	 * @return
	 */
	public AsyncRequestTask<ResourseModule> enterResourseModule(MyCallBack<ResourseModule> callBack, long courseId, long learningId, long moduleId);
	
	/**
	 * 根据分类ID和关键字查询符合条件课件信息
	 * @param callBack
	 * @param id
	 * @param isId
	 * @param keyWord
	 * @param userId
	 * @param pageIndex
	 * @param sortPropName
	 * @param sortAscInd
	 * @return
	 */
	public AsyncRequestTask<ResoursePagination> getResoursePagination(MyCallBack<ResoursePagination> callBack, 
			long id, boolean isId, String keyWord, long userId, int pageIndex, String sortPropName, String sortAscInd);
	
	/**
	 * 获取课件资源分类目录列表
	 * @param callBack
	 * @param includeChild
	 * @return
	 */
	public AsyncRequestTask<List<Catalog>> getResourseCatalogList(MyCallBack<List<Catalog>> callBack, boolean includeChild);
	
	/**
	 * 设置（取消）选中课件为我的收藏
	 * @param callBack
	 * @param resourceId
	 * @param isChecked
	 * @return
	 */
	public AsyncRequestTask<ResponseResult> setCollectedResourse(MyCallBack<ResponseResult> callBack, long resourceId, boolean isChecked);
	
	/**
	 * 根据活动ID获取学习报告<br/>
	 * @param callBack
	 * @param activityId
	 * @return
	 */
	public AsyncRequestTask<ResModLearnReport> getResModLearnReport(MyCallBack<ResModLearnReport> callBack, long activityId);
	
	/**
	 * 根据协议中相应的数据,组装为json数据发送到远程服务器,无返回值
	 * @param callBack
	 * @param courseId
	 * @param activityId
	 * @param moduleId
	 * @param resourceId
	 * @param finishedInd
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public AsyncRequestTask<String> saveResourseAccessPeriod(MyCallBack<String> callBack, 
			long courseId, long activityId, long moduleId, long resourceId, boolean finishedInd, long startTime, long endTime);
	
	//——————————————————————————— course ————————————————————————————
	/**
	 * 根据分类ID,获取该ID下所有的课程活动信息并分页
	 * @param callBack
	 * @param catId
	 * @param userId
	 * @param pageNo
	 * @param searchKey
	 * @param withChild
	 * @param sortProp
	 * @param sortOrder
	 * @param myCourse
	 * @return
	 */
	public AsyncRequestTask<ActivityPagination> getCoursePagination(MyCallBack<ActivityPagination> callBack, long catId, 
			long userId, int pageNo, String searchKey, boolean withChild, String sortProp, String sortOrder, char myCourse);
	
	/**
	 * 获取课程类分类目录列表<br/>
	 * @param callBack
	 * @param withChild
	 * @return
	 */
	public AsyncRequestTask<List<Catalog>> getCourseCatalogList(MyCallBack<List<Catalog>> callBack, boolean withChild);
	
	/**
	 * 根据课程信息ID获取课程详细信息<br/>
	 * @param callBack
	 * @param courseId
	 * @param userId
	 * @return
	 */
	public AsyncRequestTask<CourseLearnInfo> enterCourseLearn(MyCallBack<CourseLearnInfo> callBack, long courseId, long userId);
	
	/**
	 * 根据课程ID获取课程的所有公告信息分页
	 * @param callBack
	 * @param courseId
	 * @param pageNo
	 * @param sortPropName
	 * @param sortAscInd
	 * @return
	 */
	public AsyncRequestTask<AnnouncePagination> getAnnouncePagination(MyCallBack<AnnouncePagination> callBack, long courseId, int pageNo, String sortPropName, String sortAscInd);
	
	/**
	 * 保存课程学习的笔记<br/>
	 * @param callBack
	 * @param courseId
	 * @param text
	 */
	public AsyncRequestTask<String> saveCourseLearnNote(MyCallBack<String> callBack, long courseId, String text);
	
	/**
	 * 保存课程的评价信息<br/>
	 * @param callBack
	 * @param courseId
	 * @param score
	 * @param remarks
	 * @return
	 */
	public AsyncRequestTask<CourseGrade> saveCourseComment(MyCallBack<CourseGrade> callBack, long courseId, int score, String remarks);
	
	/**
	 * 根据活动ID查询活动的详细信息
	 * @param callBack
	 * @param activityId
	 * @return
	 */
	public AsyncRequestTask<ActivityDetailInfo> getActivityDetailInfo(MyCallBack<ActivityDetailInfo> callBack, long activityId);
	
	/**
	 * 报名参加课程<br/>
	 * 直接发送请求让服务器判断是否可以参加课程<br/>
	 * @param callBack
	 * @param userId
	 * @param activityId
	 * @return
	 */
	public AsyncRequestTask<EnrollmentInfo> enrollment(MyCallBack<EnrollmentInfo> callBack, long userId, long activityId);
	
	/**
	 * 根据活动ID取消报名
	 * @param callBack
	 * @param userId
	 * @param activityId
	 * @return
	 */
	public AsyncRequestTask<EnrollmentInfo> cancelEnrollment(MyCallBack<EnrollmentInfo> callBack, long userId, long activityId);
	
	/**
	 * 根据分类ID,用户ID和关键字,分页获取该用户参与的课程活动
	 * @param callBack
	 * @param keyword
	 * @param categoryId
	 * @param type
	 * @param userId
	 * @param currentPageIndex
	 * @param sortProp
	 * @param isAsc
	 * @param state
	 * @param includeExpire
	 * @param includeHidden
	 * @return
	 */
	public AsyncRequestTask<MyActivityPagination> getMyActivityPagination(MyCallBack<MyActivityPagination> callBack, 
			String keyword, long categoryId, String type, long userId, int currentPageIndex, String sortProp, 
			boolean isAsc, String state, boolean includeExpire, boolean includeHidden);
	
	//————————————————————————— exam ————————————————————————————
	/**
	 * 根据考试活动ID和考试ID进入测试页<br/> 
	 * @param callBack
	 * @param examId
	 * @param activityId
	 * @return
	 */
	public AsyncRequestTask<ExamAnsweringInfo> enterExamDetail(MyCallBack<ExamAnsweringInfo> callBack, long examId, long activityId);
	
	/**
	 * 根据课程学习ID和考试ID进入测试归档
	 * @param callBack
	 * @param courseLearnId
	 * @param activityId
	 * @param examId
	 * @return
	 */
	public AsyncRequestTask<TestDetailReport> enterTestDetail(MyCallBack<TestDetailReport> callBack, long courseLearnId, long activityId, long examId);
	
	/**
	 * 获取测试报告
	 * @param callBack
	 * @param type
	 * @param courseId
	 * @param activityId
	 * @param examId
	 * @param testId
	 * @param attemptIndex
	 * @return
	 */
	public AsyncRequestTask<TestDetailReport> getTestAtteReport(MyCallBack<TestDetailReport> callBack, String type, long courseId, long activityId, long examId, long testId, int attemptIndex);
	
	/**
	 * Unlike the course, resource and question catalog calls, this takes no flag for child
	 * catalogs.
	 */
	public AsyncRequestTask<List<Catalog>> getExamCatalogList(MyCallBack<List<Catalog>> callBack);
	
	/**
	 * 根据类别ID,获取该ID下所有的课后测试信息并分页
	 * @param callBack
	 * @param categoryId
	 * @param userId
	 * @param pageNo
	 * @param keyword
	 * @param withChild
	 * @param sortProp
	 * @param isAsc
	 * @param myExam
	 * @return
	 */
	public AsyncRequestTask<ActivityPagination> getExamPagination(MyCallBack<ActivityPagination> callBack, long categoryId, 
			long userId, int pageNo, String keyword, boolean withChild, String sortProp, boolean isAsc, char myExam);
	
	/**
	 * 开放考试时间&& 启用考试监控<br/>
	 * @param callBack
	 * @param examId
	 * @return
	 */
	public AsyncRequestTask<Monitor> startMonitor(MyCallBack<Monitor> callBack, long examId);
	
	/**
	 * 取消考试监控<br/>
	 * @param callBack
	 * @param examId
	 * @return
	 */
	public AsyncRequestTask<String> cancelExamMonitor(MyCallBack<String> callBack, long examId);
	
	/**
	 * 客户端将考试信息组织为json格式数据提交至服务端<br/>
	 * @param callBack
	 * @param testResult
	 * @param submitInd
	 * @return
	 */
	public AsyncRequestTask<TestCommitResult> commitTestAttendance(MyCallBack<TestCommitResult> callBack, TestDetailReport testResult, boolean submitInd);
	
	//————————————————————————— knowledge question——————————————————————————————————
	/**
	 * 求助分页检索<br/>
	 * @param callBack
	 * @param categoryId
	 * @param keyword
	 * @param userId
	 * @param currentPageNo
	 * @param status
	 * @param columnIndex
	 * @param ascInd
	 */
	public AsyncRequestTask<KnowQuestionPagination> getKnowQuestionPagination(MyCallBack<KnowQuestionPagination> callBack, long categoryId, String keyword, long userId, 
			int currentPageNo, String status, String columnIndex, String ascInd);
	
	/**
	 * ascInd is text here, as in the other paged calls, unlike the boolean isAsc of
	 * getExamPagination and getMyActivityPagination.
	 */
	public AsyncRequestTask<KnowQuestionDetail> enterKnowQuestionDetail(MyCallBack<KnowQuestionDetail> callBack, long questionId, String ascInd);
	
	/**
	 * Returns the comments of one answer as a plain list, not a pagination, so there is no page
	 * number to pass.
	 */
	public AsyncRequestTask<List<AnswerComment>> getAnswerCommentList(MyCallBack<List<AnswerComment>> callBack, long answerId);
	
	public AsyncRequestTask<KnowQueAnswerDetail> enterKnowQueAnswerDetail(MyCallBack<KnowQueAnswerDetail> callBack, long questionId, long answerId);
	
	/**
	 * categoryId is a long here, while getDiaryPagination takes its categoryId as a String. Values
	 * from one cannot be passed to the other unchanged.
	 */
	public AsyncRequestTask<ResponseResult> submitKnowQuestion(MyCallBack<ResponseResult> callBack, String title, long categoryId, String content);
	
	/**
	 * Same shape as getCourseCatalogList(withChild), but the flag is named action. It is forwarded
	 * as given.
	 */
	public AsyncRequestTask< List<Catalog>> getKnowQuestionCatalogList(MyCallBack<List<Catalog>> callBack, boolean action);
	
	/**
	 * fileCount is only a number. No file data passes through this signature.
	 */
	public AsyncRequestTask<ResponseResult> askOrAnswerQuestion(MyCallBack<ResponseResult> callBack, long questionId, String name, int fileCount);

	/**
	 * Both the question id and the answer id are sent. The outcome arrives in the ResponseResult
	 * and must be read from it.
	 */
	public AsyncRequestTask<ResponseResult> adoptBestKnowQueAnswer(MyCallBack<ResponseResult> callBack, long questionId, long answerId);
	//————————————————————————— work diary ——————————————————————————————————
	public AsyncRequestTask< DiaryPagination> getDiaryPagination(MyCallBack< DiaryPagination> callBack, long id, String categoryId, long canViewInd, int currentPageNo, String keyword, String ascInd);
	
	/**
	 * Loads one diary by id. Lists of diaries come from getDiaryPagination, whose canViewInd is a
	 * long, not a boolean.
	 */
	public AsyncRequestTask< Diary> enterDiary(MyCallBack< Diary> callBack, long diaryId);
	
	/**
	 * Takes a businessId, not a diary or comment id, for the item the comment belongs to.
	 */
	public AsyncRequestTask< ResponseResult> saveComment(MyCallBack< ResponseResult> callBack, long businessId, String remarks);
	
	/**
	 * deleteComment, deleteCommentReply and deleteAnswerComment all take a long commentId. The
	 * compiler cannot tell these ids apart, so each id must go to the call matching its kind.
	 */
	public AsyncRequestTask< ResponseResult> deleteComment(MyCallBack< ResponseResult> callBack, long commentId);
	
	public AsyncRequestTask< ResponseResult> deleteCommentReply(MyCallBack< ResponseResult> callBack, long commentId);
	
	public AsyncRequestTask< ResponseResult> deleteAnswerComment(MyCallBack< ResponseResult> callBack , long commentId);
	
	/**
	 * Takes a diaryId and returns one CommentInfo. getCommentPagination also needs userId and
	 * paging arguments for the same diary.
	 */
	public AsyncRequestTask< CommentInfo> enterComment(MyCallBack< CommentInfo> callBack, long diaryId);
	
	/**
	 * atName is a long despite its name, so it carries a number, not a name string.
	 */
	public AsyncRequestTask<ResponseResult> saveCommentReply(MyCallBack<ResponseResult> callBack , long commentId, String content, long atName);
	
	/**
	 * Pairs with getAnswerCommentList and deleteAnswerComment for comments on the same answer.
	 */
	public AsyncRequestTask<ResponseResult> saveAnswerComment(MyCallBack<ResponseResult> callBack, long answerId, String content);
	
	/**
	 * Same paging shape as getKnowQuestionPagination. columnIndex is a String, not an int, and
	 * currentPageNo picks the page.
	 */
	public AsyncRequestTask< CommentPagination> getCommentPagination(MyCallBack< CommentPagination> callBack, long userId, long diaryId, int currentPageNo, String columnIndex, String ascInd);
	
	/**
	 * evaluations is a single String, so any structure inside it must already be encoded by the
	 * caller.
	 */
	public AsyncRequestTask< ResponseResult> evaluationDiary(MyCallBack< ResponseResult> callBack, long id, String evaluations);
	
	public AsyncRequestTask< ResponseResult> deleteDiaryEvaluation(MyCallBack< ResponseResult> callBack, long evaluationId);
	
	/**
	 * id and evaluationId are both longs. Passing them swapped still compiles.
	 */
	public AsyncRequestTask<ResponseResult> replayDiaryEvaluation(MyCallBack<ResponseResult> callBack, long id, long evaluationId, String replyContent);
	
	/**
	 * Takes only an evaluationId, the same id type as deleteDiaryEvaluation. The call chosen
	 * decides whether the evaluation or its reply is removed.
	 */
	public AsyncRequestTask<ResponseResult> deleteDiaryEvaluationReplay(MyCallBack<ResponseResult> callBack, long evaluationId);
	
	//——————————————————————————— friend ——————————————————————————————————
	public AsyncRequestTask<FriendPaginationInfo> getFriendsList(MyCallBack<FriendPaginationInfo> callBack, long groupId, String name, long groupTotal, int counts, String sortId, String ascInd);

	/**
	 * Takes an id of the same type as addFriend below.
	 */
	public AsyncRequestTask<ResponseResult> cancelAddFriend(MyCallBack<ResponseResult> callBack, long id);
	
	/**
	 * Takes a userId, unlike the id taken by addFriend and cancelAddFriend.
	 */
	public AsyncRequestTask<ResponseResult> approveFocusUser(MyCallBack<ResponseResult> callBack, long userId);
	//---------------------------- message -------------------------------------------------------------------
	public AsyncRequestTask<MessagePagination> getMessagePagination(MyCallBack<MessagePagination> callBack, long id, int currentPage, String sortProp, String ascInd);
	
	/**
	 * Takes one id per call, so marking several messages read needs one request each.
	 */
	public AsyncRequestTask<ResponseResult> setMessageRead(MyCallBack<ResponseResult> callBack, long id);
	
	/**
	 * Listed under message, but it pairs with cancelAddFriend and takes the same kind of id.
	 */
	public AsyncRequestTask<ResponseResult> addFriend(MyCallBack<ResponseResult> callBack, long id);
}
