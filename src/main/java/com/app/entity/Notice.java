/*
 * Plain holder for a notice: two ids, the issuer, the title, the creation time, a read flag and
 * the body, all strings.
 */
package com.app.entity;

/**
 * 通知
 */
public class Notice {
	private String id;
	private String noticeId;// 通知ID
	private String issuer;// 发布人
	private String noticeName;// 通知标题
	private String createTime;// 创建时间
	/**
	 * The list adapter compares this with "2".equals, so a null flag counts as unread, shows black
	 * and causes no exception.
	 */
	private String flag;// 阅读标志（2：已读）
	private String noticeContent;// 通知内容

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getNoticeName() {
		return noticeName;
	}

	public void setNoticeName(String noticeName) {
		this.noticeName = noticeName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}
}
