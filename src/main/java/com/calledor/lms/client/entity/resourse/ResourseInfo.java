/*
 * Describes one learning resource: its name, owner, usage, favourite and comment counts, download
 * permission, link, type fields and categories. Its only logic maps a cssname string to the
 * drawable id of a file-type icon. The static method maps any string, and the instance method
 * applies it to this object's own cssname. The other members are getters and setters that store
 * values unchecked.
 */
package com.calledor.lms.client.entity.resourse;

import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.utils.ArrayElement;
import android.enhance.wzlong.utils.NullField;
import android.enhance.wzlong.utils.StringUtil;

import com.calledor.lms.client.R;
import com.calledor.lms.client.entity.Category;
import com.calledor.lms.client.entity.course.ResourseModule;

public class ResourseInfo extends IdEntity {
	
	private static final long serialVersionUID = 1L;
	/**
	 * These values are matched against cssname in getResourseImgResId; typecode is never read by
	 * that method.
	 */
	public static final String RES_TYPE_VIDEO = "video";
	public static final String RES_TYPE_AUDIO = "audio";
	public static final String RES_TYPE_IMAGE = "image";
	public static final String RES_TYPE_PDF = "pdf";
	public static final String RES_TYPE_DOC = "doc";
	public static final String RES_TYPE_XLS = "xls";
	public static final String RES_TYPE_PPT = "ppt";
	public static final String RES_TYPE_SCORM = "scorm";
	public static final String RES_TYPE_FLASH = "flash";
	
	public static final String RES_TYPE_WEBFILE = "webfile";//Web 文件
	public static final String RES_TYPE_AICC = "aicc";//AICC
	/**
	 * No branch in getResourseImgResId tests this value, so "other" falls through to the generic
	 * res_file icon.
	 */
	public static final String RES_TYPE_OTHER = "other";//其他
	
	private String name;
	private long userid;
	private String username;
	private int attemptuser;
	private int favoritecount;
	private int commentcount;
	private boolean allowdownload;
	private String url;
	private int favid;//资源的收藏id
	private String cssname;//名称标识
	private String typecode;//Code，视频、音频、图片、pdf、doc、xls、ppt、Web 文件、AICC、Scorm、Flash、其他
	@ArrayElement(type = Category.class)
	private Category[] category;//类别
	@NullField
	private ResourseModule resourseModule;
	
	//根据cssname获取文件类型图片资源id
	public static final int getResourseImgResId(String cssname) {
		// This is the fallback icon, returned for empty input, for unknown types and for
		// RES_TYPE_OTHER.
		int ret = R.drawable.res_file ;
		// Input that StringUtil.isEmpty accepts skips all comparisons and keeps the fallback; the
		// comparisons below call cssname.equals, so they need a non-null string.
		if (!StringUtil.isEmpty(cssname)) {
			if (cssname.equals(RES_TYPE_AICC)) {
				ret = R.drawable.res_aicc ;
			}
			else if (cssname.equals(RES_TYPE_AUDIO)) {
				ret = R.drawable.res_audio ;
			}
			else if (cssname.equals(RES_TYPE_DOC)) {
				ret = R.drawable.res_doc ;
			}
			else if (cssname.equals(RES_TYPE_FLASH)) {
				ret = R.drawable.res_flash ;
			}
			else if (cssname.equals(RES_TYPE_IMAGE)) {
				ret = R.drawable.res_img ;
			}
			else if (cssname.equals(RES_TYPE_PDF)) {
				ret = R.drawable.res_pdf ;
			}
			else if (cssname.equals(RES_TYPE_PPT)) {
				ret = R.drawable.res_ppt ;
			}
			else if (cssname.equals(RES_TYPE_SCORM)) {
				ret = R.drawable.res_scorm ;
			}
			else if (cssname.equals(RES_TYPE_VIDEO)) {
				ret = R.drawable.res_video ;
			}
			else if (cssname.equals(RES_TYPE_WEBFILE)) {
				ret = R.drawable.res_web ;
			}
			else if (cssname.equals(RES_TYPE_XLS)) {
				ret = R.drawable.res_xls ;
			}
		}
		return ret ;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getAttemptuser() {
		return attemptuser;
	}
	public void setAttemptuser(int attemptuser) {
		this.attemptuser = attemptuser;
	}
	public int getFavoritecount() {
		return favoritecount;
	}
	public void setFavoritecount(int favoritecount) {
		this.favoritecount = favoritecount;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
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

	
	public int getFavid() {
		return favid;
	}

	public void setFavid(int favid) {
		this.favid = favid;
	}

	public String getCssname() {
		return cssname;
	}

	public void setCssname(String cssname) {
		this.cssname = cssname;
	}

	public String getTypecode() {
		return typecode;
	}

	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}

	public Category[] getCategory() {
		return category;
	}

	public void setCategory(Category[] category) {
		this.category = category;
	}

	public ResourseModule getResourseModule() {
		return resourseModule;
	}

	public void setResourseModule(ResourseModule resourseModule) {
		this.resourseModule = resourseModule;
	}
	

	/**
	 * Declared final so subclasses cannot change the mapping. It reads the current cssname on each
	 * call, so a later setCssname changes the icon returned next time.
	 */
	public final int getResourseImgResId() {
		return ResourseInfo.getResourseImgResId(cssname);
	}

}
