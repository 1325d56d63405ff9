/*
 * Letter type with an id and a display name; the adapters show only the name.
 */
package com.app.entity;

/**
 * 信件类型
 */
public class EmailType {
	private String id;
	private String name;// 类型名称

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
}
