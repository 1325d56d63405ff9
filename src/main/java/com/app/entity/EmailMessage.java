/*
 * Plain holder for a letter: title, body, reply text, creation time and sender name, all strings.
 * The list adapter shows the title, the sender after "来信人：" and the creation time. It does not
 * implement Serializable, so it cannot be passed as a Serializable intent extra the way Document
 * can.
 */
package com.app.entity;

/**
 * 信件
 */
public class EmailMessage {
	private String id;
	private String messageName;// 信件标题
	private String content;// 信件内容
	private String displayContent;// 回复内容
	private String createTime;// 创建时间
	private String userName;// 用户名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageName() {
		return messageName;
	}

	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDisplayContent() {
		return displayContent;
	}

	public void setDisplayContent(String displayContent) {
		this.displayContent = displayContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
