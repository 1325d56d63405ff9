/*
 * Convenience-service entry that carries both a page class and a web address, with the operation
 * type telling which one applies.
 */
package com.app.entity;

/**
 * 便民服务
 */
public class Service {
	private String id;
	private String name;// 服务名称
	private int iconImageRcode;// 图标资源ID
	/**
	 * Stored as a string, so compare it with "1" or "2" through equals, because == on strings
	 * compares references.
	 */
	private String operationType;// 操作类型（1：打开网页，2：打开页面）
	/**
	 * A raw Class, so any class can be stored here; nothing checks that it is a page.
	 */
	private Class toClass;// 跳转的页面
	private String url;// 网页地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconImageRcode() {
		return iconImageRcode;
	}

	public void setIconImageRcode(int iconImageRcode) {
		this.iconImageRcode = iconImageRcode;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public Class getToClass() {
		return toClass;
	}

	public void setToClass(Class toClass) {
		this.toClass = toClass;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
