/*
 * Serializable article record carrying a title, a channel link, the body, the creation time, the
 * source and attachments. The list adapter reads the title, source and creation time for each row.
 */
package com.app.entity;

import java.io.Serializable;
import java.util.Set;

/**
 * 文章
 */
public class Document implements Serializable {
	/**
	 * Pinned explicitly so the stream identity does not depend on the computed default, which
	 * shifts with almost any change to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String docName;// 文章标题
	private String channelId;// 栏目ID
	private String channelName;// 栏目名称
	private String docContent;// 文章内容
	private String docId;// 文章编号
	private String docCreateTime;// 创建时间
	/**
	 * The list adapter treats null and empty here alike and leaves its source slot blank.
	 */
	private String docSource;// 文章来源
	/**
	 * Serializing a Document succeeds only if this Set's implementation and every DocumentAttach
	 * in it are serializable too.
	 */
	private Set<DocumentAttach> docAttach;// 文章附件

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocSource() {
		return docSource;
	}

	public void setDocSource(String docSource) {
		this.docSource = docSource;
	}

	public Set<DocumentAttach> getDocAttach() {
		return docAttach;
	}

	public void setDocAttach(Set<DocumentAttach> docAttach) {
		this.docAttach = docAttach;
	}
}
