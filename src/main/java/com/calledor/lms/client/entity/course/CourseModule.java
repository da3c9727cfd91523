/*
 * Describes one course module on the client: its kind (the numeric type and the typecode string),
 * its names and icon, whether the learner may enter or download it, and the learner's own attempt
 * record. The constants give the type numbers, the typecode strings and the icon names. Fields
 * change only through plain getters and setters that check nothing. updateCourseModule is the one
 * method with logic: it refreshes the learning-state fields from another instance and leaves
 * identity, names, icon, linked resource, download flag, prompt and url as they were.
 */
package com.calledor.lms.client.entity.course;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.NullField;

/**
 * 课程模块实体
 */
public class CourseModule extends IdEntity{

	private static final long serialVersionUID = 1L;

	//模块类型：1代表资源，2代表测试。模块类型（type）根据模块种类（typecode）来的。
	public static final int MODULE_TYPE_RESOURSE = 1;
	public static final int MODULE_TYPE_TEST = 2;
	
	//资源 
	public static final String AICC = "AICC"; //AICC课程
	public static final String OFFICE = "OFFICE";//办公文档
	public static final String PDF = "PDF"; //PDF文档
	public static final String AUDIO = "AUDIO";//音频
	public static final String VIDEO = "VIDEO";//视频
	public static final String IMAGE = "IMAGE";//图片
	public static final String OTHER = "OTHER";//其他文档
	public static final String WEBFILE = "WEBFILE";//webfile
	public static final String FLASH = "FLASH";//swf
	public static final String SCORM = "SCORM";//SCORM课程
	//测试
	public static final String ASSIGNMENT = "ASSIGNMENT";//作业
	
	/**
	 * Every icon constant below begins with this prefix, for example ICO_MODULE_PDF is this prefix
	 * followed by "pdf"; some icons (doc, ppt, xls, questionnaire, test) have no typecode constant
	 * of the same name.
	 */
	public static final String ICO_MODULE = "ico_module_";//模块icon
	public static final String ICO_MODULE_AICC = "ico_module_aicc";
	public static final String ICO_MODULE_DOC = "ico_module_doc";
	public static final String ICO_MODULE_PPT = "ico_module_ppt";
	public static final String ICO_MODULE_PDF = "ico_module_pdf";
	public static final String ICO_MODULE_XLS = "ico_module_xls";
	public static final String ICO_MODULE_AUDIO = "ico_module_audio";
	public static final String ICO_MODULE_VIDEO = "ico_module_video";
	public static final String ICO_MODULE_IMAGE = "ico_module_image";
	public static final String ICO_MODULE_OTHER = "ico_module_other";
	public static final String ICO_MODULE_WEBFILE = "ico_module_webfile";
	public static final String ICO_MODULE_FLASH = "ico_module_flash";
	public static final String ICO_MODULE_SCORM = "ico_module_scorm";
	
	public static final String ICO_MODULE_QUESTIONNAIRE = "ico_module_questionnaire";
	public static final String ICO_MODULE_TEST = "ico_module_test";
	public static final String ICO_MODULE_ASSIGNMENT = "ico_module_assignment";//作业
	
	private long moduleid;	//模块id
	/**
	 * Meant to hold MODULE_TYPE_RESOURSE or MODULE_TYPE_TEST; an unset instance reads 0, which
	 * matches neither.
	 */
	private int type; 		//模块种类（1,2....）
	private String typecode; //模块code
	private String typename; //模块名称
	private String ico_module; //模块图标
	private String modulename; //模块名称
	/**
	 * Linked resource details; updateCourseModule does not touch this field, so a refresh keeps
	 * the old object.
	 */
	@NullField
	private ResourseModule resourseModule; 
	
	/**
	 * allowEnter is copied by updateCourseModule, while notAllowEnterPrompt and allowdownload keep
	 * the values they had.
	 */
	private boolean allowEnter; //是否允许进入
	private String notAllowEnterPrompt; //不能进入提示信息
	private boolean allowdownload; //允许下载
	private String requirestatus;	//必修状态

	//profile 
	private long modattid;	//模块访问id
	/**
	 * This attempt record, together with modattid above, requirestatus and allowEnter, is what
	 * updateCourseModule copies; url is the one field in this group it leaves alone.
	 */
	private String modstatus; 		//模块状态
	/**
	 * Float score that defaults to 0.0, so before it is set it cannot be told apart from a real
	 * zero score.
	 */
	private float modscore; 		//得分
	private String modattemptdate; 	//尝试时间
	private int attemptmethod; //尝试方式
	private boolean allowCheckResult; //允许检查结果
	private String url; //模块有效资源地址

	public long getModuleid() {
		return moduleid;
	}

	public void setModuleid(long moduleid) {
		this.moduleid = moduleid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getTypecode() {
		return typecode;
	}

	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}
	
	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getIco_module() {
		return ico_module;
	}

	public void setIco_module(String ico_module) {
		this.ico_module = ico_module;
	}

	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public ResourseModule getResourseModule() {
		return resourseModule;
	}

	public void setResourseModule(ResourseModule resourseModule) {
		this.resourseModule = resourseModule;
	}
	
	public String getRequirestatus() {
		return requirestatus;
	}

	public void setRequirestatus(String requirestatus) {
		this.requirestatus = requirestatus;
	}

	public String getModstatus() {
		return modstatus;
	}

	public void setModstatus(String modstatus) {
		this.modstatus = modstatus;
	}
	

	public long getModattid() {
		return modattid;
	}

	public void setModattid(long modattid) {
		this.modattid = modattid;
	}

	public float getModscore() {
		return modscore;
	}

	public void setModscore(float modscore) {
		this.modscore = modscore;
	}

	public String getModattemptdate() {
		return modattemptdate;
	}

	public void setModattemptdate(String modattemptdate) {
		this.modattemptdate = modattemptdate;
	}

	public boolean isAllowEnter() {
		return allowEnter;
	}

	public void setAllowEnter(boolean allowEnter) {
		this.allowEnter = allowEnter;
	}
	

	public int getAttemptmethod() {
		return attemptmethod;
	}

	public void setAttemptmethod(int attemptmethod) {
		this.attemptmethod = attemptmethod;
	}

	public boolean isAllowCheckResult() {
		return allowCheckResult;
	}

	public void setAllowCheckResult(boolean allowCheckResult) {
		this.allowCheckResult = allowCheckResult;
	}

	public String getNotAllowEnterPrompt() {
		return notAllowEnterPrompt;
	}

	public void setNotAllowEnterPrompt(String notAllowEnterPrompt) {
		this.notAllowEnterPrompt = notAllowEnterPrompt;
	}
	

	public boolean isAllowdownload() {
		return allowdownload;
	}

	public void setAllowdownload(boolean allowdownload) {
		this.allowdownload = allowdownload;
	}	

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 用另一个模块的学习状态覆盖当前模块的学习状态
	 * @param courseModule
	 */
	public void updateCourseModule(CourseModule courseModule){	
		// Reads the other instance's private fields directly, which Java allows within the same
		// class; a null argument throws NullPointerException here before anything changes, and
		// after the copy both instances share the same String objects.
		requirestatus = courseModule.requirestatus;
		modstatus = courseModule.modstatus;
		modattid = courseModule.modattid;
		modscore = courseModule.modscore;
		modattemptdate = courseModule.modattemptdate;
		allowEnter = courseModule.allowEnter;
		attemptmethod = courseModule.attemptmethod;
		allowCheckResult = courseModule.allowCheckResult;
	}
}
