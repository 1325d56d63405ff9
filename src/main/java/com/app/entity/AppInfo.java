/*
 * Plain holder for one local configuration entry: a code and a name paired with a string value,
 * plus an id. Every field is null until set, and nothing is validated.
 */
package com.app.entity;

/**
 * 本地应用配置信息
 */
public class AppInfo {
	private String id;
	private String code;// 编码
	private String name;// 名称
	private String value;// 值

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
