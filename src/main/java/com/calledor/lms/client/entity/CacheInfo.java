/*
 * Describes one cached download and maps it to the "_cache_info" table through the Table and
 * Column annotations. Two constructors build it, either empty or from the identifying fields, and
 * the setters fill in download progress afterwards. The static getFileSizeByLength turns a byte
 * count into a KB, MB or GB label for display. Equality and hashing rest only on type, resType,
 * name and url, so two records for the same resource stay equal while their progress, savedPath,
 * fileSize or downloadCode differ.
 */
package com.calledor.lms.client.entity;

import android.enhance.wzlong.dao.Column;
import android.enhance.wzlong.dao.IdEntity;
import android.enhance.wzlong.dao.Table;
import android.enhance.wzlong.utils.StringUtil;

/**
 * 缓存信息对象
 */
@Table(name = "_cache_info")
public class CacheInfo extends IdEntity{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These are the values stored in the type field; equals and hashCode compare type, so a module
	 * and a resource package with the same name and url are different entries.
	 */
	public static final int CACHE_TYPE_MODULE = 1;		// 下载模块
	public static final int CACHE_TYPE_RES = 2;			// 下载资源包
	
	@Column(name = "_downloadCode")
	private String downloadCode;
	
	@Column(name = "_type")
	private int type;

	@Column(name = "_resType")
	private String resType;				// 缓存资源类型
	
	@Column(name = "_name")
	private String name;
	
	@Column(name = "_url")
	private String url;
	
	@Column(name = "_savedPath")
	private String savedPath;
	
	@Column(name = "_progress")
	private int progress;
	
	@Column(name = "_fileSize")
	private long fileSize;
	
	/**
	 * Unlike the other instance fields it has no Column annotation, so the table mapping shown
	 * here gives it no column.
	 */
	private boolean responsing;
	
	@Column(name = "_downloading")
	private boolean downloading;	// 0:缓存完成，1:缓存未完成
	
	public CacheInfo(){
		
	}
	
	/**
	 * Only the identifying fields and savedPath are set here; downloadCode stays null, progress
	 * and fileSize stay 0, and downloading and responsing stay false until their setters are
	 * called.
	 */
	public CacheInfo(int type, String resType, String name, String url, String savedPath) {
		this.type = type;
		this.resType = resType;
		this.name = name;
		this.url = url;
		this.savedPath = savedPath;
	}

	/**
	 * Both tests use a strict greater-than, so a value exactly on a boundary drops to the smaller
	 * unit: 1048576 is not above 1024 * 1024 and is shown as 1024 KB rather than 1 MB. Anything up
	 * to 1 MB, including 0 or 512, goes to the KB branch (512 becomes 0.5 KB). Each division asks
	 * StringUtil for two decimal places. The GB threshold, 1073741824, still fits in an int.
	 */
	public static final String getFileSizeByLength(double fileSize){
		if(fileSize > 1024 * 1024 * 1024){// 1GB
			return StringUtil.getStrFromFloat(fileSize / (1024.00 * 1024.00 * 1024.00), 2) + "GB";
		}else if(fileSize > 1024 * 1024){// 1MB
			return StringUtil.getStrFromFloat(fileSize / (1024.00 * 1024.00), 2) + "MB";
		}else{
			return StringUtil.getStrFromFloat(fileSize / (1024.00), 2) + "KB";
		}
	}

	public String getDownloadCode() {
		return downloadCode;
	}

	public void setDownloadCode(String downloadCode) {
		this.downloadCode = downloadCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public boolean isResponsing() {
		return responsing;
	}

	public void setResponsing(boolean responsing) {
		this.responsing = responsing;
	}
	
	/**
	 * Identity is type plus the three strings compared through StringUtil.equals, the same four
	 * fields that hashCode uses; downloadCode, progress and the path do not count.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == this){
			return true;
		}
		if(obj instanceof CacheInfo){
			CacheInfo otherObj = (CacheInfo)obj;
			return otherObj.type == type && StringUtil.equals(otherObj.resType, resType) && StringUtil.equals(otherObj.name, name) && StringUtil.equals(otherObj.url, url);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the fields into one value with the usual multiply-by-31 pattern. A null string
		// contributes 0, so a record with every string null hashes to its type alone.
		int result = type;
		result = 31 * result + (resType == null ? 0 : resType.hashCode());
		result = 31 * result + (name == null ? 0 : name.hashCode());
		result = 31 * result + (url == null ? 0 : url.hashCode());
		return result;
	}
}
