/*
 * Serializable system notice with a title, a body, per-platform download addresses and a version
 * string. AboutActivity receives it as the "systemInfo" intent extra and shows its title and
 * content.
 */
package com.app.entity;

import java.io.Serializable;

/**
 * 系统信息
 */
public class SystemInfo implements Serializable {
	/**
	 * Pinned so the serialized form keeps one identity instead of a default computed from the
	 * shape of the class.
	 */
	private static final long serialVersionUID = 1L;

	private String title;// 标题
	private String content;// 内容
	private String androidDownloadURL;// Android下载地址
	private String iosDownloadURL;// iOS下载地址
	private String version;// 版本号

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAndroidDownloadURL() {
		return androidDownloadURL;
	}

	public void setAndroidDownloadURL(String androidDownloadURL) {
		this.androidDownloadURL = androidDownloadURL;
	}

	public String getIosDownloadURL() {
		return iosDownloadURL;
	}

	public void setIosDownloadURL(String iosDownloadURL) {
		this.iosDownloadURL = iosDownloadURL;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
