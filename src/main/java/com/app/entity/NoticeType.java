/*
 * Notice category with an id, a code, a name and a category value. The unread count is kept as a
 * string, so callers must parse it before any arithmetic, and a null or non-numeric value fails
 * Integer.parseInt.
 */
package com.app.entity;

/**
 * 通知类型
 */
public class NoticeType {
	private String id;
	private String code;// 编码
	private String typeName;// 类型名称
	private String noticeType;// 通知类别
	private String count;// 未读数量

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
