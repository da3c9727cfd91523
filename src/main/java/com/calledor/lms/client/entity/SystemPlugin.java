/*
 * Bean describing one plugin application: its id, name, package, icon, APK download address, size
 * text, description and whether it is installed locally. The two-argument constructor fills only
 * name and APK address, leaving appId at 0 and installed false.
 */
package com.calledor.lms.client.entity;

/**
 * Plugin application offered by the server; appId 0 marks the app itself (upgrade).
 */
public class SystemPlugin {

	private long appId;
	private String appName;
	private String packageName;
	private String icon;
	private String apkUrl;
	/**
	 * Kept as display text, not as a number of bytes.
	 */
	private String appSize;
	private String appDesc;
	/**
	 * No constructor sets it; it stays false until setInstalled is called.
	 */
	private boolean installed;	// 本地是否已安装

	public SystemPlugin() {
		super();
	}

	public SystemPlugin(String appName, String apkUrl) {
		this.appName = appName;
		this.apkUrl = apkUrl;
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
