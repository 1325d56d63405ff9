/*
 * Survey record with an id, a name and content; all are strings that stay null until set and are
 * never checked.
 */
package com.app.entity;

/**
 * 调查问卷
 */
public class Research {
	private String id;
	private String name;// 问卷名称
	private String content;// 问卷内容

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
